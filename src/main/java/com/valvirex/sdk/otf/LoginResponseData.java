/*
 * Gson fills these fields by name from the sign-in body, and missing keys leave null or 0. NemoSDK
 * copies all four values into the config before it posts 4000.
 */
package com.valvirex.sdk.otf;

/**
 * What the video service answers to a sign-in (JSON, see NemoSDK): the number this device is
 * called under and its registration.
 */
public class LoginResponseData {

    private String callNumber;
    private long deviceId;
    private String deviceUri;
    /**
     * Stored through DeviceConfig.setTenantId, so getTenantId returns it afterwards.
     */
    private long tenantId;

    public String getCallNumber() {
        return callNumber;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getDeviceUri() {
        return deviceUri;
    }

    public long getTenantId() {
        return tenantId;
    }

    @Override
    public String toString() {
        return "LoginResponseData{callNumber=" + callNumber + ", deviceId=" + deviceId + ", deviceUri=" + deviceUri
                + ", tenantId=" + tenantId + "}";
    }
}
