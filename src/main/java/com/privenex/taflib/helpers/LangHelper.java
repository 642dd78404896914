package com.privenex.taflib.helpers;

public class LangHelper {

    /**
     * Returns 0 for null or anything Integer.parseInt rejects, e.g. "", "5x" or " 5".
     */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * An interruption ends the sleep early and keeps the thread's interrupt flag set.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
