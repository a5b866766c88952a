/*
 * Immutable record of one call from a session change. NemoSDK reads its number, state and reason
 * to answer a pending makeCall.
 */
package com.valvirex.module.call.data;

/**
 * One call as the engine reports it in a session change (bus message 3080): its index, the
 * number at the other end, its state and, once disconnected, the reason.
 */
public class CallSession {

    /**
     * States are plain strings compared with equals, and NemoSDK treats every state except
     * CONNECTED, INCOMING included, as a failed dial.
     */
    public static final String STATE_INCOMING = "INCOMING";
    public static final String STATE_CONNECTED = "CONNECTED";
    public static final String STATE_DISCONNECTED = "DISCONNECTED";

    private final int callIndex;
    private final String remoteNumber;
    private final String state;
    /**
     * Handed on as the message of onCallFail, so whatever the engine put here reaches the app,
     * null included.
     */
    private final String reason;

    public CallSession(int callIndex, String remoteNumber, String state, String reason) {
        this.callIndex = callIndex;
        this.remoteNumber = remoteNumber;
        this.state = state;
        this.reason = reason;
    }

    public String getRemoteNumber() {
        return remoteNumber;
    }

    public String getState() {
        return state;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "CallSession{callIndex=" + callIndex + ", remoteNumber=" + remoteNumber + ", state=" + state
                + ", reason=" + reason + "}";
    }
}
