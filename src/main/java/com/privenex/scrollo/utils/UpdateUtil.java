/*
 * Version-upgrade hook; its body is empty, so calls have no effect.
 */
package com.privenex.scrollo.utils;

public class UpdateUtil {
    public static void runUpdates(int oldVersion, int newVersion) {
    }
}
