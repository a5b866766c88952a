/*
 * Drives whiteboard sharing. handleShareMessage parses share-status JSON on an io thread, connects
 * or disconnects the WebSocketClient, and posts 15002 (started) or 15003 (stopped or failed) on
 * the RxBus. Socket events and outgoing texts all pass through one background ThreadedHandler, and
 * WhiteBoardHandlerCallback dispatches them by code. Incoming type-1 texts are batched and posted
 * as 15005, and other texts are posted one by one as 15001. openPending links the two paths:
 * message 3048 sets it while unconnected, and message 5 or a repeated openShareUrl consumes it by
 * sending the open message.
 */
package com.valvirex.sdk.module.whiteboard;

import android.annotation.SuppressLint;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.ThreadedHandler;

import com.valvirex.rxbus.Message2;
import com.valvirex.rxbus.RxBus;
import com.valvirex.sdk.model.BaseMessage;
import com.valvirex.sdk.model.PageListMessage;
import com.valvirex.sdk.model.ResourceShareStartData;
import com.valvirex.sdk.model.WhiteBoardOpMessage;
import com.valvirex.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteBoardShareController {
    /**
     * Written from the io thread in openShareUrl and from the handler thread, which is why it is
     * volatile.
     */
    private volatile boolean openPending = false;
    private ThreadedHandler handler;
    private WebSocketClient socketClient;
    private RxBus messageSink;
    /**
     * Type-1 texts collected on the handler thread until flushed; the list is replaced, not
     * cleared, after each flush.
     */
    private ArrayList<String> pendingTexts;

    public WhiteBoardShareController(RxBus rxBus) {
        this.messageSink = rxBus;
        // A background-priority thread; every numbered message, including socket events posted by
        // WebSocketClient, is handled on it by WhiteBoardHandlerCallback.
        this.handler = ThreadedHandler.create("white board handler thread", Process.THREAD_PRIORITY_BACKGROUND,
                new WhiteBoardHandlerCallback());
        this.socketClient = new WebSocketClient(handler);
        this.pendingTexts = new ArrayList<>();
    }

    public void dispatchText(String text) {
        Message message = Message.obtain();
        // Message 101 makes the handler thread do the send, so callers on any thread avoid writing
        // to the socket themselves.
        message.what = 101;
        message.obj = text;
        if (handler != null) {
            handler.sendMessage(message);
        } else {
            L.i("ShareModule", "destroy has been called, handler is null");
        }
    }

    @SuppressLint("CheckResult")
    public void handleShareMessage(String userId, String shareMessage) {

        // Parsing and connecting run on the io scheduler and the result is handled on the main
        // thread. An empty map ends the chain without calling either consumer, while a thrown
        // parse exception reaches the error consumer.
        Observable.just(shareMessage)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(s -> parseMap(s))
                .filter(WhiteBoardShareController::isNotEmpty)
                .flatMap(map -> {
                    return handleWhiteboardData(userId, map);
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResourceShareStartData>() {
                    @Override
                    public void accept(ResourceShareStartData shareStartData) {

                        // Any action other than "start" takes the else branch and is reported as
                        // stopped.
                        if (shareStartData != null && !TextUtils.isEmpty(shareStartData.getAction())
                                && "start".equals(shareStartData.getAction())) {
                            // whiteboard share started
                            messageSink.post(Message2.obtain(15002));
                            // openShareUrl has already run inside handleWhiteboardData, so message
                            // 3048 comes after the connect request: it opens the whiteboard at once
                            // when the socket is connected, else sets openPending for connect
                            // message 5.
                            requestOpen();
                        } else {
                            // whiteboard share stopped
                            messageSink.post(Message2.obtain(15003));
                            socketClient.disconnect();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Failed statuses and parse errors end here and are only logged.
                        L.i("WhiteBoard get Error: " + throwable.getMessage());

                    }
                });

    }

    /**
     * Drops a null or empty map so a blank message ends the chain quietly.
     */
    private static boolean isNotEmpty(Map map) throws Exception {
        return map != null && !map.isEmpty();
    }

    private Map<String, String> parseMap(String message) throws Exception {
        Map<String, String> whiteboardMap = JsonUtil.toObject(message,
                new TypeToken<Map<String, String>>() {
                }.getType());
        return whiteboardMap;
    }

    private ObservableSource<ResourceShareStartData> handleWhiteboardData(String userId, Map<String, String> whiteboardMap) throws Exception {
        // Values are read as strings; whiteboardData is itself a JSON string that is parsed again
        // below.
        String callIndex = whiteboardMap.get("callIndex");
        String whiteboardData = whiteboardMap.get("whiteboardData");
        String whiteboardReason = whiteboardMap.get("whiteboardReason");
        L.i("WhiteBoard-- [callIndex]: " + callIndex + "[whiteboardData]: " + whiteboardData
                + "[reason]: " + whiteboardReason);
        // Each message has its own currentShare, so shares handled at once on the io scheduler
        // do not overwrite each other's.
        ResourceShareStartData currentShare = JsonUtil.toObject(whiteboardData, ResourceShareStartData.class);
        // Any reason other than STATUS_OK (case ignored) tears down the socket, posts 15003 and
        // ends the chain with an error, so the success consumer never runs.
        if (!"STATUS_OK".equalsIgnoreCase(whiteboardReason)) {
            socketClient.disconnect();
            messageSink.post(Message2.obtain(15003));
            return Observable.error(new Exception());
        }

        // An action that is neither "start" nor "stop" leaves the socket as it is.
        if ("start".equals(currentShare.getAction())) {
            openShareUrl(userId, currentShare);
        } else if ("stop".equals(currentShare.getAction())) {
            socketClient.disconnect();
        }

        return Observable.just(currentShare);
    }

    private void requestOpen() {
        Message message = Message.obtain();
        message.what = 3048;
        if (handler != null) {
            handler.sendMessage(message);
        } else {
            L.i("ShareModule", "destroy has been called, handler is null");
        }
    }

    private void openShareUrl(String userId, ResourceShareStartData content) {
        // With no url nothing connects, yet the subscriber still posts 15002 and 3048, which then
        // only sets openPending.
        if (content.getUrl() == null || content.getUrl().isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // The share url must already carry a query, since uid is added with '&'; a url ending in
        // "?room=7" with userId "42" ends in "?room=7&uid=42".
        builder.append(content.getUrl()).append("&uid=").append(userId);
        try {
            URI uri = new URI(builder.toString());
            if (!socketClient.connect(uri)) { // request ignored: already connected or connecting, send now
                // openPending set by an earlier 3048 is consumed here. Otherwise the type-6
                // message is sent, as on a fresh connect; when connect did start an attempt,
                // sending waits for message 5.
                if (openPending) {
                    openPending = false;
                    openWhiteBoard();
                } else {
                    sendDefaultMessage();
                }
            }
        } catch (URISyntaxException e) {
            L.w("fail to construct uri for " + builder.toString());
        }
    }

    /**
     * Called from the io thread through openShareUrl; the handler thread uses the matching method
     * in WhiteBoardHandlerCallback.
     */
    private void sendDefaultMessage() {
        BaseMessage defaultMessage = new BaseMessage(6);
        socketClient.sendText(JsonUtil.toJson(defaultMessage));
    }

    private void openWhiteBoard() {
        L.i("ShareModule", "openWhiteBoard() called");
        // The JSONObject is filled by hand: url is written as an explicit JSON null when absent,
        // and media and prop are added only when url is set.
        final WhiteBoardOpMessage message = new WhiteBoardOpMessage(
                "wb/0", 1, "1280x720");
        final JSONObject json = new JSONObject();
        try {
            json.put("type", message.getType());
            if (message.getUrl() == null) {
                json.put("url", JSONObject.NULL);
            } else {
                json.put("url", message.getUrl());
            }
            if (message.getUrl() != null) {
                json.put("media", message.getMedia());
                json.put("prop", message.getProp());
            }
            socketClient.sendText(json.toString());
        } catch (JSONException e) {
            socketClient.sendText(null);
        }

    }

    /**
     * Runs only on the handler thread, so pendingTexts is touched by one thread and needs no
     * locking.
     */
    public class WhiteBoardHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1: // keep-alive ping
                    pingSocket();
                    break;
                case 2: // keep-alive timeout
                    onKeepAliveTimeout();
                    break;
                case 3: // websocket disconnected
                    handleDisconnect(message);
                    break;
                case 4: // reconnect
                    reconnect();
                    break;
                case 5: // websocket connected
                    onSocketConnected();
                    break;
                case 6: // text received
                    handleTextArrival(message);
                    break;
                case 101: // send text
                    sendText(message);
                    break;
                case 102: // flush pending texts
                    flushPendingTexts();
                    break;
                case 3048: // open whiteboard once connected
                    // 3048 is posted after openShareUrl's connect request, so if the socket is
                    // still connecting the open is left to message 5.
                    if (socketClient.isConnected()) {
                        openWhiteBoard();
                    } else {
                        openPending = true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        private void pingSocket() {
            socketClient.sendPing();
        }

        private void handleDisconnect(Message message) {
            socketClient.handleDisconnected();
        }

        private void queuePendingText(String text) {
            // Each arrival cancels the pending flush and schedules a new one 200 ms out, so a
            // burst is posted as one list 200 ms after its last text. When the list reaches 513
            // texts it is flushed at once instead.
            handler.removeMessages(102);
            pendingTexts.add(text);
            if (pendingTexts.size() > 512) {
                flushPendingTexts();
            } else {
                handler.sendEmptyMessageDelayed(102, 200);
            }
        }

        private void onKeepAliveTimeout() {
            socketClient.checkPongTimeout();
        }

        private void sendText(Message message) {
            socketClient.sendText((String) message.obj);
        }

        private void reconnect() {
            socketClient.reconnect();
        }

        private void handleTextArrival(Message message) {
            L.i("WhiteBoard handle text arrival-->: " + message.obj.toString());

            String text = (String) message.obj;
            try {
                // A null parse result is ignored, and any exception, from parsing or casting, is
                // only logged.
                BaseMessage baseMessage = JsonUtil.toObject(text, BaseMessage.class);
                if (baseMessage == null) {
                    return;
                }
                // Type 1 is batched and is not posted as 15001.
                if (1 == baseMessage.getType()) {
                    queuePendingText(text);
                } else {
                    switch (baseMessage.getType()) {
                        case 0:
                            WhiteBoardOpMessage opMessage = JsonUtil.toObject(text,
                                    WhiteBoardOpMessage.class);
                            // An op message with a url requests all lines (type 3), and the
                            // page-list check below may send the same request again.
                            if (opMessage.getUrl() != null) {
                                getAllLines();
                            }
                            // falls through: the page list is checked as well
                        case 7:
                            PageListMessage pageListMessage = JsonUtil.toObject(text, PageListMessage.class);

                            // Lines are requested only when the current index c points into p:
                            // with three pages, a c of 0 to 2 qualifies and 3 or -1 does not.
                            if (pageListMessage.getP() != null && !pageListMessage.getP().isEmpty()
                                    && pageListMessage.getC() >= 0
                                    && pageListMessage.getC() < pageListMessage.getP().size()) {
                                getAllLines();
                            }
                            break;

                        default:
                            break;
                    }
                    // Every parsed message except type 1 is posted with its raw text, whatever its
                    // type.
                    messageSink.post(Message2.obtain(15001, text));
                }
            } catch (Exception ex) {
                L.i(("handle whiteboard data on Exception"));
            }
        }

        private void onSocketConnected() {
            // markConnected runs first so that connected is true and keep-alive has started before
            // anything is sent.
            socketClient.markConnected();
            if (openPending) {
                L.i("ShareModule", "open white board");
                openWhiteBoard();
            } else {
                sendDefaultMessage();
            }
            // Reset in both branches so a later connect does not reopen the whiteboard.
            openPending = false;
        }

        private void flushPendingTexts() {
            // The list object goes to the bus and a new one takes its place, so later arrivals do
            // not change what was posted.
            messageSink.post(Message2.obtain(15005, pendingTexts));
            pendingTexts = new ArrayList<>();
        }


        /**
         * Builds the same open message as the outer openWhiteBoard; inside this callback it is the
         * one called, so these sends happen on the handler thread.
         */
        private void openWhiteBoard() {
            L.i("ShareModule", "openWhiteBoard() called");
            final WhiteBoardOpMessage message = new WhiteBoardOpMessage(
                    "wb/0", 1, "1280x720");
            final JSONObject json = new JSONObject();
            try {
                json.put("type", message.getType());
                if (message.getUrl() == null) {
                    json.put("url", JSONObject.NULL);
                } else {
                    json.put("url", message.getUrl());
                }
                if (message.getUrl() != null) {
                    json.put("media", message.getMedia());
                    json.put("prop", message.getProp());
                }
                socketClient.sendText(json.toString());
            } catch (JSONException e) {
                socketClient.sendText(null);
            }

        }

        private void sendDefaultMessage() {
            BaseMessage defaultMessage = new BaseMessage(6);
            socketClient.sendText(JsonUtil.toJson(defaultMessage));
        }

        private void getAllLines() {
            L.i("ShareModule", "getAllLines() called");
            // Type 3 is the request for all lines.
            BaseMessage baseMessage = new BaseMessage(3);
            L.i("whiteboard wang get All line: " + JsonUtil.toJson(baseMessage));
            socketClient.sendText(JsonUtil.toJson(baseMessage));
        }
    }
}
