/*
 * Wraps a WsClient for the whiteboard connection and tracks its state in the connected, connecting
 * and stopped flags. It turns WsClient callbacks into numbered messages on a shared
 * ThreadedHandler, whose owner then calls back into markConnected, sendPing, checkPongTimeout,
 * handleDisconnected and reconnect. The codes are 1 ping, 2 pong timeout, 3 disconnected, 4
 * reconnect, 5 connected and 6 text received. The first ping goes out 10 s after connecting and
 * then every 30 s, and a missed pong leads to retries with backoff until disconnect() sets
 * stopped.
 */
package com.valvirex.sdk.module.whiteboard;

import android.log.L;
import android.os.Message;
import android.util.ThreadedHandler;

import com.valvirex.ws.WsClient;
import com.valvirex.ws.WsConnection;
import com.valvirex.ws.WsListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

public class WebSocketClient implements WsConnection, WsListener {
    private static final String logTag = "WebSocketClient";

    /**
     * Attempts cycle through 1 to 4 (see handleDisconnected), giving 2, 5, 10 and 20 seconds;
     * attempt 3 falls to the default of 10. For example, attempt 4 returns 20 * 1000 = 20000 ms.
     */
    private long getRetryDelay(int attempt) {
        int seconds;
        switch (attempt) {
            case 1:
                seconds = 2;
                break;
            case 2:
                seconds = 5;
                break;
            case 4:
                seconds = 20;
                break;
            default:
                seconds = 10;
                break;
        }
        return seconds * 1000;
    }


    private URI uri;
    private WsClient wsClient;
    private AtomicBoolean connected = new AtomicBoolean(false);
    private AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Starts true, so reconnect does nothing until connect has been called once; disconnect sets
     * it back to true.
     */
    private AtomicBoolean stopped = new AtomicBoolean(true);
    private ThreadedHandler handler;
    /**
     * Set on each ping and cleared only by a pong that arrives in time; checkPongTimeout reads it
     * 25 s after the ping.
     */
    private boolean awaitingPong = true;
    /**
     * Counts reconnect attempts since the last successful connect; markConnected resets it.
     */
    private int retryCount = 0;
    private long lastPingTime = 0;

    /**
     * A raw socket handed in through setSocket. Only sendBytes and closeSocket use it, while
     * sendText goes through wsClient.
     */
    private Socket socket = null;

    public WebSocketClient(ThreadedHandler handler) {
        this.handler = handler;
        this.wsClient = new WsClient();
        wsClient.setListener(this);
    }

