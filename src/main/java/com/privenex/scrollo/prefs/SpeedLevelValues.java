/*
 * Speed level strings; SettingsHelper parses numeric ones as speeds and maps CUSTOM to MEDIUM.
 */
package com.privenex.scrollo.prefs;

public interface SpeedLevelValues {
    public final static String SLOW = "10";
    public final static String MEDIUM = "55";
    public final static String FAST = "80";
    public final static String CUSTOM = "custom";
}
