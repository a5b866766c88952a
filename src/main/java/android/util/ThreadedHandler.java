/*
 * Each create call starts a new HandlerThread, and messages posted to the returned handler run on
 * that thread, through the optional callback first.
 */
package android.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A Handler on a thread of its own: create starts a HandlerThread with the given name and
 * priority (android.os.Process values) and binds the handler to its looper.
 */
public class ThreadedHandler extends Handler {

    private ThreadedHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    public static ThreadedHandler create(String threadName, int priority) {
        return create(threadName, priority, null);
    }

    public static ThreadedHandler create(String threadName, int priority, Handler.Callback callback) {
        HandlerThread thread = new HandlerThread(threadName, priority);
        // getLooper returns null for a thread that was never started, so start must come first;
        // getLooper then blocks until the new thread has prepared its looper.
        thread.start();
        return new ThreadedHandler(thread.getLooper(), callback);
    }
}