    @Override
    public void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
            socket = null;
        }
    }

    public void sendText(String text) {
        L.i(logTag, "sendText " + text);
        // A newline is appended to every text frame sent.
        wsClient.send(text + "\n");
    }

    @Override
    public void setSocket(Socket s) {
        this.socket = s;
    }

    @Override
    public void sendBytes(byte[] data) {
        if (socket != null) {
            OutputStream output;
            try {
                output = socket.getOutputStream();
                output.write(data);
                output.flush();
            } catch (IOException e) {
                L.e(logTag, "write message failed!", e);
            }
        }
    }

    public boolean connect(URI uri) {
        // uriChanged is false for a null uri or for the uri already held.
        boolean uriChanged = uri != null && !uri.equals(this.uri);
        boolean isConnectedOrConnecting = isConnected() || connecting.get();
        // Cleared even when the request is then ignored, so later disconnect events lead to
        // retries.
        this.stopped.set(false);

        if (uriChanged) {
            this.uri = uri;
        }

        // A new uri forces a fresh connect even while connected or connecting. The same uri while
        // active, or a null uri, is ignored and returns false, and openShareUrl takes that as the
        // cue to send over the existing connection.
        if (uri != null && (!isConnectedOrConnecting || uriChanged)) {
            this.connecting.set(true);
            this.wsClient.connect(this, uri, null);
            L.i(logTag, "trying to connect to websocket." + uri);
            return true;
        } else {
            L.i(logTag, "ignore this connect request , " + "isWSActive:" + this.connected.get() + ", isConnecting:" + this.connecting.get() + ", uri : " + uri);
            return false;
        }
    }

    public boolean isConnected() {
        return this.connected.get();
    }

    public void reconnect() {
        // Runs on message 4 and does nothing after disconnect(), because stopped is then true.
        if (this.uri != null && !this.stopped.get()) {
            connect(this.uri);
        }
    }

    public void disconnect() {
        // stopped is set first so that a disconnect event raised by the close is treated as final
        // by handleDisconnected rather than scheduling a retry; any pending reconnect (message 4)
        // is dropped.
        this.stopped.set(true);
        this.handler.removeMessages(4);
        this.connected.set(false);
        this.connecting.set(false);
        if (wsClient != null) {
            wsClient.close();
        }

    }

    @Override
    public void onConnect(InetAddress address) {
        // Connection state is not changed here; markConnected does that on the handler thread when
        // message 5 is handled.
        Message message = Message.obtain();
        message.what = 5;
        this.handler.sendMessage(message);
    }

    @Override
    public void onDisconnect(int code, String reason) {
        Message message = Message.obtain();
        message.what = 3;
        this.handler.sendMessage(message);
    }

    @Override
    public void onError(int code, String error) {
    }

    @Override
    public void onMessage(int type, String content) {
    }

    @Override
    public void onMessage(int type, byte[] content) {
    }

    @Override
    public void onPong() {
        // A pong that comes more than 25 s after the last ping is ignored, which matches the delay
        // of the message-2 timeout check.
        if (System.currentTimeMillis() - lastPingTime > 25000L) {
            return;
        }
        this.awaitingPong = false;
        L.i(logTag, "received Pong!");
    }

    @Override
    public void onText(String text) {
        // Null or empty frames are dropped without posting message 6.
        if (text == null || text.isEmpty()) {
            return;
        }
        L.i(logTag, "WhiteBoard--> recv text " + text);

        final Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = text;
        handler.sendMessage(msg);
    }

    public void markConnected() {
        // Resets retries, cancels any pending reconnect and starts keep-alive with a first ping
        // after 10 s.
        retryCount = 0;
        handler.removeMessages(4);
        connected.set(true);
        connecting.set(false);
        Message keepAliveMessage = Message.obtain();
        keepAliveMessage.what = 1;
        handler.removeMessages(1);
        handler.sendMessageDelayed(keepAliveMessage, 10000L);
    }

    public void sendPing() {
        // No ping is sent while disconnected, and the chain of message 1 then stops until
        // markConnected starts it again.
        if (connected.get()) {
            lastPingTime = System.currentTimeMillis();
            awaitingPong = true;
            wsClient.ping();
            //check if we have received a Pong
            handler.removeMessages(2);
            Message timeoutMessage = Message.obtain();
            timeoutMessage.what = 2;
            handler.sendMessageDelayed(timeoutMessage, 25000L);

            Message keepAliveMessage = Message.obtain();
            keepAliveMessage.what = 1;
            handler.removeMessages(1);
            handler.sendMessageDelayed(keepAliveMessage, 30000L);
        }
    }

    public void checkPongTimeout() {
        // The posted message 3 goes through handleDisconnected, which schedules a reconnect with
        // backoff.
        if (awaitingPong && connected.get()) {
            if (handler != null) {
                Message disconnectMessage = Message.obtain();
                disconnectMessage.what = 3;
                disconnectMessage.obj = "websocket keep-alive timeout";
                handler.sendMessage(disconnectMessage);
            }
        }
    }

    public void handleDisconnected() {
        // After disconnect(), no retry is scheduled; only the flags are cleared.
        if (stopped.get()) {
            L.i(logTag, "disconnect succeed");
            handler.removeMessages(4);
            connected.set(false);
            connecting.set(false);
            return;
        }
        if (isConnected() || connecting.get()) {
            L.i(logTag, "WEB_SOCKET_DISCONNECTED received!");
            connected.set(false);
            connecting.set(false);
            // Taking the modulo and then incrementing keeps retryCount in 1 to 4: 0 becomes 1, and
            // 4 becomes 1, so after four failures the delays start again at 2 s.
            retryCount %= 4;
            retryCount++;
            long delay = getRetryDelay(retryCount);
            L.i(logTag, "delay " + delay + "s to retry connect websocket");
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, delay);
        } else {
            // A repeated disconnect event while already down schedules nothing, so at most one
            // retry is pending.
            L.i(logTag, "DISCONNECTED is received when I am in DISCONNECTED");
        }
    }


}
