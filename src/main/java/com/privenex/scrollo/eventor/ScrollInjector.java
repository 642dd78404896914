package com.privenex.scrollo.eventor;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewConfiguration;

import com.privenex.scrollo.eventor.Eventor.Direction;
import com.privenex.scrollo.eventor.Eventor.PagingMode;
import com.privenex.taflib.helpers.LogHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scrolls the screen with swipes sent through AccessibilityService.dispatchGesture. Each step is
 * one swipe against the scroll direction (scrolling DOWN moves the finger up); a completed swipe
 * sends the next one while scrolling, a cancelled one (the user touched the screen) stops it.
 * Gesture results arrive on the main looper.
 */
public class ScrollInjector {
    public static String TAG = "ScrollInjector";

    public interface Listener {
        void onScrollStarted();
        void onScrollStopped();
        void onPagingStarted();
        void onLeaped();
    }

    static final int DEFAULT_FINGER_COUNT = 1;
    static final int FINGER_SPACING_DP = 24;
    static final int STEP_DURATION_MS = 300;
    static final int PAGE_DURATION_MS = 500;
    static final int LEAP_DURATION_MS = 50;
    static final int LEAP_SWIPES = 3;
    /**
     * At speed 100 one step covers 1/SPEED_DIVIDER x 100 of the window, e.g. 40% of it.
     */
    static final int SPEED_DIVIDER = 250;

    private Context mContext;
    private AccessibilityService mService;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mTouchSlop;

    private boolean mStarted;
    private boolean mScrolling;
    private boolean mPaging;
    private Direction mDirection;
    private int mLeapsLeft;
    /**
     * Raised on every dispatch, so results of replaced or forgotten swipes are ignored.
     */
    private int mGestureId;

    private int mSpeed = 55;
    private Point mStartPosition = new Point();
    private Rect mWindowBounds = new Rect();
    private int mFingerCount = DEFAULT_FINGER_COUNT;
    private int mTimeoutMs;
    private int mPagingDelayMs;
    private boolean mInfinitePaging;

