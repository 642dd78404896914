/*
 * Theme names stored under the theme key; LIGHT is SettingsHelper's default.
 */
package com.privenex.scrollo.prefs;

public interface ThemeValues {
    public final static String LIGHT = "light";
    public final static String DARK = "dark";
}
