/*
 * Only the result code is mapped; other keys in the response are ignored.
 */
package com.rallefen.petition.enetity;

/**
 * 功能：咨询、评价的返回值
 */
public class Consultation {

    private String code;

    public String getCode() {
        return code;
    }
}
