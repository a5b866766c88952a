package com.zaldafen.mppclient.behavior.http;

import android.content.Context;
import android.util.Log;

import java.util.WeakHashMap;

/**
 * Client holder
 */
public class HttpClientHolder {

    private static HttpClientHolder instance = null;

    private static String TAG = "mppclient";

    /**
     * An weak hashmap for caching the client
     */
    private WeakHashMap<String, NetClient> clientCache;

    private HttpClientHolder() {
        synchronized (this) {
            clientCache = new WeakHashMap<String, NetClient>(1);
        }
    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }

    /**
     * Returns the cached client, creating it on first use.
     *
     * @param context the android context
     * @return the client, or null if it could not be created
     */
    public NetClient getClient(Context context) {
        // The key is the static TAG string, which stays strongly reachable, so the weak map keeps
        // this entry.
        NetClient client = clientCache.get(TAG);
        if (client != null) {
            return client;
        }

        try {
            // On failure nothing is cached, so the next call tries again. Callers must handle
            // null.
            client = NetClient.newInstance("", context);
            clientCache.put(TAG, client);
            return client;
        } catch (Exception e) {
            Log.e("AndroidHttpClient", "error");
            return null;
        }
    }
}
