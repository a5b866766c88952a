/*
 * Plain id and display text pair for an address picker; it can be filled either by setters or by
 * deserialization.
 */
package com.rallefen.petition.enetity;

/**
 * 功能：地址选择中的一项（编号与名称）
 */
public class CityEntity {

    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }
}
