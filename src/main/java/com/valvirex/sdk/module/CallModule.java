/*
 * Bridges the message bus and the call engine. The constructor starts a background handler thread,
 * builds the engine, content module, JNI listener and renderer, and subscribes handleMessage on
 * that thread for the codes from getHandledMessageCodes. Bus messages become engine calls for
 * outgoing and incoming calls, network and signaling updates, content sharing, recording, camera,
 * speaker and mute control, and provisioning rebuilt from ConfigSource. The callIndex field is set
 * when a call is made or an incoming call is accepted, and it picks the call that later per-call
 * commands act on. The remaining public methods are mostly thin forwards to the engine.
 */
package com.valvirex.sdk.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.log.L;
import android.os.Process;
import android.util.Log;
import android.util.NetworkState;
import android.util.SparseArray;
import android.util.ThreadedHandler;

import com.valvirex.module.call.data.CallInfo;
import com.valvirex.module.call.data.CallSession;
import com.valvirex.module.call.data.ContentStateInfo;
import com.valvirex.module.call.data.FECCCommand;
import com.valvirex.module.call.data.NewStatisticsInfo;
import com.valvirex.module.call.data.Provision;
import com.valvirex.rxbus.Message2;
import com.valvirex.rxbus.RxBus;
import com.valvirex.sdk.listener.ConferenceListener;
import com.valvirex.sdk.module.config.ConfigSource;
import com.valvirex.sdk.module.content.ContentFrame;
import com.valvirex.sdk.module.content.ContentModule;
import com.valvirex.sdk.module.content.ContentRenderer;
import com.valvirex.sdk.module.rest.model.UserConfig;
import com.valvirex.sdk.otf.CustomLayout;
import com.valvirex.util.Booleans;
import com.valvirex.util.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import vulture.module.call.CallEngine;
import vulture.module.call.NetworkLimitHandler;
import vulture.module.call.sdk.CallSdkJniListener;

/**
 * call module.
 */
public class CallModule implements ContentModule.ContentListener,CallEngine.CallListener{

    /**
     * Supplies device identity, media settings, user and server config for updateProvision, and
     * the caller number for outgoing calls; it also receives the queried signaling version.
     */
    private final ConfigSource provisionSource;

    @Inject
    ConferenceListener conferenceListener;

    private Context context;

    /**
     * Index of the current call. Handling of bus code 3000 (makeCall) and an accepted incoming
     * call in handleIncomingCallAnswer assign it; rejecting, recording, media mute, DTMF and
     * setAudioMute all act on it.
     */
    private int callIndex;

    /**
     * Background thread named CallModuleThread; its looper backs subscribeScheduler, so every
     * subscribed bus message is handled on this thread.
     */
    private ThreadedHandler handler;
    private RxBus messageBus;

    private CallEngine callEngine;

    private ContentModule contentModule;

    private ContentRenderer contentRenderer;

    /**
     * Info of the last incoming call, stored by handleIncomingCall and passed to answerCall when
     * that call is accepted.
     */
    private CallInfo callInfo;

    private boolean handlingCall = false;

    private final Scheduler subscribeScheduler;

    /**
     * Receives session changes from handleMessage code 3080; stays null until setSessionListener
     * is called, and changes are dropped while it is null.
     */
    private CallSessionListener sessionListener ;

    protected CallSdkJniListener jniListener ;

    /**
     * Defaults to false, so bandwidth limits reported through the engine callback are not saved
     * until enableInviteCallback(true) is called.
     */
    private boolean inviteCallbackEnabled ;

