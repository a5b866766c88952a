/*
 * Contract of a config store: paired setters and getters for device identity, signalling version
 * and transmit and receive media, plus read-only feature flags, audio rates, tenant and device
 * type. CallModule reads it to build the engine's Provision.
 */
package com.valvirex.sdk.module.config;

import com.valvirex.sdk.module.rest.model.ServerConfig;
import com.valvirex.sdk.module.rest.model.UserConfig;

/**
 * The device and media settings that the call engine is provisioned from.
 */
public interface ConfigSource {

    String getCodecType();

    /**
     * Receive and transmit settings mirror each other: the frame rate is an int and the resolution
     * a string.
     */
    void setRxFrameRate(int rxFrameRate);

    void setDeviceId(long deviceId);

    void setServerConfig(ServerConfig serverConfig);

    void setUserConfig(UserConfig userConfig);

    void setCallNumber(String number);

    String getCallNumber();

    void setTxFrameRate(int txFrameRate);

    void setUserId(long userId);

    void setExtId(String extId);

    String getDeviceNumber();

    void setExternalId(String id);

    ServerConfig getServerConfig();

    void setDeviceNumber(String deviceNumber);

    String getSecurity();

    void setSecurity(String security);

    long getDeviceId();

    void setDeviceUri(String deviceUri);

    String getDeviceUri();

    void setDeviceDisplayName(String deviceDisplayName);

    long getAdminId();

    void setRxResolution(String rxResolution);

    String getDeviceDisplayName();

    void setTxResolution(String txResolution);

    long getUserId();

    void setSigVersion(String version);

    int getRxFrameRate();

    void setVideoMaxResolutionTx(String resolution);

    String getRxResolution();

    int getTxFrameRate();

    String getTxResolution();

    /**
     * The flags below have no setters here, so an implementation decides their values.
     */
    boolean isEnableIce();

    boolean isEnableMulit720P();

    boolean isEnableOpus();

    UserConfig getUserConfig();

    boolean isEnableCustomLayout();

    int getMaxChannels();

    int getAudioSampleRate();

    boolean isHardwareAccelerated();

    String getSigVersion();

    int getOutputSampleRate();

    String getVideoMaxResolutionTx();

    /**
     * DeviceConfig overrides these two, taking the tenant from stored preferences and the type
     * from a fixed string.
     */
    long getTenantId();

    String getDeviceType();
}
