// Stand-in for the native call engine, not rebuilt here (see the class comment).
package vulture.module.call;

import android.content.Context;
import android.log.L;
import android.util.NetworkState;
import android.util.SparseArray;

import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CallSession;
import com.valvirex.module.call.data.FECCCommand;
import com.valvirex.module.call.data.NewStatisticsInfo;
import com.valvirex.module.call.data.Provision;
import com.valvirex.rxbus.RxBus;
import com.valvirex.sdk.module.config.ConfigSource;
import com.valvirex.sdk.otf.CustomLayout;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import vulture.module.call.sdk.CallSdkJniListener;

/**
 * Stand-in for the native call engine (a device/engine library that is not rebuilt here). It
 * keeps plain state: calls are sessions by call index; a dial connects at once; every change of
 * the sessions is reported through the JNI listener, which posts it to the bus as message 3080.
 * Media and call settings are only kept, and getCallStates reports them. What would go to
 * the far end (FECC, DTMF, custom messages) and what would come from the signaling socket is
 * logged.
 */
public class CallEngine {

    public interface CallListener {
        void onCallEnded();
    }

    private static final String TAG = "CallEngine";
    private static final String SIGNALING_VERSION = "1";

    private final CallListener listener;
    private CallSdkJniListener jniListener;
    private final SparseArray<CallSession> sessions = new SparseArray<>();
    private final SparseArray<String> recordings = new SparseArray<>();
    private final Map<String, Boolean> mediaMutes = new HashMap<>();
    private int nextCallIndex = 1;
    private int callIndex;
    private Provision provision;
    private NetworkState networkState;
    private boolean networkUp;
    private InetAddress localAddress;
    private String bandwidthLimit;
    private boolean frontCamera;
    private int layoutMode;
    private boolean speakerOn;
    private int mode;
    private CustomLayout customLayout;
    private boolean videoMute;
    private int callRate;
    private boolean cameraEnabled = true;
    private boolean speakerMuted;
    private boolean localAudioMute;
    private boolean muted;
    private boolean conferenceFeatures;

    public CallEngine(Context context, RxBus bus, NetworkLimitHandler networkLimitHandler, ConfigSource configSource,
            CallListener listener) {
        this.listener = listener;
    }

    public void setJniListener(CallSdkJniListener jniListener) {
        this.jniListener = jniListener;
    }

    public void init() {
        L.i(TAG, "init");
    }

    public void start() {
        L.i(TAG, "start");
    }

    private void reportSessions() {
        if (jniListener != null) {
            jniListener.onCallSessionChanged(sessions.clone());
        }
    }

    /**
     * Reports the session as disconnected, then forgets it; the listener hears when no call is
     * left.
     */
    private void endSession(int index, String reason) {
        CallSession session = sessions.get(index);
        if (session == null) {
            return;
        }
        sessions.put(index, new CallSession(index, session.getRemoteNumber(), CallSession.STATE_DISCONNECTED, reason));
        reportSessions();
        sessions.remove(index);
        recordings.remove(index);
        if (sessions.size() == 0) {
            listener.onCallEnded();
        }
    }

    public int makeCall(String calleeUri, String password, String extrasJson) {
        int index = nextCallIndex++;
        L.i(TAG, "makeCall " + calleeUri + " index=" + index + " extras=" + extrasJson + " connected");
        sessions.put(index, new CallSession(index, calleeUri, CallSession.STATE_CONNECTED, null));
        reportSessions();
        return index;
    }

    public void updateCallInfo(int callIndex, CallInfo info) {
        sessions.put(callIndex, new CallSession(callIndex, info.getCallerNumber(), CallSession.STATE_INCOMING, null));
        reportSessions();
    }

    public void answerCall(int callIndex, CallInfo info, boolean isInvite) {
        L.i(TAG, "answerCall " + callIndex + " invite=" + isInvite);
        sessions.put(callIndex, new CallSession(callIndex, info.getCallerNumber(), CallSession.STATE_CONNECTED, null));
        reportSessions();
    }

    public void rejectCall(int callIndex, String reason) {
        endSession(callIndex, reason);
    }

    public void resetSession() {
        while (sessions.size() > 0) {
            endSession(sessions.keyAt(0), "RESET");
        }
    }

    public boolean isInCall() {
        for (int i = 0; i < sessions.size(); i++) {
            if (CallSession.STATE_CONNECTED.equals(sessions.valueAt(i).getState())) {
                return true;
            }
        }
        return false;
    }

    public void updateProvision(Provision provision) {
        L.i(TAG, "updateProvision " + provision);
        this.provision = provision;
    }

