/*
 * The two methods convert both ways, so i2b(b2i(b)) always gives back b.
 */
package com.valvirex.util;

/**
 * Booleans carried in int message arguments: true is 1, and any non-zero value reads as true.
 */
public class Booleans {

    public static int b2i(boolean b) {
        return b ? 1 : 0;
    }

    public static boolean i2b(int i) {
        return i != 0;
    }
}
