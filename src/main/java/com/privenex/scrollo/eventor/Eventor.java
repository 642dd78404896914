/*
 * Declares the scrolling engine's contract and the value types it uses: directions, option enums,
 * the states it reports, a PagingMode stored as an int, and a Params holder. Listeners added
 * through addListener receive State values through onEventorStateChanged. Every lifecycle query
 * and scroll command returns a boolean, while the setup methods return nothing except getParams.
 */
package com.privenex.scrollo.eventor;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Scrolling engine as AppService drives it: lifecycle, scroll commands, setup and state events.
 */
public interface Eventor {

    enum Direction { UP, DOWN, LEFT, RIGHT }

    enum ScrollOrientation { ALL }

    enum ScrollType { SMOOTH, RECYCLED }

    enum SpeedMode { CONSTANT }

    enum SwipeMode { }

    /**
     * The values handed to Listener.onEventorStateChanged.
     */
    enum State { DEACTIVATED, SCROLL_STARTED, SCROLL_STOPPED, PAGING_STARTED, LEAP_COMPLETED }

    enum PagingMode {
        /**
         * NONE is stored as 0; parse(0) gives NONE, and parse(7) misses the lookup and also falls
         * back to NONE.
         */
        NONE(0);

        /**
         * Set once by the constructor and used as the key in lookup; if two constants shared a
         * value, the later one would replace the earlier in the map.
         */
        private int value;
        /**
         * Filled once in the static block, mapping each stored int to its value.
         */
        private static final Map<Integer, PagingMode> lookup = new HashMap<Integer, PagingMode>();

        static {
            // Enum constants are built before this block runs, and lookup is declared above it, so
            // both the values and the map exist here.
            for (PagingMode m : EnumSet.allOf(PagingMode.class))
                lookup.put(m.getValue(), m);
        }

        PagingMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * An unknown value gives NONE.
         */
        public static PagingMode parse(int value) {
            PagingMode res = lookup.get(value);
            if (res == null)
                res = NONE;
            return res;
        }
    }

    interface Listener {
        void onEventorStateChanged(State state);
    }

    /**
     * Current settings of an eventor; no field is ever null.
     */
    class Params {
        public int scrollSpeed;
        /**
         * A new Point starts at (0, 0) and a new Rect is empty, with width and height 0, until a
         * setter replaces them.
         */
        public Point scrollStartPosition = new Point();
        public Rect windowBounds = new Rect();
        public ScrollOrientation scrollOrientation = ScrollOrientation.ALL;
        public boolean reverseScrollDirection;
        public PagingMode pagingMode = PagingMode.NONE;
        public int pagingDelayMs;
        public boolean enableInfinitePaging;
    }

    // Lifecycle
    boolean start();
    boolean stop();
    boolean activate();
    boolean deactivate();
    boolean pause();
    boolean resume();
    boolean pauseScrolling();
    boolean isActivated();
    boolean isPaused();
    boolean isPaging();
    boolean isScrolling();
    boolean isScrollingUp();
    boolean isScrollingDown();
    boolean isScrollingLeft();
    boolean isScrollingRight();
    void addListener(Listener listener);
    void removeListener(Listener listener);

    // Commands
    boolean scrollUp();
    boolean scrollDown();
    boolean scrollLeft();
    boolean scrollRight();
    boolean scrollToTop();
    boolean scrollToBottom();
    boolean scrollToLeftmost();
    boolean scrollToRightmost();

    // Setup
    Params getParams();
    void applyParams();
    void applyStaticParams();
    void setScrollSpeed(int value);
    void setScrollStartPosition(Point value);
    void setWindowBounds(Rect windowBounds);
    void setScrollOrientation(ScrollOrientation value);
    void setScrollType(ScrollType value);
    void setScrollTimeout(int seconds);
    void setPagingParams(PagingMode pagingMode);
    /**
     * Unlike the one-argument form, this also sets the delay between pages and whether paging
     * keeps going.
     */
    void setPagingParams(PagingMode pagingMode, int pagingDelay, boolean enableInfinitePaging);
    void setFingerCount(int number);
    void useDefaultFingerCount();
    void toggleScrollDirectionReverse(boolean value);
    void toggleSwipeMode(SwipeMode swipeMode, boolean enable, int param);
}
