/*
 * Callback for session changes; the array maps each call index to that call's latest CallSession.
 */
package com.valvirex.sdk.module;

import android.util.SparseArray;

import com.valvirex.module.call.data.CallSession;

/**
 * Receives the engine's call sessions, keyed by call index, each time they change.
 */
public interface CallSessionListener {

    void handleCallSessionChanged(SparseArray<CallSession> callSessions);
}
