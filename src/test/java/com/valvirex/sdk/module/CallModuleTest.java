/*
 * Drives CallModule only through its RxBus with numeric message codes and reads back what it
 * posts: sticky events, call sessions, and the call engine's provision and network state, reached
 * by reflection. setUp subscribes to code 3080 and queues every changed session, so session() can
 * wait for the next one with a given remote number. The module's answers are not there at once
 * after a post, so each check waits with a five-second deadline: sticky() retries observeSticky,
 * await() polls a condition, and session() polls the queue.
 */
package com.valvirex.sdk.module;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.NetworkState;
import android.util.SparseArray;

import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CallSession;
import com.valvirex.module.call.data.ContentStateInfo;
import com.valvirex.rxbus.Message2;
import com.valvirex.rxbus.RxBus;
import com.valvirex.sdk.module.config.DeviceConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CallModule driven through its bus, as NemoSDK joins it (bus, config, network monitor). */
@RunWith(RobolectricTestRunner.class)
public class CallModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new bus per test instance, so sticky events posted in one test are not replayed in
     * another.
     */
    private final RxBus bus = new RxBus.Builder().build();
    private final DeviceConfig config = new DeviceConfig(app, "1.0");
    /**
     * Filled by the 3080 subscriber and drained by session(); one call can appear several times as
     * its state changes, such as INCOMING then CONNECTED.
     */
    private final BlockingQueue<CallSession> sessions = new LinkedBlockingQueue<>();
    private CallModule module;

    @Before
    public void setUp() {
        module = new CallModule(app, bus, config);
        // The message object is cast unchecked to a SparseArray of sessions, and every value is
        // queued in key order.
        bus.subscribe3(new Integer[]{3080}, msg -> {
            SparseArray<CallSession> changed = (SparseArray<CallSession>) msg.getObj();
            for (int i = 0; i < changed.size(); i++) {
                sessions.add(changed.valueAt(i));
            }
        });
    }

    @Test
    public void incomingCallsAnswerAndDial() throws Exception {
        // Code 3003 with call index 7 and caller 8001 brings sticky 3104 carrying 1 and 7, and a
        // session in state INCOMING.
        bus.post(Message2.obtain(3003, 7, 1, new CallInfo("8001")));
        Message2 offered = sticky(3104);
        assertEquals(1, offered.getArg1());
        assertEquals(7, offered.getArg2());
        assertEquals("INCOMING", session("8001").getState());

        // 3095 with the same index 7 moves that session to CONNECTED.
        bus.post(Message2.obtain(3095, 7, 7, true));
        assertEquals("CONNECTED", session("8001").getState());

        // A second call, posted as 3059 while one is connected, is answered with sticky 3201
        // carrying its index 8 and its caller.
        bus.post(Message2.obtain(3059, 8, 0, new CallInfo("8002")));
        Message2 busy = sticky(3201);
        assertEquals(8, busy.getArg1());
        assertEquals("8002", ((CallInfo) busy.getObj()).getCallerNumber());

        // Dialing with 3000 takes a map of callee_uri and password; an empty password still
        // connects.
        HashMap<String, Object> dial = new HashMap<>();
        dial.put("callee_uri", "9001");
        dial.put("password", "");
        bus.post(Message2.obtain(3000, dial));
        assertEquals("CONNECTED", session("9001").getState());
    }

    @Test
    public void contentStateIsPostedSticky() throws Exception {
        // Receiving content posts sticky 3097, and going back to idle posts 3098.
        bus.post(Message2.obtain(3067, new ContentStateInfo("CONTENT_STATE_RECEIVING")));
        sticky(3097);
        bus.post(Message2.obtain(3067, new ContentStateInfo("CONTENT_STATE_IDLE")));
        sticky(3098);
    }

    @Test
    public void provisionIsBuiltFromTheConfig() throws Exception {
        // With the tx limit at 640_360, 4000 builds encoder groups from 640_360 down. Raising the
        // limit to 1280_720 and sending 4006 adds a 1280_720 group and places the tx resolution in
        // pvtxResolution.
        config.setDeviceUri("device/1");
        config.setVideoMaxResolutionTx("640_360");
        config.setTxResolution("640_360");
        bus.post(Message2.obtain(4000));
        // The provision is compared through its string form, so these checks depend on its field
        // order and format.
        assertTrue(await(() -> provision().contains("maxResolutionTx=640_360, maxFrameRateRx=30, maxResolutionRx=1280_720, encoderGroups=[640_360, 320_180]")));
        assertTrue(provision().contains("deviceUri=device/1"));

        config.setVideoMaxResolutionTx("1280_720");
        bus.post(Message2.obtain(4006));
        assertTrue(await(() -> provision().contains("maxResolutionTx=null, maxFrameRateRx=30, maxResolutionRx=null, encoderGroups=[1280_720, 640_360, 320_180]")));
        assertTrue(provision().contains("\"pvtxResolution\":\"1280_720\""));
    }

    @Test
    public void speakerModeOnRoutesToTheSpeaker() {
        // Turning the speaker on also leaves it unmuted in the call states map.
        module.setSpeakerModeOn(true);
        assertEquals(true, module.getCallStates().get("speakerOn"));
        assertEquals(false, module.getCallStates().get("speakerMuted"));
    }

    @Test
    public void networkMonitorStateReachesTheCallEngine() throws Exception {
        // The monitor is not kept. The shadow's default active network is connected, so the first
        // state the engine receives is available.
        new NetworkMonitor(app, bus);
        assertTrue(await(() -> networkState() != null && networkState().isAvailable()));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A disconnected wifi network still counts as the active network, yet it must be reported
        // as unavailable.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(await(() -> !networkState().isAvailable()));

        // no active network at all
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(await(() -> networkState().isAvailable()));
        // A null active network must also be reported as unavailable.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(await(() -> !networkState().isAvailable()));
    }

    @Test
    public void refreshRequestPostsTheCurrentNetworkState() throws Exception {
        new NetworkMonitor(app, bus);
        assertTrue(await(() -> networkState() != null && networkState().isAvailable()));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // 4163 asks for the current state again without any broadcast; it comes back as sticky
        // 1000 and also reaches the engine.
        bus.post(Message2.obtain(4163));
        assertTrue(await(() -> !((NetworkState) sticky(1000).getObj()).isAvailable()));
        assertTrue(await(() -> !networkState().isAvailable()));
    }

    @Test
    public void stickyEventIsReplayedToLaterSubscribers() throws Exception {
        // A sticky event posted before anyone subscribes is delivered to a later subscriber and
        // kept for observeSticky, as the same object both times.
        Message2 event = Message2.obtain(4163, "refresh");
        bus.postSticky(event);
        BlockingQueue<Message2> later = new LinkedBlockingQueue<>();
        bus.subscribe3(new Integer[]{4163}, later::add);
        assertSame(event, later.poll(5, TimeUnit.SECONDS));
        assertSame(event, bus.observeSticky(4163).blockingFirst());
    }

    /** Looks again until the event is kept: one look may miss a post between its map read and its live subscription. */
    private Message2 sticky(int what) {
        long deadline = System.currentTimeMillis() + 5_000;
        while (true) {
            try {
                // Each try waits 100 ms. A timeout's exception is caught and the look repeated
                // until five seconds have passed, then it is thrown on.
                return bus.observeSticky(what).timeout(100, TimeUnit.MILLISECONDS).blockingFirst();
            } catch (RuntimeException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
            }
        }
    }

    /** The next reported session with this remote number. */
    private CallSession session(String number) throws InterruptedException {
        // Sessions with other numbers are dropped from the queue as it is searched, and five
        // seconds with nothing reported ends the search with an AssertionError.
        for (CallSession s; (s = sessions.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (number.equals(s.getRemoteNumber())) {
                return s;
            }
        }
        throw new AssertionError("no session with " + number);
    }

    private Object engine() {
        return ReflectionHelpers.getField(module, "callEngine");
    }

    private String provision() {
        // The cast to Object picks valueOf(Object), so a null provision gives the text null; the
        // generic getField could otherwise resolve to valueOf(char[]).
        return String.valueOf((Object) ReflectionHelpers.getField(engine(), "provision"));
    }

    private NetworkState networkState() {
        return ReflectionHelpers.getField(engine(), "networkState");
    }

    /**
     * Polls every 10 ms for up to five seconds and answers one final check, so a condition met
     * right at the deadline still counts.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }
}