    public void setNetworkState(NetworkState networkState) {
        this.networkState = networkState;
    }

    public void updateNetwork(boolean networkUp, InetAddress localAddress) {
        this.networkUp = networkUp;
        this.localAddress = localAddress;
    }

    public void setBandwidthLimit(String json) {
        this.bandwidthLimit = json;
    }

    public void stopCallBandwidth(int callIndex) {
        this.bandwidthLimit = null;
    }

    public NewStatisticsInfo getStatistics() {
        return new NewStatisticsInfo(sessions.size(), callRate);
    }

    public void setCallIndex(int callIndex) {
        this.callIndex = callIndex;
    }

    public void startRecord(int callIndex, String uri) {
        recordings.put(callIndex, uri);
    }

    public void stopRecord(int callIndex, String uri) {
        recordings.remove(callIndex);
    }

    public void setRecording(int callIndex, boolean recording) {
        if (recording) {
            recordings.put(callIndex, "");
        } else {
            recordings.remove(callIndex);
        }
    }

    public void stopCallRecording() {
        recordings.clear();
    }

    public void sendFecc(int callId, int command, int parameter) {
        L.i(TAG, "sendFecc call=" + callId + " command=" + command + " parameter=" + parameter);
    }

    public void farEndHardwareControl(int callIndex, FECCCommand command, int pan) {
        L.i(TAG, "farEndHardwareControl call=" + callIndex + " command=" + command + " pan=" + pan);
    }

    public void sendFeccByLayer(int callIndex, int indexMode, int parameter) {
        L.i(TAG, "sendFeccByLayer call=" + callIndex + " mode=" + indexMode + " parameter=" + parameter);
    }

    public void sendDtmf(int callIndex, String content, String identify) {
        L.i(TAG, "sendDtmf call=" + callIndex + " content=" + content + " identify=" + identify);
    }

    public void sendCustomMessage(String message) {
        L.i(TAG, "sendCustomMessage " + message);
    }

    public void onSignalingMessage(String text) {
        L.i(TAG, "signaling text " + text);
    }

    public void onSignalingData(byte[] data) {
        L.i(TAG, "signaling data, " + data.length + " bytes");
    }

    public void switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void switchSpeakerOnMode(boolean speakerOn) {
        this.speakerOn = speakerOn;
    }

    public void updateMode(int mode) {
        this.mode = mode;
    }

    public void setMediaMute(int callIndex, boolean mute, boolean notify, String mediaType) {
        L.i(TAG, "setMediaMute call=" + callIndex + " " + mediaType + " mute=" + mute + " notify=" + notify);
        mediaMutes.put(mediaType, mute);
    }

    public void setCustomLayout(CustomLayout customLayout) {
        this.customLayout = customLayout;
    }

    public void setVideoMute(boolean videoMute) {
        this.videoMute = videoMute;
    }

    public void setCallRate(int callRate) {
        this.callRate = callRate;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public boolean isSpeakerMuted() {
        return speakerMuted;
    }

    public void setSpeakerMute(boolean speakerMuted) {
        this.speakerMuted = speakerMuted;
    }

    public void setLocalAudioMute(boolean localAudioMute) {
        this.localAudioMute = localAudioMute;
    }

    public void mute() {
        muted = true;
    }

    public void unmute() {
        muted = false;
    }

    public void startConferenceFeatures() {
        conferenceFeatures = true;
    }

    public String getSignalingVersion() {
        return SIGNALING_VERSION;
    }

    public String querySignalingVersion() {
        return SIGNALING_VERSION;
    }

    public Map<String, Object> getCallStates() {
        Map<String, Object> states = new HashMap<>();
        states.put("inCall", isInCall());
        states.put("callIndex", callIndex);
        states.put("sessions", sessions.size());
        states.put("recordings", recordings.size());
        states.put("mediaMutes", new HashMap<>(mediaMutes));
        states.put("networkUp", networkUp);
        states.put("localAddress", localAddress);
        states.put("bandwidthLimit", bandwidthLimit);
        states.put("frontCamera", frontCamera);
        states.put("layoutMode", layoutMode);
        states.put("speakerOn", speakerOn);
        states.put("mode", mode);
        states.put("customLayout", customLayout);
        states.put("videoMute", videoMute);
        states.put("callRate", callRate);
        states.put("cameraEnabled", cameraEnabled);
        states.put("speakerMuted", speakerMuted);
        states.put("localAudioMute", localAudioMute);
        states.put("muted", muted);
        states.put("conferenceFeatures", conferenceFeatures);
        return states;
    }
}
