/*
 * Immutable holder of the caller's number, which toString prints for logs.
 */
package com.valvirex.module.call.data;

/**
 * What the engine knows about an incoming call: the number of the caller.
 */
public class CallInfo {

    /**
     * Set once by the constructor and never checked, so a null number passes through.
     */
    private final String callerNumber;

    public CallInfo(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    @Override
    public String toString() {
        return "CallInfo{callerNumber=" + callerNumber + "}";
    }
}
