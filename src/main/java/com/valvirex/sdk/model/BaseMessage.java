/*
 * Base of the typed whiteboard messages. The type is fixed once by the constructor and has no
 * setter, so each subclass passes its own code to super.
 */
package com.valvirex.sdk.model;

/**
 * A whiteboard socket message, as JSON {"type": n}. The type tells what the rest holds: 0 opens a
 * page (WhiteBoardOpMessage), 1 carries lines, 3 asks for all lines, 6 is the default message
 * sent on connect, 7 lists the pages (PageListMessage).
 */
public class BaseMessage {

    private int type;

    public BaseMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
