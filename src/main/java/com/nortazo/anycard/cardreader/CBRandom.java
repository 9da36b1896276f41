/*
 * Generates pseudo-random ints, longs and floats, either unbounded, below a bound, or between two
 * limits, all from one Random that every instance shares.
 */
package com.nortazo.anycard.cardreader;

import java.util.Random;

public class CBRandom implements CBRandomInterface {
    private static Random mR = new Random();

    /**
     * Each construction reseeds the shared generator with the current time in milliseconds, which
     * affects every instance.
     */
    CBRandom() {
        mR.setSeed(System.currentTimeMillis());
    }

    public int GenInt() {
        return mR.nextInt();
    }

    public int GenInt(int max) {
        return mR.nextInt(max);
    }

    /**
     * Returns a value in the half-open range from the smaller limit up to the larger one,
     * whichever order the limits come in. For example, (3, 7) and (7, 3) both compute 3 +
     * nextInt(4), giving 3 to 6, and equal limits return that limit.
     */
    public int GenInt(int l, int r) {
        if (l != r) {
            if (l < r) {
                l += mR.nextInt(r - l);
            } else {
                l = mR.nextInt(l - r) + r;
            }
        }

        return l;
    }

    public long GenLong() {
        return mR.nextLong();
    }

    /**
     * Takes the magnitude of a random long and reduces it modulo max, so max 10 yields 0 to 9; a
     * max of 0 throws ArithmeticException.
     */
    public long GenLong(long max) {
        long ret = mR.nextLong();
        if (0 > ret) {
            ret = -ret;
        }

        return ret % max;
    }

    public long GenLong(long l, long r) {
        if (l != r) {
            long ret = mR.nextLong();
            if (0 > ret) {
                ret = -ret;
            }

            if (l < r) {
                l += ret % (r - l);
            } else {
                l = (ret % (l - r)) + r;
            }
        }

        return l;
    }

    public float GenFloat() {
        return mR.nextFloat();
    }

    public float GenFloat(float max) {
        return mR.nextFloat() * max;
    }

    public float GenFloat(float l, float r) {
        if (l != r) {
            if (l < r) {
                l += mR.nextFloat() * (r - l);
            } else {
                l = (mR.nextFloat() * (l - r)) + r;
            }
        }

        return l;
    }
}
