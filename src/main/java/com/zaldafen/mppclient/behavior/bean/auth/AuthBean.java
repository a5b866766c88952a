/*
 * Mutable holder for two tokens and a server URL, exposed through plain getters and setters; every
 * field stays null until its setter is called, and nothing here checks the values.
 */
package com.zaldafen.mppclient.behavior.bean.auth;

/**
 * 授权信息: the two tokens go into the request headers, the server URL is the base of every
 * request URL.
 */
public class AuthBean {

    private String userToken;
    private String appToken;
    private String serverUrl;

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
