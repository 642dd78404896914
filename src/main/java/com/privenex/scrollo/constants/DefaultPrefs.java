/*
 * Default values for the scroll speed, acceleration, widget transparency and startup settings,
 * held as int and boolean interface constants.
 */
package com.privenex.scrollo.constants;

public interface DefaultPrefs {
    int SCROLL_ACCELERATION = 27;
    int SCROLL_DECELERATION =  70;
    int	VERTICAL_SCROLLING_SPEED = 75;
    int	HORIZONTAL_SCROLLING_SPEED = 40;
    int WIDGET_TRANSPARENCY = 90;
    boolean AUTOSTART_SERVER_ON_APP_OPENING = false;
    boolean ONE_SHAKE_WIDGET = false;
    boolean	SCROLL_ACCELERATION_BY_VOLUME_BUTTONS = false;
    boolean INVERT_DIRECTION = false;
}
