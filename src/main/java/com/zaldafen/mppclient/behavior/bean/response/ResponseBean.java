/*
 * Generic envelope of a server answer with a status code, a message and a payload of type T; only
 * setters are declared here.
 */
package com.zaldafen.mppclient.behavior.bean.response;

/**
 * 服务器返回的数据. Code "0" marks a failure, with the reason in message; data is the body
 * parsed as T.
 */
public class ResponseBean<T> {

    private String code;
    private String message;
    private T data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
