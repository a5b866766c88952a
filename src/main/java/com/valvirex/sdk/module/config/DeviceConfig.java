/*
 * NemoSDK stores the signed-in tenant here after each sign-in, and getTenantId reads it back from
 * the same preferences, so the value outlives the process.
 */
package com.valvirex.sdk.module.config;

import android.content.Context;

/**
 * The config NemoSDK provisions the engine from: PreferenceConfig plus the tenant of the
 * signed-in account (kept in the same "_config" preferences) and the type of this device.
 */
public class DeviceConfig extends PreferenceConfig {

    public DeviceConfig(Context context, String version) {
        super(context, version);
    }

    public void setTenantId(long tenantId) {
        putLong("tenantId", tenantId);
    }

    @Override
    public long getTenantId() {
        // Reads the preferences on every call and returns 0 until a tenant has been stored, as
        // before the first sign-in.
        return context.getSharedPreferences("_config", Context.MODE_PRIVATE).getLong("tenantId", 0);
    }

    @Override
    public String getDeviceType() {
        return "ANDROID_SDK";
    }
}
