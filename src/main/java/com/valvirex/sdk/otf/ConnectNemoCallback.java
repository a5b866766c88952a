/*
 * Callback for the result of a sign-in.
 */
package com.valvirex.sdk.otf;

/**
 * Answer to NemoSDK.loginExternalAccount, delivered on the main thread.
 */
public interface ConnectNemoCallback {

    /**
     * code is the HTTP status the service refused with, or NemoSDK.ERROR_UNREACHABLE.
     */
    void onFailed(int code);

    void onNetworkTopologyDetectionFinished(LoginResponseData responseData);

    /**
     * NemoSDK always passes needDetect false, and only after it has stored the login values in the
     * config.
     */
    void onSuccess(LoginResponseData responseData, boolean needDetect);
}