    private Runnable mStepTask = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    private Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            LogHelper.log(TAG, "timeout");
            stopScrolling();
        }
    };

    public ScrollInjector(Context context, AccessibilityService accessibilityService) {
        mContext = context;
        mService = accessibilityService;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public synchronized void start() {
        mStarted = true;
    }

    /**
     * Stops scrolling and ignores every command until start() is called again.
     */
    public synchronized void stop() {
        stopScrolling();
        cancelGesture();
        mStarted = false;
    }

    public void addListener(Listener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    // Commands
    //---------------------------------
    public synchronized void startScrolling(Direction direction) {
        begin(direction, false);
    }

    /**
     * Moves one page (the window length) per swipe; with infinite paging the next page follows
     * after the paging delay, else paging stops after one page.
     */
    public synchronized void startPaging(Direction direction) {
        begin(direction, true);
    }

    /**
     * Sends a few fast full-length swipes toward the edge, then tells onLeaped.
     */
    public synchronized void leap(Direction direction) {
        if (!mStarted)
            return;
        stopScrolling();
        mDirection = direction;
        mLeapsLeft = LEAP_SWIPES;
        if (!swipe(direction, edgePoint(direction), length(direction), LEAP_DURATION_MS))
            mLeapsLeft = 0;
    }

    public synchronized void stopScrolling() {
        stopScrolling(true);
    }

    /**
     * The swipe in progress runs to its end; no further step follows. Listeners are told only
     * when notify is true (a change of direction restarts without a stop event).
     */
    public synchronized void stopScrolling(boolean notify) {
        if (!mScrolling)
            return;
        mScrolling = false;
        mHandler.removeCallbacks(mStepTask);
        mHandler.removeCallbacks(mTimeoutTask);
        if (notify) {
            for (Listener listener : mListeners)
                listener.onScrollStopped();
        }
    }

    /**
     * Forgets the swipe in progress and any pending leap or page: their results are ignored.
     */
    public synchronized void cancelGesture() {
        mGestureId++;
        mLeapsLeft = 0;
        mHandler.removeCallbacks(mStepTask);
    }

    public synchronized boolean isScrolling() {
        return mScrolling;
    }

    public synchronized Direction getScrollDirection() {
        return mDirection;
    }

    // Setup
    //---------------------------------
    public synchronized void setScrollSpeed(int value) {
        mSpeed = Math.max(0, Math.min(100, value));
    }

    public synchronized void setScrollStartPosition(Point value) {
        mStartPosition = new Point(value);
    }

    public synchronized void setWindowBounds(Rect value) {
        mWindowBounds = new Rect(value);
    }

    public synchronized void setFingerCount(int number) {
        mFingerCount = Math.max(1, Math.min(GestureDescription.getMaxStrokeCount(), number));
    }

    public synchronized void useDefaultFingerCount() {
        mFingerCount = DEFAULT_FINGER_COUNT;
    }

    /**
     * Scrolling stops this long after it started; 0 or less never stops it.
     */
    public synchronized void setScrollTimeout(int ms) {
        mTimeoutMs = ms;
    }

    /**
     * The mode itself is chosen by the caller, who calls startPaging instead of startScrolling.
     */
    public synchronized void setPagingParams(PagingMode pagingMode, int pagingDelayMs, boolean enableInfinitePaging) {
        mPagingDelayMs = pagingDelayMs;
        mInfinitePaging = enableInfinitePaging;
    }

    public synchronized void setPagingParams(PagingMode pagingMode) {
        setPagingParams(pagingMode, mPagingDelayMs, false);
    }

    // Steps
    //---------------------------------
    private void begin(Direction direction, boolean paging) {
        if (!mStarted)
            return;
        stopScrolling(false);
        mLeapsLeft = 0;
        mDirection = direction;
        mPaging = paging;
        mScrolling = true;
        if (mTimeoutMs > 0)
            mHandler.postDelayed(mTimeoutTask, mTimeoutMs);
        for (Listener listener : mListeners) {
            if (paging)
                listener.onPagingStarted();
            else
                listener.onScrollStarted();
        }
        step();
    }

    private synchronized void step() {
        if (!mScrolling)
            return;
        boolean sent;
        if (mPaging) {
            sent = swipe(mDirection, edgePoint(mDirection), length(mDirection), PAGE_DURATION_MS);
        } else {
            // The touch slop is swallowed by the view before it scrolls, and keeps a slow step
            // from ending as a tap.
            int distance = 2 * mTouchSlop + length(mDirection) * mSpeed / SPEED_DIVIDER;
            sent = swipe(mDirection, mStartPosition, distance, STEP_DURATION_MS);
        }
        if (!sent)
            stopScrolling();
    }

    private synchronized void onSwipeEnded(int id, boolean completed) {
        if (id != mGestureId)
            return;
        if (!completed) {
            LogHelper.log(TAG, "swipe cancelled");
            mLeapsLeft = 0;
            stopScrolling();
        } else if (mLeapsLeft > 0) {
            if (--mLeapsLeft > 0) {
                if (!swipe(mDirection, edgePoint(mDirection), length(mDirection), LEAP_DURATION_MS))
                    mLeapsLeft = 0;
            } else {
                for (Listener listener : mListeners)
                    listener.onLeaped();
            }
        } else if (mScrolling) {
            if (!mPaging)
                step();
            else if (mInfinitePaging)
                mHandler.postDelayed(mStepTask, mPagingDelayMs);
            else
                stopScrolling();
        }
    }

    private int length(Direction direction) {
        return isVertical(direction) ? mWindowBounds.height() : mWindowBounds.width();
    }

    private static boolean isVertical(Direction direction) {
        return direction == Direction.UP || direction == Direction.DOWN;
    }

    /**
     * The start position moved to the window edge the finger starts from for the direction.
     */
    private Point edgePoint(Direction direction) {
        Point p = new Point(mStartPosition);
        Rect b = mWindowBounds;
        if (direction == Direction.DOWN)
            p.y = b.bottom - 1;
        else if (direction == Direction.UP)
            p.y = b.top;
        else if (direction == Direction.RIGHT)
            p.x = b.right - 1;
        else
            p.x = b.left;
        return p;
    }

    private static float clamp(float value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Dispatches one swipe of mFingerCount parallel strokes from the given point, moving the
     * given distance against the scroll direction, kept inside the window bounds.
     */
    private boolean swipe(Direction direction, Point from, int distance, long durationMs) {
        boolean vertical = isVertical(direction);
        int sign = (direction == Direction.DOWN || direction == Direction.RIGHT) ? -1 : 1;
        float spacing = FINGER_SPACING_DP * mContext.getResources().getDisplayMetrics().density;
        Rect b = mWindowBounds;
        GestureDescription.Builder builder = new GestureDescription.Builder();
        for (int i = 0; i < mFingerCount; i++) {
            float offset = (i - (mFingerCount - 1) / 2f) * spacing;
            float x = clamp(from.x + (vertical ? offset : 0), b.left, b.right - 1);
            float y = clamp(from.y + (vertical ? 0 : offset), b.top, b.bottom - 1);
            Path path = new Path();
            path.moveTo(x, y);
            if (vertical)
                path.lineTo(x, clamp(y + sign * distance, b.top, b.bottom - 1));
            else
                path.lineTo(clamp(x + sign * distance, b.left, b.right - 1), y);
            builder.addStroke(new GestureDescription.StrokeDescription(path, 0, durationMs));
        }

        final int id = ++mGestureId;
        return mService.dispatchGesture(builder.build(), new AccessibilityService.GestureResultCallback() {
            @Override
            public void onCompleted(GestureDescription gestureDescription) {
                onSwipeEnded(id, true);
            }

            @Override
            public void onCancelled(GestureDescription gestureDescription) {
                onSwipeEnded(id, false);
            }
        }, mHandler);
    }
}
