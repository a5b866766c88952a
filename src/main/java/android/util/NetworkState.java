/*
 * Immutable value object, so a state can be posted and compared, for example against the
 * previously posted one, without being changed afterwards.
 */
package android.util;

/**
 * The network state that NetworkMonitor posts (bus message 1000): whether a network is
 * available, and its type (ConnectivityManager.TYPE_*). Two states are equal when both match.
 */
public class NetworkState {

    private final boolean available;
    private final int type;

    public NetworkState(boolean available, int type) {
        this.available = available;
        this.type = type;
    }

    /**
     * Whether a network is available.
     */
    public boolean isAvailable() {
        return available;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NetworkState)) {
            return false;
        }
        NetworkState other = (NetworkState) o;
        // Any other type, and null, are never equal.
        return available == other.available && type == other.type;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal states hash alike; for example, available
        // with type 1 gives 1*31+1 = 32, and unavailable with type 1 gives 0*31+1 = 1.
        return (available ? 1 : 0) * 31 + type;
    }

    @Override
    public String toString() {
        return "NetworkState{available=" + available + ", type=" + type + "}";
    }
}
