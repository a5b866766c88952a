/*
 * Builds a DefaultHttpClient whose params carry the timeouts and the User-Agent, then forwards
 * each request to it unchanged, so every call through one NetClient shares those settings.
 */
package com.zaldafen.mppclient.behavior.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 网络客户端, made like AndroidHttpClient with newInstance(userAgent, context) and used through
 * execute. It sends over a DefaultHttpClient with a 60 s connect and read timeout.
 */
public class NetClient {

    /**
     * In milliseconds: 60 * 1000 = 60000, used for both timeouts.
     */
    private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    private final DefaultHttpClient delegate;

    private NetClient(DefaultHttpClient delegate) {
        this.delegate = delegate;
    }

    /**
     * @param userAgent the User-Agent header sent with every request
     * @param context   the android context (not needed by this client)
     */
    public static NetClient newInstance(String userAgent, Context context) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // Limits how long opening a connection may take.
        HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
        // Limits each wait for incoming data, not the whole transfer.
        HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpProtocolParams.setUserAgent(params, userAgent);
        return new NetClient(client);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // Timeouts and connection failures surface as IOException; the caller must consume the
        // response entity to free the connection.
        return delegate.execute(request);
    }
}
