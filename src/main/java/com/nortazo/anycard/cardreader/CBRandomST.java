/*
 * Static facade that forwards each call to a single CBRandom created when the class loads, so
 * callers need no instance.
 */
package com.nortazo.anycard.cardreader;

public class CBRandomST {
    private static CBRandom mR = new CBRandom();

    public static int genInt() {
        return mR.GenInt();
    }

    public static int genInt(int max) {
        return mR.GenInt(max);
    }

    public static int genInt(int l, int r) {
        return mR.GenInt(l, r);
    }

    public static long genLong() {
        return mR.GenLong();
    }

    public static long genLong(long max) {
        return mR.GenLong(max);
    }

    public static long genLong(long l, long r) {
        return mR.GenLong(l, r);
    }

    public static float genFloat() {
        return mR.GenFloat();
    }

    /**
     * Takes a long bound, which widens to float when passed to GenFloat(float).
     */
    public static float genFloat(long max) {
        return mR.GenFloat(max);    }

    public static float genFloat(float l, float r) {
        return mR.GenFloat(l, r);
    }
}
