/*
 * Immutable bus message that can only be built through the obtain factories, because the
 * constructor is private. Each obtain allocates a new instance and has no pool to recycle into.
 * Any argument not given is 0 and obj is null; for example obtain(3000, data) gives what 3000,
 * arg1 0, arg2 0 and obj data.
 */
package com.valvirex.rxbus;

/**
 * A bus message: a code (what), two int arguments and an object payload, like android.os.Message
 * but not tied to a Handler.
 */
public class Message2 {

    private final int what;
    private final int arg1;
    private final int arg2;
    /**
     * Any object; the receiver must know from what which type to cast it to.
     */
    private final Object obj;

    private Message2(int what, int arg1, int arg2, Object obj) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.obj = obj;
    }

    public static Message2 obtain(int what) {
        return new Message2(what, 0, 0, null);
    }

    public static Message2 obtain(int what, Object obj) {
        return new Message2(what, 0, 0, obj);
    }

    public static Message2 obtain(int what, int arg1, Object obj) {
        return new Message2(what, arg1, 0, obj);
    }

    public static Message2 obtain(int what, int arg1, int arg2, Object obj) {
        return new Message2(what, arg1, arg2, obj);
    }

    public int getWhat() {
        return what;
    }

    public int getArg1() {
        return arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public Object getObj() {
        return obj;
    }

    @Override
    public String toString() {
        return "Message2{what=" + what + ", arg1=" + arg1 + ", arg2=" + arg2 + ", obj=" + obj + "}";
    }
}
