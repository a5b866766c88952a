package android.util;

/**
 * The network state that NetworkMonitor posts (bus message 1000): whether a network is
 * available, and its type (ConnectivityManager.TYPE_*). Two states are equal when both match.
 */
public class a_2 {

    private final boolean available;
    private final int type;

    public a_2(boolean available, int type) {
        this.available = available;
        this.type = type;
    }

    /**
     * Whether a network is available.
     */
    public boolean a() {
        return available;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof a_2)) {
            return false;
        }
        a_2 other = (a_2) o;
        return available == other.available && type == other.type;
    }

    @Override
    public int hashCode() {
        return (available ? 1 : 0) * 31 + type;
    }

    @Override
    public String toString() {
        return "NetworkState{available=" + available + ", type=" + type + "}";
    }
}
