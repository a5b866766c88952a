/*
 * Immutable wrapper of one content state string, handed to ContentModule.onContentStateChanged.
 */
package com.valvirex.module.call.data;

/**
 * The content (shared screen) state of a call, e.g. "CONTENT_STATE_IDLE" or
 * "CONTENT_STATE_RECEIVING".
 */
public class ContentStateInfo {

    /**
     * A plain string rather than an enum, so unknown states pass through unchanged.
     */
    private final String state;

    public ContentStateInfo(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ContentStateInfo{state=" + state + "}";
    }
}
