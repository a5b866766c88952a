/*
 * Read-only view of the whiteboardData of a share message. It has no constructor or setter, so it
 * is filled by JSON parsing, and absent keys stay null.
 */
package com.valvirex.sdk.model;

/**
 * The whiteboardData of a share message: {"action":"start"|"stop","url":"<websocket url with a
 * query string>"}.
 */
public class ResourceShareStartData {

    private String action;
    private String url;

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }
}
