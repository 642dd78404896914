/*
 * Hands out increasing ints starting at 1; synchronized so concurrent callers each get a distinct
 * value.
 */
package com.privenex.scrollo.utils;

public class AppUtil {

    static int sIntId = 0;
    public static synchronized  int  nextInt() {
        return  ++sIntId;
    }

}
