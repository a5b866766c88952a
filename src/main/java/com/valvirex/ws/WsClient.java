/*
 * Wraps a Java-WebSocket client so that reconnecting never mixes the events of old and new
 * sockets. connect swaps in a fresh SocketClient, and every callback first checks that it is still
 * the current socket before it touches the shared listener and WsConnection. send and ping read
 * the volatile field once into a local, so a concurrent connect cannot change the socket between
 * the open check and the call.
 */
package com.valvirex.ws;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Websocket client over Java-WebSocket. Each connect opens a new socket and closes the previous
 * one; only the current socket's events reach the listener and the connection. Keep-alive is left
 * to the caller (ping), so the library's own lost-connection check is off.
 */
public class WsClient {

    /**
     * Type codes passed with onMessage so that one handler can tell text from binary payloads.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_BINARY = 2;

    private WsListener listener;
    private WsConnection connection;
    /**
     * Volatile because callbacks run on the library's threads and compare against this field while
     * connect replaces it.
     */
    private volatile SocketClient socket;

    public void setListener(WsListener listener) {
        this.listener = listener;
    }

    /**
     * Starts connecting and returns at once; onConnect or onDisconnect tells the outcome.
     *
     * @param headers extra HTTP headers of the handshake, or null
     */
    public synchronized void connect(WsConnection connection, URI uri, Map<String, String> headers) {
        SocketClient previous = socket;
        this.connection = connection;
        // The new socket is installed before the old one is closed, so the old socket's onClose
        // sees isCurrent false and cannot report a disconnect after the new connect has started.
        socket = new SocketClient(uri, headers);
        if (previous != null) {
            previous.close();
        }
        // A timeout of 0 turns off the library's lost-connection timer, so a silent server is
        // noticed only through the caller's ping and pong.
        socket.setConnectionLostTimeout(0);
        socket.connect();
    }

    /**
     * Dropped when the socket is not open.
     */
    public void send(String text) {
        SocketClient current = socket;
        // A closed or not yet open socket drops the text silently, and nothing is queued for
        // later.
        if (current != null && current.isOpen()) {
            current.send(text);
        }
    }

    public void ping() {
        SocketClient current = socket;
        if (current != null && current.isOpen()) {
            current.sendPing();
        }
    }

    public void close() {
        SocketClient current = socket;
        if (current != null) {
            current.close();
        }
    }

    private class SocketClient extends org.java_websocket.client.WebSocketClient {

        SocketClient(URI uri, Map<String, String> headers) {
            super(uri, headers);
        }

        private boolean isCurrent() {
            return socket == this;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // An open event from a stale socket is ignored, so it never replaces the connection's
            // socket.
            if (!isCurrent()) {
                return;
            }
            if (connection != null) {
                connection.setSocket(getSocket());
            }
            if (listener != null) {
                listener.onConnect(getSocket().getInetAddress());
            }
        }

        @Override
        public void onMessage(String message) {
            if (isCurrent() && listener != null) {
                listener.onMessage(TYPE_TEXT, message);
                listener.onText(message);
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            if (isCurrent() && listener != null) {
                // Copies the unread bytes into a fresh array, so the listener does not depend on
                // the library's buffer.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(TYPE_BINARY, data);
            }
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
            if (isCurrent() && listener != null) {
                listener.onPong();
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (!isCurrent()) {
                return;
            }
            // Only the current socket clears the connection, so closing a replaced socket leaves
            // the new one in place.
            if (connection != null) {
                connection.closeSocket();
            }
            if (listener != null) {
                listener.onDisconnect(code, reason);
            }
        }

        /**
         * Errors carry the close code of an abnormal closure (1006).
         */
        @Override
        public void onError(Exception ex) {
            if (isCurrent() && listener != null) {
                listener.onError(CloseFrame.ABNORMAL_CLOSE, String.valueOf(ex.getMessage()));
            }
        }
    }
}
