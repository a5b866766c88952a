/*
 * Base addresses are built once when the class is first loaded; every Retrofit in the app reads
 * one of these static fields.
 */
package com.rallefen.petition.api;

/**
 * 服务器地址。基地址取自系统属性 "petition.server"（默认本机），每个 Retrofit 基地址都以 "/" 结尾。
 */
public class ServerUrls {

    /**
     * Retrofit rejects a base URL that does not end in "/", and the sub-paths below are appended
     * directly, so a value set through the property must itself end in "/".
     */
    private static final String BASE = System.getProperty("petition.server", "http://127.0.0.1:8089/");

    public static String userManageCnUrl = BASE;
    public static String xyLinkUrl = BASE + "xylink/";
    public static String baiduOcrUrl = BASE + "ocr/";
    public static String verifyCodeImageUrl = BASE + "verifyCode.jpg";
}
