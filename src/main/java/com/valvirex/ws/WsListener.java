/*
 * Callbacks of a websocket connection: connect with the peer address, disconnect and error with a
 * code and text, data frames as text or bytes, and pongs.
 */
package com.valvirex.ws;

import java.net.InetAddress;

/**
 * Events of a WsClient connection. They arrive on the client's own read thread.
 */
public interface WsListener {

    void onConnect(InetAddress address);

    void onDisconnect(int code, String reason);

    void onError(int code, String error);

    /**
     * Every data frame, with its opcode as type: 1 for text, 2 for binary.
     */
    void onMessage(int type, String content);

    void onMessage(int type, byte[] content);

    void onPong();

    /**
     * A text frame, after onMessage(1, text).
     */
    void onText(String text);
}
