package android.util;

import android.net.NetworkInfo;

/**
 * Turns the active NetworkInfo into the network state posted on the bus.
 */
public class b {

    public static a_2 a(NetworkInfo info) {
        return new a_2(info.isConnected(), info.getType());
    }
}
