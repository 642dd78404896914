/*
 * Checks strings against Android's built-in email and phone patterns, rejecting null, empty or
 * whitespace-only input before any matching.
 */
package com.privenex.scrollo.utils;

public class DataValidator {

    public static boolean isValidMail(String mail) {
        if (!isSet(mail))
            return false;

        return android.util.Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }
    public static boolean isValidMobile(String mobile) {
        if (!isSet(mobile))
            return false;

        return android.util.Patterns.PHONE.matcher(mobile).matches();
    }
    /**
     * Trimming makes a string of spaces count as unset.
     */
    public static boolean isSet(String data) {
        return (data != null && !data.trim().isEmpty());
    }
}
