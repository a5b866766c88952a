// Stand-in for the native call engine's network limit callback (see the class comment).
package vulture.module.call;

/**
 * Stand-in for the call engine's network limit callback (the engine is a native library that is
 * not rebuilt here). The engine asks for the bandwidth limit of the network it dials on.
 */
public interface NetworkLimitHandler {

    void onNetworkLimit(boolean isWifi);
}
