/*
 * Picks the server and SDK host names. A private cloud address wins for the server host; otherwise
 * the static dev-mode flag picks the dev or production host, and that flag alone picks the SDK
 * host.
 */
package com.valvirex.sdk;

import android.utils.PrivateCloudUtils;

/**
 * host config.
 */
public class HostConfig {

    private static boolean devMode = false;

    public static String getServerHost() {
        if (PrivateCloudUtils.isPrivateCloudMode()) {
            return PrivateCloudUtils.getPrivateCloudAddress();
        }
        if (devMode) {
            return "dev.videoconf.example";
        }
        return "cloud.videoconf.example";
    }

    public static void setDevMode(boolean devMode) {
        HostConfig.devMode = devMode;
    }

    public static String getSdkHost() {
        if (devMode) {
            return "testdevsdk.videoconf.example";
        }
        return "sdk.videoconf.example";
    }
}
