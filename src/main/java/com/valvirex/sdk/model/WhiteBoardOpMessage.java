/*
 * Type 0 message that opens one whiteboard page. The constructor fixes the type through super(0),
 * and Gson writes the inherited type beside url, media and prop.
 */
package com.valvirex.sdk.model;

/**
 * Type 0: opens the whiteboard page at url, e.g. {"type":0,"url":"wb/0","media":1,"prop":"1280x720"}.
 */
public class WhiteBoardOpMessage extends BaseMessage {

    private String url;
    private int media;
    private String prop;

    public WhiteBoardOpMessage(String url, int media, String prop) {
        super(0);
        this.url = url;
        this.media = media;
        this.prop = prop;
    }

    public String getUrl() {
        return url;
    }

    public int getMedia() {
        return media;
    }

    public String getProp() {
        return prop;
    }
}
