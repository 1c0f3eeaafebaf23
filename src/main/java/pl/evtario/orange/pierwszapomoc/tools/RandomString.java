/*
 * Produces strings of a fixed length, each character drawn uniformly from 62 digits and letters.
 */
package pl.evtario.orange.pierwszapomoc.tools;

import java.util.Random;

/**
 * Random alphanumeric strings of a fixed length, e.g. for file names.
 */
public class RandomString {

    private static final String SYMBOLS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Random random = new Random();
    /**
     * The buffer is reused by every nextString call, and each call returns a new String copied
     * from it.
     */
    private final char[] buf;

    /**
     * A length of 0 gives empty strings, and a negative length throws NegativeArraySizeException
     * here.
     */
    public RandomString(int length) {
        buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; i++)
            buf[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        return new String(buf);
    }
}
