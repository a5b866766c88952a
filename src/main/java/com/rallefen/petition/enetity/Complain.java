/*
 * Fields are read-only to callers and set only by deserialization; code is a string, not a number.
 */
package com.rallefen.petition.enetity;

/**
 * 功能：提交投诉、上传文件的返回值，data 为回执码或文件编号
 */
public class Complain {

    private String code;
    private String msg;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
