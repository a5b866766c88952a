/*
 * Holder for LayoutStatus, an enum of four named call layout states.
 */
package com.rallefen.videopetition;

public class CallState {
    public static enum LayoutStatus {
        LOCAL,
        P2P_NO_HARD,
        SVC_OR_HARD,
        OBSERVER
    }


}
