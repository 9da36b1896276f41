/*
 * Declares random int, long and float generation, with one-argument forms taking an upper bound
 * and two-argument forms taking two limits.
 */
package com.nortazo.anycard.cardreader;

public interface CBRandomInterface {
    public int      GenInt();
    public int      GenInt(int max);
    public int      GenInt(int l, int r);

    public long     GenLong();
    public long     GenLong(long max);
    public long     GenLong(long l, long r);

    public float    GenFloat();
    public float    GenFloat(float max);
    public float    GenFloat(float l, float r);
}
