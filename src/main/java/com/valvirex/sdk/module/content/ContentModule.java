/*
 * Tracks the content state of a call and the last announced content size, and logs each state
 * change.
 */
package com.valvirex.sdk.module.content;

import android.graphics.Bitmap;
import android.log.L;

import com.valvirex.module.call.data.ContentStateInfo;

/**
 * Keeps the content (shared screen) state of the call and the announced content size.
 */
public class ContentModule {

    public interface ContentListener {
        void onContentBitmapReady(ContentFrame frame, Bitmap[][] bitmapMatrix);
    }

    /**
     * Starts idle, so the first logged change reads from CONTENT_STATE_IDLE.
     */
    private String state = "CONTENT_STATE_IDLE";
    private long contentSize;

    public ContentModule(ContentListener listener) {
    }

    public void onContentStateChanged(ContentStateInfo contentStateInfo) {
        // Logged before the assignment, so one line shows both the old and the new state.
        L.i("ContentModule", "content state " + state + " -> " + contentStateInfo.getState() + ", size=" + contentSize);
        state = contentStateInfo.getState();
    }

    public void setContentSize(long length) {
        this.contentSize = length;
    }
}
