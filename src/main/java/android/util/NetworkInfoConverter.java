/*
 * Copies the connected flag and the network type of a NetworkInfo into a new NetworkState; a null
 * info throws NullPointerException.
 */
package android.util;

import android.net.NetworkInfo;

/**
 * Turns the active NetworkInfo into the network state posted on the bus.
 */
public class NetworkInfoConverter {

    public static NetworkState toNetworkState(NetworkInfo info) {
        return new NetworkState(info.isConnected(), info.getType());
    }
}
