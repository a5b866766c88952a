/*
 * Stores SDK settings in one private SharedPreferences file named "_config" and reads them back.
 * Setters write with apply(). Getters return a fixed default when a key was never written.
 * ServerConfig and UserConfig are kept as JSON strings and parsed back on read. A few values are
 * constants that never touch preferences, and the output sample rate comes from the platform
 * AudioManager.
 */
package com.valvirex.sdk.module.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import com.valvirex.sdk.module.rest.model.ServerConfig;
import com.valvirex.sdk.module.rest.model.UserConfig;
import com.valvirex.util.JsonUtil;

public abstract class PreferenceConfig implements ConfigSource {

    protected final Context context;
    /**
     * Every getter and setter goes through this one file, and keys are plain case-sensitive
     * strings, so a setter and its getter must spell the key identically, e.g. "RxFrameRate" in
     * both setRxFrameRate and getRxFrameRate.
     */
    private final SharedPreferences preferences;

    public PreferenceConfig(Context context, String version) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app, and the name is fixed, so every instance in
        // the app reads and writes the same keys.
        preferences = context.getSharedPreferences("_config", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public String getCodecType() {
        // A fixed value, not read from preferences, so nothing stored can change it.
        return "SOFT";

    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void setRxFrameRate(int rxFrameRate) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later get in this process already sees the new value.
        preferences.edit().putInt("RxFrameRate", rxFrameRate).apply();
    }

    @Override
    public void setDeviceId(long deviceId) {
        // Stored as a long, and getDeviceId returns 0 when nothing was stored.
        putLong("deviceId", deviceId);
    }


    @Override
    public void setServerConfig(ServerConfig serverConfig) {
        // The config is serialized to JSON text here and parsed back by getServerConfig.
        preferences.edit().putString("ServerConfig", JsonUtil.toJson(serverConfig)).apply();
    }


    @Override
    public void setUserConfig(UserConfig userConfig) {
        putString("UserConfig", JsonUtil.toJson(userConfig));
    }

    @Override
    public void setCallNumber(String number) {
        preferences.edit().putString("callNumber", number).apply();
    }

    /**
     * A helper for single long writes; each call opens and applies its own editor.
     */
    public void putLong(String name, long value) {
        preferences.edit().putLong(name, value).apply();
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return preferences.getBoolean(name, defaultValue);
    }

    @Override
    public String getCallNumber() {
        // Returns an empty string rather than null when no number was stored.
        return preferences.getString("callNumber", "");
    }

    @Override
    public void setTxFrameRate(int txFrameRate) {
        preferences.edit().putInt("TxFrameRate", txFrameRate).apply();
    }

    @Override
    public void setUserId(long userId) {
        putLong("userId", userId);
    }

    @Override
    public void setExtId(String extId) {
        preferences.edit().putString("extId", extId).apply();
    }

    public void putString(String name, String value) {
        preferences.edit().putString(name, value).apply();
    }

    @Override
    public String getDeviceNumber() {
        return preferences.getString("deviceNumber", "");
    }

    @Override
    public void setExternalId(String id) {
        preferences.edit().putString("externalId", id).apply();
    }

    @Override
    public ServerConfig getServerConfig() {
        // An unset key yields "" and so null. A stored string that fails to parse is logged and
        // also yields null, so callers must check for null.
        String json = preferences.getString("ServerConfig", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                return JsonUtil.toObject(json, ServerConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void setDeviceNumber(String deviceNumber) {
        preferences.edit().putString("deviceNumber", deviceNumber).apply();
    }

    @Override
    public String getSecurity() {
        return preferences.getString("security", "");
    }

    @Override
    public void setSecurity(String security) {
        putString("security", security);
    }

    @Override
    public long getDeviceId() {
        return preferences.getLong("deviceId", 0);
    }

    @Override
    public void setDeviceUri(String deviceUri) {
        putString("deviceUri", deviceUri);
    }

    @Override
    public String getDeviceUri() {
        return preferences.getString("deviceUri", "");
    }

    @Override
    public void setDeviceDisplayName(String deviceDisplayName) {
        putString("deviceDisplayName", deviceDisplayName);
    }

    @Override
    public long getAdminId() {
        // There is no setter for this key in this class; with no stored value it reads as 0.
        return preferences.getLong("adminId", 0);
    }

    @Override
    public void setRxResolution(String rxResolution) {
        preferences.edit().putString("RxResolution", rxResolution).apply();
    }

    @Override
    public String getDeviceDisplayName() {
        return preferences.getString("deviceDisplayName", "");
    }

    @Override
    public void setTxResolution(String txResolution) {
        preferences.edit().putString("TxResolution", txResolution).apply();
    }

    @Override
    public long getUserId() {
        return preferences.getLong("userId", 0);
    }

    @Override
    public void setSigVersion(String version) {
        putString("SigVersion", version);
    }

    @Override
    public int getRxFrameRate() {
        // 30 is returned until setRxFrameRate stores another rate.
        return getInt("RxFrameRate", 30);
    }

    @Override
    public void setVideoMaxResolutionTx(String resolution) {
        preferences.edit().putString("videoMaxResolutionTx", resolution).apply();
    }

    @Override
    public String getRxResolution() {
        // Resolutions are stored as strings in the same form as the default "1280_720", which both
        // directions use when unset.
        return getString("RxResolution", "1280_720");
    }

    @Override
    public int getTxFrameRate() {
        return getInt("TxFrameRate", 30);
    }

    @Override
    public String getTxResolution() {
        return getString("TxResolution", "1280_720");
    }

    @Override
    public boolean isEnableIce() {
        // These feature flags read true when never written, and this class has no setter for them.
        return getBoolean("enableIce", true);
    }

    @Override
    public boolean isEnableMulit720P() {
        return getBoolean("enableMulit720P", true);
    }

    @Override
    public boolean isEnableOpus() {
        return getBoolean("enableOpus", true);
    }

    @Override
    public UserConfig getUserConfig() {
        return JsonUtil.toObject(getString("UserConfig", ""), UserConfig.class);
    }

    @Override
    public boolean isEnableCustomLayout() {
        return getBoolean("enableCustomLayout", true);
    }

    @Override
    public int getMaxChannels() {
        // Fixed capacity and audio values, independent of anything stored.
        return 7;
    }

    @Override
    public int getAudioSampleRate() {
        return 16000;
    }

    @Override
    public boolean isHardwareAccelerated() {
        return false;
    }

    @Override
    public String getSigVersion() {
        return getString("SigVersion", "");
    }

    /**
     * get device supported output sampling rate, 48000 if it is not reported
     */
    @Override
    public int getOutputSampleRate() {
        // If the device reports "44100", 44100 is returned. With no context, no audio service or
        // an empty property, the 48000 default stays.
        int sampleRate = 48000;
        if (context != null) {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            if(audioManager!=null) {
                String defaultSampleRateStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                if (TextUtils.isEmpty(defaultSampleRateStr)) {
                    sampleRate = 48000;
                } else {
                    sampleRate = Integer.parseInt(defaultSampleRateStr);
                }
            }
        }
        return sampleRate;
    }

    @Override
    public String getVideoMaxResolutionTx() {
        return getString("videoMaxResolutionTx", "1280_720");
    }

}
