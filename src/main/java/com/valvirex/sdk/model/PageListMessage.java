/*
 * Filled only by JSON parsing. It does not extend BaseMessage, so Gson skips the type key; c
 * indexes p, so c 1 selects "wb/1".
 */
package com.valvirex.sdk.model;

import java.util.List;

/**
 * Type 7: the pages of the whiteboard (p) and the index of the current one (c), e.g.
 * {"type":7,"p":["wb/0","wb/1"],"c":1}.
 */
public class PageListMessage {

    private List<String> p;
    private int c;

    public List<String> getP() {
        return p;
    }

    public int getC() {
        return c;
    }
}
