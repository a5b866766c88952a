/*
 * Callback with one method, which shows the conference screen for the given call index.
 */
package com.valvirex.sdk.listener;

/**
 * Told by CallModule when the conference screen for a call should be shown.
 */
public interface ConferenceListener {

    void showConferenceActivity(int callIndex);
}
