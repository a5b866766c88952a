/*
 * Singleton front of the SDK. Sign-in runs on its own thread, writes the returned identity into
 * DeviceConfig and then posts 4000. makeCall posts 3000 and parks its response until a session
 * change names the dialled number. All callbacks go through runOnMain. init must run before any
 * other method, because they use the bus and the config that it creates.
 */
package com.valvirex.sdk.otf;

import android.content.Context;
import android.hardware.Camera;
import android.log.L;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.utils.PrivateCloudUtils;

import com.valvirex.module.call.data.CallSession;
import com.valvirex.rxbus.Message2;
import com.valvirex.rxbus.RxBus;
import com.valvirex.sdk.HostConfig;
import com.valvirex.sdk.module.CallModule;
import com.valvirex.sdk.module.CallSessionListener;
import com.valvirex.sdk.module.NetworkMonitor;
import com.valvirex.sdk.module.config.DeviceConfig;
import com.valvirex.util.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Entry of the SDK: init wires the bus, the config, the network monitor and the call module;
 * then an app signs in, dials and hangs up through it. Callbacks arrive on the main thread.
 *
 * Sign-in (loginExternalAccount), over HTTP at the video service (HostConfig.getServerHost(),
 * "host:port"):
 *   GET http://{host:port}/api/login?externalUserId={id}&displayName={name}  (form-encoded, UTF-8)
 *   200 with a JSON body {"callNumber":"...","deviceId":1,"deviceUri":"...","tenantId":1}
 *   signs in (the values are stored in the config and the engine is provisioned, bus 4000);
 *   any other status refuses, and onFailed gets that status; no answer at all gives
 *   onFailed(ERROR_UNREACHABLE).
 */
public class NemoSDK implements CallSessionListener {

    /**
     * Negative, so they never clash with the HTTP statuses that onFailed also receives.
     */
    public static final int ERROR_UNREACHABLE = -1;
    public static final int ERROR_CALL_FAILED = -2;

    private static final String TAG = "NemoSDK";
    private static final String VERSION = "1.0";

    /**
     * Created lazily under the class lock by getInstance, so there is a single instance.
     */
    private static NemoSDK instance;

    private RxBus messageBus;
    private DeviceConfig config;
    private CallModule callModule;

    /**
     * The pending dial is guarded by this object's lock. makeCall writes it and the first matching
     * session clears it, so each response is answered at most once.
     */
    private String callingNumber;
    private MakeCallResponse callResponse;

    public static synchronized NemoSDK getInstance() {
        if (instance == null) {
            instance = new NemoSDK();
        }
        return instance;
    }

    private NemoSDK() {
    }

    /**
     * Front is the default camera.
     */
    public static int defaultCameraId() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Order matters here. The bus and the config come first because NetworkMonitor and CallModule
     * are built with them, and the listener is set last so that session changes reach
     * handleCallSessionChanged.
     */
    public void init(Context context) {
        PrivateCloudUtils.load(context);
        messageBus = new RxBus.Builder().build();
        config = new DeviceConfig(context, VERSION);
        new NetworkMonitor(context, messageBus);
        callModule = new CallModule(context, messageBus, config);
        callModule.setSessionListener(this);
    }

    public void loginExternalAccount(final String displayName, final String externalUserId,
            final ConnectNemoCallback callback) {
        // The network I/O runs off the main thread, because Android throws
        // NetworkOnMainThreadException there.
        new Thread(() -> {
            final int status;
            final String body;
            try {
                // Both values are URL-encoded as UTF-8, so spaces or ampersands cannot break the
                // query; a name "A B" is sent as A+B.
                String url = "http://" + HostConfig.getServerHost() + "/api/login?externalUserId="
                        + URLEncoder.encode(externalUserId, "UTF-8") + "&displayName="
                        + URLEncoder.encode(displayName, "UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Ten seconds each for connect and read; a timeout raises an IOException and ends
                // as ERROR_UNREACHABLE.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                status = connection.getResponseCode();
                // The body is read only for a 200; for any other status just the status is
                // reported.
                body = status == HttpURLConnection.HTTP_OK ? readBody(connection) : null;
                connection.disconnect();
            } catch (IOException e) {
                L.e(TAG, "login failed", e);
                runOnMain(() -> callback.onFailed(ERROR_UNREACHABLE));
                return;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                L.e(TAG, "login refused, status " + status);
                runOnMain(() -> callback.onFailed(status));
                return;
            }
            final LoginResponseData data = JsonUtil.toObject(body, LoginResponseData.class);
            L.i(TAG, "login success " + data);
            // The values are stored before 4000 is posted, so whoever handles that message reads
            // the new identity.
            config.setCallNumber(data.getCallNumber());
            config.setDeviceId(data.getDeviceId());
            config.setDeviceUri(data.getDeviceUri());
            config.setTenantId(data.getTenantId());
            config.setDeviceDisplayName(displayName);
            config.setExternalId(externalUserId);
            messageBus.post(Message2.obtain(4000));
            runOnMain(() -> callback.onSuccess(data, false));
        }, "NemoLogin").start();
    }

    /**
     * Joins the lines without their breaks, which does no harm to JSON whose line breaks fall
     * between tokens.
     */
    private static String readBody(HttpURLConnection connection) throws IOException {
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
        }
        return body.toString();
    }

    private static void runOnMain(Runnable runnable) {
        // A new Handler per post is enough, because it only queues on the main looper; the
        // runnables run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The response is answered from the first session change that reports this number.
     */
    public void makeCall(String number, String password, MakeCallResponse response) {
        // Stored before 3000 is posted, so a session change on another thread already finds the
        // pending number. A second makeCall before the first is answered replaces it, and the
        // first response is then never called.
        synchronized (this) {
            callingNumber = number;
            callResponse = response;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("callee_uri", number);
        data.put("password", password);
        messageBus.post(Message2.obtain(3000, data));
    }

    @Override
    public void handleCallSessionChanged(SparseArray<CallSession> callSessions) {
        for (int i = 0; i < callSessions.size(); i++) {
            final CallSession session = callSessions.valueAt(i);
            final MakeCallResponse response;
            synchronized (this) {
                if (callResponse == null || !session.getRemoteNumber().equals(callingNumber)) {
                    continue;
                }
                response = callResponse;
                // Cleared inside the lock so that two concurrent session changes cannot both
                // answer.
                callResponse = null;
            }
            L.i(TAG, "call " + session);
            // Only CONNECTED counts as success; an INCOMING or DISCONNECTED first report for the
            // number fails with the session's reason, which may be null.
            if (CallSession.STATE_CONNECTED.equals(session.getState())) {
                runOnMain(response::onCallSuccess);
            } else {
                runOnMain(() -> response.onCallFail(ERROR_CALL_FAILED, session.getReason()));
            }
        }
    }

    /**
     * Ends the current call (bus 3082, the call module's drop).
     */
    public void hangup() {
        // Goes out on the bus and returns at once; no callback reports the result.
        messageBus.post(Message2.obtain(3082, "hangup"));
    }

    /**
     * The remote uri a recording of the call with this number is made under.
     */
    public String getRecordingUri(String number) {
        // With number 1001 and server host:port this gives 1001@host:port.
        return number + "@" + HostConfig.getServerHost();
    }
}
