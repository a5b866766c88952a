// Stand-in for the native call engine's JNI listener, not rebuilt here (see the class comment).
package vulture.module.call.sdk;

import android.util.SparseArray;
import android.util.ThreadedHandler;

import com.valvirex.module.call.data.CallSession;
import com.valvirex.rxbus.Message2;
import com.valvirex.rxbus.RxBus;

import vulture.module.call.CallEngine;

/**
 * Stand-in for the JNI listener of the native call engine (not rebuilt here). It registers with
 * the engine and forwards the engine's reports to the bus from the CallModule thread: a session
 * change becomes bus message 3080 with the sessions.
 */
public class CallSdkJniListener {

    private final ThreadedHandler handler;
    private final RxBus bus;

    public CallSdkJniListener(ThreadedHandler handler, CallEngine engine, RxBus bus) {
        this.handler = handler;
        this.bus = bus;
        engine.setJniListener(this);
    }

    public void onCallSessionChanged(final SparseArray<CallSession> sessions) {
        handler.post(() -> bus.post(Message2.obtain(3080, sessions)));
    }
}
