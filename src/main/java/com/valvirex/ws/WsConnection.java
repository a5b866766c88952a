/*
 * Lets the socket be handed in and released, and raw bytes be sent over it.
 */
package com.valvirex.ws;

import java.net.Socket;

/**
 * The connection side of a websocket user: WsClient hands it the socket once the handshake is
 * done and tells it to let go of the socket when the connection closes.
 */
public interface WsConnection {

    void closeSocket();

    void setSocket(Socket s);

    void sendBytes(byte[] data);
}