    @Inject
    public CallModule(Context context, RxBus messageBus, ConfigSource provisionSource) {
        this.context = context;
        this.provisionSource = provisionSource;
        this.messageBus = messageBus;
        handler = ThreadedHandler.create("CallModuleThread", Process.THREAD_PRIORITY_BACKGROUND);
        // The flag is read when the engine asks, so enableInviteCallback takes effect after construction.
        NetworkLimitHandler networkLimitHandler = isWifi -> { if (inviteCallbackEnabled) saveNetworkLimit(isWifi); };
        // The module passes itself as the engine's CallListener, and the limit handler above as
        // its network-limit callback.
        callEngine = new CallEngine(context,messageBus,networkLimitHandler,provisionSource,this);
        this.contentModule = new ContentModule(this);
        this.jniListener = new CallSdkJniListener(handler,callEngine,messageBus) ;
        this.contentRenderer = new ContentRenderer();
        // Wraps the handler looper so bus deliveries below run on the module thread instead of the
        // caller's thread.
        subscribeScheduler = io.reactivex.android.schedulers.AndroidSchedulers.from(handler.getLooper());
        // From here on, every code listed by getHandledMessageCodes is routed to handleMessage on
        // the handler thread.
        messageBus.subscribe2(getHandledMessageCodes() , this::handleMessage , subscribeScheduler);
        // The engine is initialised and started last, after the content module, JNI listener,
        // renderer and bus subscription already exist.
        callEngine.init();
        callEngine.start();
    }

    /**
     * Accepting makes the incoming index the current callIndex and answers with the stored
     * callInfo. The last flag is true only when both indices match, so 7 and 7 give true and 7 and
     * 5 give false. Declining rejects with the reason "busy".
     */
    private void handleIncomingCallAnswer(int incomeCallIndex, int inviteCallIndex, boolean accept) {
        L.i("CallModule", "handleIncomingCallAnswer callIndex:  " + incomeCallIndex + " inviteCallIndex: " + inviteCallIndex + " accept: " + accept);
        if(accept) {
            this.callIndex = incomeCallIndex ;
            callEngine.answerCall(incomeCallIndex,callInfo,incomeCallIndex==inviteCallIndex);
        } else {
            callEngine.rejectCall(incomeCallIndex,"busy") ;
        }
    }

    private void handleIncomingCallRequest(int incomeCallIndex , CallInfo incomingCallInfo,boolean isConferenceInvite) {
        Log.i("CallModule", "handleIncomingCallRequest call request is ="+incomeCallIndex+"==callInfo=="+incomingCallInfo+"==isConferenceInvite=="+isConferenceInvite);
        // Posts sticky code 3104 with arg1 1 for a conference invite (0 otherwise), arg2 the call
        // index and obj the call info.
        messageBus.postSticky(Message2.obtain(3104,Booleans.b2i(isConferenceInvite),incomeCallIndex,incomingCallInfo));
    }

    /**
     * Maps two engine content states to sticky bus codes: IDLE posts 3098 and RECEIVING posts
     * 3097. Every state, these two and any other, is still forwarded to the content module.
     */
    private void handleContentState(Message2 msg) {
        ContentStateInfo contentStateInfo = (ContentStateInfo)msg.getObj() ;
        if ("CONTENT_STATE_IDLE".equals(contentStateInfo.getState())) {
            L.i("CallModule","on content share stop");
            messageBus.postSticky(Message2.obtain(3098));
        } else if ("CONTENT_STATE_RECEIVING".equals(contentStateInfo.getState())) {
            L.i("CallModule","on receiving content");
            messageBus.postSticky(Message2.obtain(3097));
        } else {
            L.i("CallModule","ignore other content state, state is " + contentStateInfo.getState());
        }
        contentModule.onContentStateChanged(contentStateInfo);
    }

