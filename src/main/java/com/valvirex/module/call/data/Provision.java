/*
 * Carries the registration identity and media settings from the config to the engine. The four
 * identity values are fixed by the constructor. Every other setting is filled by its setter and
 * keeps the Java default (false, 0 or null) until it is set, so a caller that skips a setter sends
 * that default. The object does no validation.
 */
package com.valvirex.module.call.data;

import java.util.List;

/**
 * Everything the engine needs to register this device and to set up its media, built by
 * CallModule.updateProvision from the config.
 */
public class Provision {

    /**
     * The identity fields are final, so registering under another uri or id needs a new Provision
     * rather than a change to this one.
     */
    private final String deviceUri;
    private final String displayName;
    private final long tenantId;
    private final long deviceId;
    /**
     * The settings below are optional, and toString shows null, 0 or false for any that was never
     * set.
     */
    private String deviceType;
    private boolean enableIce;
    private boolean enableOpus;
    private boolean enableMulti720P;
    private boolean toggleCustomLayout;
    private String matrixApplicationServer;
    /**
     * Transmit and receive limits come in pairs: the frame rate as an int and the resolution as a
     * string kept exactly as given.
     */
    private int maxFrameRateTx;
    private String maxResolutionTx;
    private int maxFrameRateRx;
    private String maxResolutionRx;
    private List<String> encoderGroups;
    private String mediaConfig;
    private boolean enableFaceDetect;
    private String remoteSDKConfig;
    private String securityKey;

    public Provision(String deviceUri, String displayName, long tenantId, long deviceId) {
        this.deviceUri = deviceUri;
        this.displayName = displayName;
        this.tenantId = tenantId;
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setEnableIce(boolean enableIce) {
        this.enableIce = enableIce;
    }

    public void setEnableOpus(boolean enableOpus) {
        this.enableOpus = enableOpus;
    }

    public void setEnableMulti720P(boolean enableMulti720P) {
        this.enableMulti720P = enableMulti720P;
    }

    public void setToggleCustomLayout(boolean toggleCustomLayout) {
        this.toggleCustomLayout = toggleCustomLayout;
    }

    public void setMatrixApplicationServer(String matrixApplicationServer) {
        this.matrixApplicationServer = matrixApplicationServer;
    }

    public void setMaxFrameRateTx(int maxFrameRateTx) {
        this.maxFrameRateTx = maxFrameRateTx;
    }

    public void setMaxResolutionTx(String maxResolutionTx) {
        this.maxResolutionTx = maxResolutionTx;
    }

    public void setMaxFrameRateRx(int maxFrameRateRx) {
        this.maxFrameRateRx = maxFrameRateRx;
    }

    public void setMaxResolutionRx(String maxResolutionRx) {
        this.maxResolutionRx = maxResolutionRx;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through here; a null list stays null.
     */
    public void setEncoderGroups(List<String> encoderGroups) {
        this.encoderGroups = encoderGroups;
    }

    public void setMediaConfig(String mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    public void setEnableFaceDetect(boolean enableFaceDetect) {
        this.enableFaceDetect = enableFaceDetect;
    }

    public void setRemoteSDKConfig(String remoteSDKConfig) {
        this.remoteSDKConfig = remoteSDKConfig;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    @Override
    public String toString() {
        // The security key is left out, as CallModule never logs it either.
        return "Provision{deviceUri=" + deviceUri + ", displayName=" + displayName + ", tenantId=" + tenantId
                + ", deviceId=" + deviceId + ", deviceType=" + deviceType + ", enableIce=" + enableIce
                + ", enableOpus=" + enableOpus + ", enableMulti720P=" + enableMulti720P
                + ", toggleCustomLayout=" + toggleCustomLayout + ", matrixApplicationServer=" + matrixApplicationServer
                + ", maxFrameRateTx=" + maxFrameRateTx + ", maxResolutionTx=" + maxResolutionTx
                + ", maxFrameRateRx=" + maxFrameRateRx + ", maxResolutionRx=" + maxResolutionRx
                + ", encoderGroups=" + encoderGroups + ", mediaConfig=" + mediaConfig
                + ", enableFaceDetect=" + enableFaceDetect + ", remoteSDKConfig=" + remoteSDKConfig + "}";
    }
}
