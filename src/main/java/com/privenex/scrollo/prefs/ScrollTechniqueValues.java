/*
 * String constants for the three scroll technique choices, stored as text codes.
 */
package com.privenex.scrollo.prefs;

public interface ScrollTechniqueValues {
    public final String AUTO = "0";
    public final String ONE_FINGER = "1";
    public final String TWO_FINGERS = "2";

}