    /**
     * Handles codes 3003 and 3059. The message obj must be a CallInfo, arg1 the call index and
     * arg2 the invite flag. The info is stored first so a later accept can use it.
     */
    private void handleIncomingCall(Message2 msg) {
        if(msg == null) return;
        int incomeCallIndex = msg.getArg1();
        boolean isConferenceInvite = Booleans.i2b(msg.getArg2());
        CallInfo info = (CallInfo)msg.getObj();
        callInfo = info;
        // Hands the same message to handleCallInfo through a scheduler on the module looper, so
        // the engine's call info is updated from the handler thread.
        Observable.just(msg)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.from(handler.getLooper()))
                .subscribe(message -> handleCallInfo(message));
        L.i("CallModule", "handleIncomingCall, callInfo=" + info);
        // While already in a call the new call is not offered. Code 3201 is posted only when the
        // caller number is known, and the method returns without posting 3104.
        if(callEngine.isInCall())
        {
            if(info.getCallerNumber()!=null) {
                messageBus.postSticky(Message2.obtain(3201, incomeCallIndex, info));
            }
            L.i("CallModule", "handleIncomingCall, drop call because is inCall.");
            return ;
        }
        handleIncomingCallRequest(incomeCallIndex, info, isConferenceInvite);
    }

    private void showConferenceActivityInternal(int callIndex) {
        L.i("CallModule", "showConferenceActivity for " + callIndex);
        if (conferenceListener != null) {
            conferenceListener.showConferenceActivity(callIndex);
        }
    }

    /**
     * Declared to throw so it can serve directly as an Rx consumer; arg1 is the call index and obj
     * the CallInfo.
     */
    private void handleCallInfo(Message2 msg) throws Exception {
        callEngine.updateCallInfo(msg.getArg1(), (CallInfo)msg.getObj());
    }

    /**
     * Codes passed to subscribe2 in the constructor; only these bus codes are delivered to
     * handleMessage by the subscription.
     */
    public static Integer[] getHandledMessageCodes() {
        return new Integer[]{1000, 2000, 2005, 3000, 3003, 3059, 3067, 3078, 3080, 3110, 3111, 3081, 3082, 3083, 3085,
                3091, 3095, 3096, 3100, 4000, 4005, 4036, 4006, 4125, 4161, 5000, 3044} ;
    }

    /**
     * Sets the same value for uplink and downlink as JSON. For WiFi it is 500 * 1024 = 512000, for
     * other networks 10000 * 1024 = 10240000. Reached from bus code 4161 and from the engine's
     * limit callback.
     */
    private void saveNetworkLimit(boolean isWifi) {
        L.i("CallModule","save net="+isWifi);
        Map<String, Long> maps = new HashMap(2);
        long linkLimit = isWifi ? (500 * 1024L) : (10000 * 1024L);
        maps.put("KEY_DBA_UP_LINK_LIMIT", linkLimit);
        maps.put("KEY_DBA_DOWN_LINK_LIMIT", linkLimit);
        callEngine.setBandwidthLimit(JsonUtil.toJson(maps));
    }

    /**
     * Rebuilds the engine provision from the current ConfigSource values and is run for codes
     * 4000, 4006 and 4036. Identity, feature flags, server address and security key are always
     * set. Media settings depend on the transmit resolution.
     */
    private void updateProvision() {
        L.i("CallModule","updateProvision");
        String deviceUri = provisionSource.getDeviceUri();
        String displayName = provisionSource.getDeviceDisplayName();
        long tenantId = provisionSource.getTenantId();
        long deviceId = provisionSource.getDeviceId();

        Provision p = new Provision(deviceUri, displayName,tenantId,deviceId);
        p.setDeviceType(provisionSource.getDeviceType());
        p.setEnableIce(provisionSource.isEnableIce());
        p.setEnableOpus(provisionSource.isEnableOpus());
        p.setEnableMulti720P(provisionSource.isEnableMulit720P());
        p.setToggleCustomLayout(provisionSource.isEnableCustomLayout());

        UserConfig config = provisionSource.getUserConfig();
        L.i("CallModule","updateProvision, userConfig:" + provisionSource.getUserConfig()) ;
        // The security key is masked in the log and shown only as null or ***.
        L.i("CallModule","updateProvision, getSecurityKey:" + (provisionSource.getSecurity() == null ? "null" : "***"));
        L.i("CallModule","updateProvision, getMatrixApplicationServer:" +
                (provisionSource.getServerConfig()== null ? "" : provisionSource.getServerConfig().getMatrixApplicationServer()));
        // With no server config the application server is sent as an empty string, not null.
        p.setMatrixApplicationServer(provisionSource.getServerConfig() == null ? "" : provisionSource.getServerConfig().getMatrixApplicationServer());

        String maxResolutionTx = provisionSource.getVideoMaxResolutionTx() ;
        L.i("CallModule","smith video config MaxResolutionTx is: " + maxResolutionTx);
        // With a 640_360 transmit limit, frame rates and resolutions come from ConfigSource, two
        // encoder groups are used, and the media config is the user config's own string, left
        // unset when there is no user config.
        if ("640_360".equals(maxResolutionTx)) {
            p.setMaxFrameRateTx(provisionSource.getTxFrameRate());
            p.setMaxResolutionTx(provisionSource.getTxResolution());
            p.setMaxFrameRateRx(provisionSource.getRxFrameRate());
            p.setMaxResolutionRx(provisionSource.getRxResolution());
            p.setEncoderGroups(new ArrayList<>(Arrays.asList(new String[]{"640_360", "320_180"})));
            if (config != null) {
                String mediaConfig = config.getMediaConfig();
                p.setMediaConfig(mediaConfig);
            }
        } else {
            // Any other value, including null, uses three encoder groups and a fixed media config
            // built below. Only the receive frame rate is taken from ConfigSource here.
            p.setMaxFrameRateRx(provisionSource.getRxFrameRate());
            p.setEncoderGroups(new ArrayList<>(Arrays.asList(new String[]{"1280_720", "640_360", "320_180"})));
            Gson gson = new GsonBuilder().create();
            Map<String,Object> map = new HashMap<>();
            // One shared list backs all three transmit encoder-group entries; Gson writes each as
            // a JSON array.
            List<String> encoderGroups = new ArrayList<>(Arrays.asList(new String[]{"1280_720", "640_360", "320_180"}));
            map.put("cvtxEncoderGroups", new ArrayList<>(Collections.singletonList("1280_720")));
            map.put("pvrxFrameRate265", 15);
            map.put("pvtxFrameRate265", "");
            map.put("pvtxResolution", "1280_720");
            map.put("pvtxEncoderGroups265", encoderGroups);
            map.put("pvrxFrameRate", "15");
            map.put("cvrxResolution", "");
            map.put("enableArbitraryResolutionNew", "true");
            map.put("pvrxResolution265", "320_180");
            map.put("enableLowBandwidthContentPrefer", "false");
            map.put("pvtxEncoderGroups265V2", encoderGroups);
            map.put("pvtxResolution265V2", "1280_720");
            map.put("pvrxResolution265V2", "1280_720");
            map.put("pvtxFrameRate", 30);
            map.put("pvtxResolution265", "");
            map.put("enableArbitraryResolution", "false");
            map.put("cvtxResolution", "");
            map.put("pvrxFrameRate265V2", 30);
            map.put("cvrxFrameRate", "");
            map.put("pvtxFrameRate265V2", 30);
            map.put("pvrxResolution", "1280_720");
            map.put("pvtxEncoderGroups", encoderGroups);
            map.put("cvtxFrameRate", "");
            // Gson turns the map into a JSON object. The value types are kept as given, so 15 is
            // written as a number and "15" as a string.
            String mediaConfig = gson.toJson(map);
            p.setMediaConfig(mediaConfig);
        }
        // Face detection and remote SDK config are set only when a user config exists; otherwise
        // the Provision keeps whatever defaults it has.
        if (config != null) {
            p.setEnableFaceDetect(config.getEnableFaceDetect());
            p.setRemoteSDKConfig(config.getRemoteSDKConfig());
        }
        p.setSecurityKey(provisionSource.getSecurity());
        this.callEngine.updateProvision(p);
    }

    public NewStatisticsInfo getStatistics() {
        return callEngine.getStatistics() ;
    }

    /**
     * Sets only the engine's call index; the module's own callIndex field is left unchanged.
     */
    public void setCallIndex(int callIndex) {
        if(callEngine != null) {
            callEngine.setCallIndex(callIndex);
        }
    }

    public void sendFecc(int callId ,int command,int parameter){
        if(callEngine != null) {
            callEngine.sendFecc(callId,command,parameter);
        }
    }

    public void farEndHardwareControl(int callIndex, FECCCommand feccCommand,int pan){
        L.i("CallModule", "user CallModule farEndHardwareControl " + callIndex + "command==" + feccCommand + "angle==" + pan);
        callEngine.farEndHardwareControl(callIndex, feccCommand, pan);
    }

    public void startRecord(int callIndex, String uri) {
        L.i("CallModule", "startRecord for " + callIndex + "startRecord" + uri);
        callEngine.startRecord(callIndex, uri);
    }

    public void sendDtmf(int callIndex, String content,String identify) {
        callEngine.sendDtmf(callIndex, content,identify);
    }

    public void setContentSize(long length) {
        contentModule.setContentSize(length);
    }

    /**
     * Runs on an io thread when reached from code 3080, so the listener must not assume the module
     * thread.
     */
    public void onCallSessionChanged(SparseArray<CallSession> callSessions) {
        if (sessionListener != null) {
            sessionListener.handleCallSessionChanged(callSessions);
        }
    }

    /**
     * Runs on the handler thread for subscribed codes. It casts obj to the type each code expects,
     * so a mismatched obj fails with a ClassCastException, and unknown codes are only logged.
     */
    public void handleMessage(Message2 msg) {
        L.i("CallModule","handleMessage msg.what="+msg.getWhat()) ;
        switch (msg.getWhat()) {
            case 1000:
                callEngine.setNetworkState((NetworkState) msg.getObj());
                break;
            case 2000:
                // arg1 is a boolean flag (non-zero means true); obj is an InetAddress or null.
                callEngine.updateNetwork(Booleans.i2b(msg.getArg1()),msg.getObj() == null ? null : (InetAddress)msg.getObj());
                break;
            case 2005:
                L.i("CallModule","WS_SIGNALING");
                // Signaling arrives as text or as raw bytes; an obj of any other type is ignored.
                if(msg.getObj() instanceof String)
                {
                    callEngine.onSignalingMessage(msg.getObj().toString());
                } else if (msg.getObj() instanceof byte[]) {
                    byte[] signalingData = (byte[]) msg.getObj();
                    callEngine.onSignalingData(signalingData);
                }
                break ;
            case 3000:
                // Expects a mutable map. For example {callee_uri: u, password: p, x: 1} calls
                // makeCall(u, p, JSON of {x: 1, caller_number: n}), so the URI and password are
                // not repeated in the extra JSON.
                HashMap<String, Object> data = (HashMap<String, Object>)msg.getObj() ;
                data.put("caller_number",provisionSource.getCallNumber());
                String calleeUri = (String)data.get("callee_uri") ;
                String password = (String) data.get("password");
                data.remove("password");
                data.remove("callee_uri");
                // The index returned for the outgoing call becomes the current callIndex.
                this.callIndex = callEngine.makeCall(calleeUri , password, JsonUtil.toJson(data));
                break ;
            case 3003:
            case 3059:
                handleIncomingCall(msg);
                break;
            case 3113:
                callEngine.sendDtmf(callIndex ,(String)msg.getObj(), (String)msg.getObj()) ;
                break;
            case 3044:
                callEngine.farEndHardwareControl(msg.getArg1(),(FECCCommand)msg.getObj(),msg.getArg2());
                break;
            case 3067:
                handleContentState(msg);
                break ;
            case 3078:
                callEngine.switchCamera(Booleans.i2b(msg.getArg1()));
                break ;
            case 3080:
                // Session changes are passed to the session listener on an io thread rather than
                // the handler thread.
                Observable.just((SparseArray<CallSession>)msg.getObj())
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(this::onCallSessionChanged);
                break;
            case 3081:
                break;
            case 3082:
                // Rejects the current call, with the reason string from obj.
                callEngine.rejectCall(callIndex, (String) msg.getObj());
                break;
            case 3083:
                showConferenceActivityInternal(msg.getArg1());
                break;
            case 3085:
                callEngine.sendCustomMessage((String)(msg.getObj()));
                break ;
            case 3091:
                callEngine.setRecording(callIndex, Booleans.i2b(msg.getArg1()));
                break;
            case 3095:
                // obj must be a non-null Boolean, since it is unboxed into the accept flag; arg1
                // is the incoming index and arg2 the invite index.
                Boolean accept = (Boolean)msg.getObj();
                handleIncomingCallAnswer(msg.getArg1(),msg.getArg2(),accept);
                break;
            case 3096:
                callEngine.setLayoutMode(msg.getArg1());
                break;
            case 3100:
                callEngine.switchSpeakerOnMode(Booleans.i2b(msg.getArg1()));
                break;
            case 3110:
                L.i("CallModule", "user drop callModule index == " + callIndex + "remoteUri==" + (String) msg.getObj());
                // Records the current call to the URI given in obj.
                callEngine.startRecord(callIndex,(String)msg.getObj());
                L.i("CallModule", "user drop callModule index == " + callIndex + "remoteUri==" + (String) msg.getObj());
                break;
            case 3111:
                callEngine.stopRecord(callIndex, (String)msg.getObj());
                break;
            case 4000:
            case 4006:
            case 4036:
                updateProvision();
                break;
            case 4005:
                callEngine.resetSession();
                break ;
            case 4125:
                callEngine.updateMode(msg.getArg1());
                break;
            case 4161:
                saveNetworkLimit(Booleans.i2b(msg.getArg1()));
                break;
            case 5000:
                // arg1 and arg2 are read as booleans (non-zero means true), and obj is the media
                // type string.
                callEngine.setMediaMute(callIndex, Booleans.i2b(msg.getArg1()), Booleans.i2b(msg.getArg2()), (String) msg.getObj());
                break;
            default:
                L.d("CallModule","unHandle msg = " + msg.getWhat());
        }
    }

    public void setConferenceListener(ConferenceListener conferenceListener) {
        this.conferenceListener = conferenceListener;
    }

    public void setSessionListener(CallSessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    @Override
    public void onContentBitmapReady(ContentFrame frame, Bitmap[][] bitmapMatrix) {
        contentRenderer.render(frame,bitmapMatrix);
        messageBus.postSticky(Message2.obtain(3099,contentRenderer.getContentBitmap()));
        L.i("CallModule","on content bitmap ready, frame is  " + frame.toString());
        L.i("CallModule","bit map matrix size is " + bitmapMatrix.length);
    }

    public void setCustomLayout(CustomLayout layout){
        L.i("CallModule", "set custom layout : " + layout);
        callEngine.setCustomLayout(layout) ;
    }

    public void setVideoMute(boolean videoMute) {
        callEngine.setVideoMute(videoMute);
    }

    public void setAudioMute(boolean mute, boolean notify) {
        // Acts on the current callIndex and passes the audio media-type string the engine expects.
        callEngine.setMediaMute(this.callIndex, mute, notify,"MeidaType_Audio");
    }

    public Map<String, Object> getCallStates() {
        return callEngine.getCallStates();
    }

    public void stopCallBandwidth(int callIndex) {
        if(callEngine != null)
            callEngine.stopCallBandwidth(callIndex);
    }

    public void sendFeccByLayer(int callIndex , int indexMode,int parameter){
        if(callEngine != null)
            callEngine.sendFeccByLayer(callIndex, indexMode, parameter);
    }

    public void stopRecord(int callIndex, String uri) {
        L.i("CallModule", "stopRecord for " + callIndex + "stopRecord" + uri);
        callEngine.stopRecord(callIndex, uri);
    }

    /**
     * Read by the network-limit lambda from the constructor each time the engine reports, so it
     * can change at any time.
     */
    public void enableInviteCallback(boolean enable) {
        inviteCallbackEnabled = enable;
    }

    public void setCallRate(int rate) {
        if(callEngine != null)
            callEngine.setCallRate(rate);
    }

    public void setCameraEnabled(boolean enable) {
        callEngine.setCameraEnabled(enable) ;
    }

    public boolean isSpeakerMuted() {
        return this.callEngine.isSpeakerMuted();
    }

    @Override
    public void onCallEnded() {

    }

    public void setSpeakerModeOn(boolean enable) {
        callEngine.switchSpeakerOnMode(enable);
    }

    public void setSpeakerMute(boolean speakerMute) {
        if(callEngine != null)
            callEngine.setLocalAudioMute(speakerMute) ;
    }

    /**
     * True when the calling thread is not the CallModuleThread looper thread, that is, not the
     * thread handling bus messages.
     */
    public boolean isOffMainThread() {
        return Thread.currentThread() != handler.getLooper().getThread();
    }

    public void startConferenceFeatures() {
        this.callEngine.startConferenceFeatures();
    }

    public void stopCallRecording() {
        if(callEngine != null)
            callEngine.stopCallRecording();
    }

    public void mute(){
        this.callEngine.mute();
    }

    public void unmute(){
        if(callEngine != null)
            callEngine.unmute();
    }

    public String getSignalingVersion() {
        return callEngine.getSignalingVersion();
    }

    /**
     * Queries the signaling version from the engine and stores it in the config source; nothing
     * happens while the engine is null.
     */
    public void reportSignalingVersion() {
        if (callEngine != null) {
            String sigVersion = callEngine.querySignalingVersion() ;
            L.i("CallModule", "sig version: " + sigVersion);
            provisionSource.setSigVersion(sigVersion);
        }
    }
}
