/*
 * Callback telling whether a dialled call connected.
 */
package com.valvirex.sdk.otf;

/**
 * Answer to NemoSDK.makeCall, delivered on the main thread once the engine reports the call.
 */
public interface MakeCallResponse {

    void onCallFail(int code, String msg);

    void onCallSuccess();
}
