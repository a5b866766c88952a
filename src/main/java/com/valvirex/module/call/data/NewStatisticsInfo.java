/*
 * Immutable pair of counters with no getters, so its values show only through toString, for
 * example in a log line.
 */
package com.valvirex.module.call.data;

/**
 * A snapshot of the engine's call statistics.
 */
public class NewStatisticsInfo {

    private final int activeCalls;
    private final int callRate;

    public NewStatisticsInfo(int activeCalls, int callRate) {
        this.activeCalls = activeCalls;
        this.callRate = callRate;
    }

    @Override
    public String toString() {
        return "NewStatisticsInfo{activeCalls=" + activeCalls + ", callRate=" + callRate + "}";
    }
}
