/*
 * Static pass-throughs to android.util.Log with no filtering or formatting of their own, so the
 * level a message is logged at depends only on which method the caller picks.
 */
package android.log;

import android.util.Log;

/**
 * Logging of the SDK and the app, through android.util.Log. The calls without a tag log under
 * "L".
 */
public class L {

    private static final String TAG = "L";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        // Turns the throwable into text itself and logs it as the whole message, whereas the
        // three-argument e passes it to Log, which appends the trace after msg.
        Log.e(tag, Log.getStackTraceString(t));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
