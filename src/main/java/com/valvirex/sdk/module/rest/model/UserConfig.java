/*
 * Read-only media settings filled by JSON parsing; toString prints all of them for logs.
 */
package com.valvirex.sdk.module.rest.model;

/**
 * Per-user media settings handed out by the service (stored as JSON by PreferenceConfig).
 */
public class UserConfig {

    private String mediaConfig;
    /**
     * A missing key leaves this false, so face detection stays off unless the service turns it on.
     */
    private boolean enableFaceDetect;
    private String remoteSDKConfig;

    public String getMediaConfig() {
        return mediaConfig;
    }

    public boolean getEnableFaceDetect() {
        return enableFaceDetect;
    }

    public String getRemoteSDKConfig() {
        return remoteSDKConfig;
    }

    @Override
    public String toString() {
        return "UserConfig{mediaConfig=" + mediaConfig + ", enableFaceDetect=" + enableFaceDetect
                + ", remoteSDKConfig=" + remoteSDKConfig + "}";
    }
}
