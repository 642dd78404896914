/*
 * Fallback values for the app's settings, held as interface constants: widget transparency and
 * colors, position, orientation, theme, scroll and paging behaviour, home deactivation and root
 * use. All widget colors except the background are zero, and the widget position is the origin.
 */
package com.privenex.scrollo.prefs;

import android.graphics.Color;
import android.graphics.Point;

import com.privenex.scrollo.eventor.Eventor;
import com.privenex.scrollo.widget.Widget;

public interface DefaultPrefs {
    public static final int WIDGET_TRANSPARENCY = 0;
    public static final int PINNED_WIDGET_TRANSPARENCY = 80;

    public static final int WIDGET_BACKGROUND_COLOR = Color.parseColor("#328CFF");

    public static final int WIDGET_BORDER_COLOR = 0;
    public static final int WIDGET_ICON_COLOR = 0;
    public static final int WIDGET_SELECTION_COLOR = 0;
    public static final Point WIDGET_POS = new Point(0, 0);
    public static final Widget.WidgetOrientation WIDGET_ORIENTATION = Widget.WidgetOrientation.VERTICAL;

    public static final String THEME = ThemeValues.LIGHT;

    /**
     * This constant has no modifiers, but as an interface field it is still public, static and
     * final like the others.
     */
    static final Eventor.SpeedMode SPEED_MODE = Eventor.SpeedMode.CONSTANT;
    public static final int SCROLL_TIMEOUT = 0;
    public static final boolean INVERT_DIRECTION = false;
    public static final Eventor.PagingMode PAGING_MODE = Eventor.PagingMode.NONE;
    public static final boolean INFINITE_PAGING = false;
    public static final int PAGING_DELAY = 1;

    public static final boolean HOME_DEACTIVATION = false;

    public static final boolean USE_ROOT = false;

}
