/*
 * Holds only the token string that the server returns in data.
 */
package com.rallefen.petition.enetity;

/**
 * 功能：文字识别的访问令牌，令牌在 data 中
 */
public class BaiduAccess {

    private String data;

    public String getData() {
        return data;
    }
}
