/*
 * Keeps one address in a static field that load fills from preferences and setPrivateCloudAddress
 * updates together with the stored copy, so every reader in the process sees the same value.
 */
package android.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The private cloud address ("host:port") of the video service. It is kept in the preferences
 * "private_cloud" under "address"; an empty address means private cloud mode is off.
 */
public class PrivateCloudUtils {

    /**
     * Null until load or setPrivateCloudAddress runs; isPrivateCloudMode treats null like empty,
     * so mode is off then.
     */
    private static String address;

    /**
     * Reads the stored address into memory (NemoSDK.init).
     */
    public static void load(Context context) {
        address = context.getSharedPreferences("private_cloud", Context.MODE_PRIVATE).getString("address", "");
    }

    public static boolean isPrivateCloudMode() {
        return !TextUtils.isEmpty(address);
    }

    public static String getPrivateCloudAddress() {
        return address;
    }

    public static void setPrivateCloudAddress(Context context, String address) {
        // apply writes to disk in the background; the field is updated right away, so readers in
        // this process see the new value before the write finishes.
        context.getSharedPreferences("private_cloud", Context.MODE_PRIVATE).edit().putString("address", address).apply();
        PrivateCloudUtils.address = address;
    }
}
