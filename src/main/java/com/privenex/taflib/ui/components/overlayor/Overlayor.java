/*
 * Shows one floating window whose root FrameLayout holds either the content view or one of the two
 * pinned views. A touch on a drag handle moves the window through moveTo, which records mPosition
 * only while unpinned. When a real drag ends, onDrop compares the drop point with the edge
 * thresholds and may call pin(side); that swaps in the pinned view at the screen edge while
 * mPosition keeps the content's place. A click on the pinned view calls unpin, which puts the
 * content back at mPosition. setContentView must come before show, because show places
 * mContentView in the root and adds the window; hide calls every onPreHide before removing it.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.util.List;

/**
 * Overlay window holding a content view at (x, y). The content is dragged by its handles; dropped
 * near an enabled left or right edge, the window shows that edge's pinned view instead, and a tap on
 * the pinned view brings the content back.
 */
public class Overlayor {
    /**
     * Log tag used by pin(int) when it reports the side it pinned to.
     */
    public static String TAG = "Overlayor";

    /**
     * A class rather than an interface, so a listener overrides only what it needs; onPreHide runs
     * while the window is still attached.
     */
    public static class OverlayorListener {
        public void onPreHide() {}
    }

    /**
     * Values of mPinState; pin(int) takes PIN_LEFT or PIN_RIGHT.
     */
    static int PIN_NONE = 0;
    static int PIN_LEFT = 1;
    static int PIN_RIGHT = 2;

    private Context mContext;
    private WindowManager mWinManager;
    private WindowManager.LayoutParams mOverlayLayoutParams;
    private FrameLayout mRootView;

    private View mContentView;
    private View mLeftPinnedView;
    private View mRightPinnedView;
    private boolean mLeftPinningEnabled = false;
    private boolean mRightPinningEnabled = false;
    /**
     * At the default 0 the left test is x < 0, so the window pins only when dropped partly past
     * the left edge; the right test likewise needs the content to end past the screen width.
     */
    private float mLeftPinSensitivity = 0;
    private float mRightPinSensitivity = 0;
    /**
     * Gets the first look at touches on either pinned view through mPinnedTouchForwarder; when it
     * is null the touch goes on to click handling.
     */
    private View.OnTouchListener mPinnedViewTouchListener;

    private WeakArrayList<OverlayorListener> mListeners;
    /**
     * Guards show, hide, pin, unpin and dragging, so a stray touch on a detached view never calls
     * updateViewLayout.
     */
    private boolean mIsShowing = false;
    private int mPinState = PIN_NONE;

    /**
     * Where the content sits; while pinned, the content's place at the pinned edge.
     */
    private Point mPosition = new Point();

    /**
     * One listener shared by every handle, so the start fields hold the gesture that began most
     * recently. Example: down at raw (100, 200) with the window at (30, 40), then a move to raw
     * (150, 180), gives moveTo(80, 20).
     */
    private View.OnTouchListener mDragListener = new View.OnTouchListener() {
        float mStartRawX, mStartRawY;
        int mStartX, mStartY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch unconsumed while the window is not shown.
            if (!mIsShowing)
                return false;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mStartRawX = event.getRawX();
                mStartRawY = event.getRawY();
                mStartX = mOverlayLayoutParams.x;
                mStartY = mOverlayLayoutParams.y;
            } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                // The float offset is cast to int, which truncates toward zero.
                moveTo(mStartX + (int) (event.getRawX() - mStartRawX), mStartY + (int) (event.getRawY() - mStartRawY));
                // A touch that did not move the window is no drop.
                if (action == MotionEvent.ACTION_UP && (mOverlayLayoutParams.x != mStartX || mOverlayLayoutParams.y != mStartY))
                    onDrop();
            }
            // Consuming ACTION_DOWN is what makes the view deliver the rest of the gesture to this
            // listener.
            return true;
        }
    };

    private View.OnTouchListener mPinnedTouchForwarder = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Unless the listener consumes the touch, the view's click handling still sees the tap.
            return mPinnedViewTouchListener != null && mPinnedViewTouchListener.onTouch(v, event);
        }
    };

    /**
     * Any tap that reaches click handling on a pinned view brings the content back.
     */
    private View.OnClickListener mPinnedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unpin();
        }
    };

    /**
     * Only builds the root and the layout params; nothing is on screen until show.
     */
    public Overlayor(Context context) {
        mContext = context;
        mListeners = new WeakArrayList<>();
        mRootView = new FrameLayout(context);
        initWinManager();
    }

    void initWinManager() {
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY; earlier releases use
        // TYPE_PHONE.
        mOverlayLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Key input stays with the windows underneath, touches outside pass through.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With this gravity, x and y are offsets from the screen's top-left corner, which is what
        // the edge maths in pin and onDrop assumes.
        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setContentView(View view) {
        mContentView = view;
    }

    /**
     * Replaces any touch listener each handle already has.
     */
    public void setDragHandles(List<View> handles) {
        for (View handle : handles)
            handle.setOnTouchListener(mDragListener);
    }

    public void setLeftPinnedView(View view) {
        mLeftPinnedView = view;
        setupPinnedView(view);
    }

    public void setRightPinnedView(View view) {
        mRightPinnedView = view;
        setupPinnedView(view);
    }

    /**
     * The forwarder has to return false for a touch to reach the click listener that unpins.
     */
    private void setupPinnedView(View view) {
        view.setOnTouchListener(mPinnedTouchForwarder);
        view.setOnClickListener(mPinnedClickListener);
    }

    public void enableLeftPinning(boolean enable) {
        mLeftPinningEnabled = enable;
    }

    public void enableRightPinning(boolean enable) {
        mRightPinningEnabled = enable;
    }

    /**
     * Fraction of the screen width, from the left edge, within which a drop pins the window left.
     */
    public void setLeftPinSensitivity(float sensitivity) {
        mLeftPinSensitivity = sensitivity;
    }

    public void setRightPinSensitivity(float sensitivity) {
        mRightPinSensitivity = sensitivity;
    }

    public void setPinnedViewTouchListener(View.OnTouchListener listener) {
        mPinnedViewTouchListener = listener;
    }

    public void addListener(OverlayorListener listener) {
        mListeners.addUnique(listener);
    }

    public Point getPosition() {
        return new Point(mPosition);
    }

    /**
     * A second call while shown does nothing. Each show starts unpinned with the content, even if
     * the window was hidden while pinned.
     */
    public void show(int x, int y) {
        if (mIsShowing)
            return;
        mPinState = PIN_NONE;
        setWindowView(mContentView);
        mPosition.set(x, y);
        mOverlayLayoutParams.x = x;
        mOverlayLayoutParams.y = y;
        mWinManager.addView(mRootView, mOverlayLayoutParams);
        mIsShowing = true;
    }

    /**
     * mPinState is left as it is here and reset by the next show.
     */
    public void hide() {
        if (!mIsShowing)
            return;
        for (OverlayorListener listener : mListeners)
            listener.onPreHide();
        mWinManager.removeView(mRootView);
        mIsShowing = false;
    }

    /**
     * Hides the window and lets go of every view and listener; the instance is not used again.
     */
    public void release() {
        // Hiding first removes the window while the root still holds its child, then the
        // references are dropped.
        hide();
        mRootView.removeAllViews();
        mContentView = null;
        mLeftPinnedView = null;
        mRightPinnedView = null;
        mPinnedViewTouchListener = null;
        mListeners.clear();
    }

    /**
     * Pins the window to the nearer screen edge.
     */
    public void pin() {
        if (!mIsShowing)
            return;
        // Measures whatever the root shows now, content or pinned view. Example: x = 100 with a
        // child 200 wide puts the centre at 200; on a 1080-wide screen 200 < 540, so the left side
        // is chosen.
        int centre = mOverlayLayoutParams.x + getWidth(mRootView.getChildAt(0)) / 2;
        pin(centre < getScreenWidth() / 2 ? PIN_LEFT : PIN_RIGHT);
    }

    private void pin(int side) {
        boolean left = side == PIN_LEFT;
        View pinnedView = left ? mLeftPinnedView : mRightPinnedView;
        // A side that is disabled or has no view leaves the window unchanged; there is no fall
        // back to the other side.
        if (pinnedView == null || !(left ? mLeftPinningEnabled : mRightPinningEnabled))
            return;
        int screenWidth = getScreenWidth();
        // Example: on a 1080-wide screen with 300-wide content, a right pin stores x = 780 so that
        // unpin lands the content flush against the right edge.
        mPosition.set(left ? 0 : screenWidth - getWidth(mContentView), mOverlayLayoutParams.y);
        // Set before moveTo so that moveTo does not overwrite mPosition with the pinned view's
        // coordinates.
        mPinState = side;
        setWindowView(pinnedView);
        // The pinned view sits flush against the edge by its own width, which can differ from the
        // content's.
        moveTo(left ? 0 : screenWidth - getWidth(pinnedView), mPosition.y);
        LogHelper.log(TAG, "pinned " + (left ? "left" : "right"));
    }

    private void unpin() {
        if (!mIsShowing || mPinState == PIN_NONE)
            return;
        // Cleared before moveTo so that moveTo records the position again.
        mPinState = PIN_NONE;
        setWindowView(mContentView);
        moveTo(mPosition.x, mPosition.y);
    }

    private void onDrop() {
        int screenWidth = getScreenWidth();
        // Example: with a sensitivity of 0.1 on a 1080-wide screen, x < 108 pins left; with
        // 300-wide content, a right pin needs x + 300 > 972, that is x > 672. The left test runs
        // first and wins when both hold.
        int x = mOverlayLayoutParams.x;
        if (mLeftPinningEnabled && x < mLeftPinSensitivity * screenWidth)
            pin(PIN_LEFT);
        else if (mRightPinningEnabled && x + getWidth(mContentView) > (1 - mRightPinSensitivity) * screenWidth)
            pin(PIN_RIGHT);
    }

    /**
     * Callers reach this only while the window is shown, since updateViewLayout needs the root
     * attached.
     */
    private void moveTo(int x, int y) {
        mOverlayLayoutParams.x = x;
        mOverlayLayoutParams.y = y;
        if (mPinState == PIN_NONE)
            mPosition.set(x, y);
        mWinManager.updateViewLayout(mRootView, mOverlayLayoutParams);
    }

    /**
     * The root keeps exactly one child, so getChildAt(0) in pin() is the view on screen.
     */
    private void setWindowView(View view) {
        mRootView.removeAllViews();
        mRootView.addView(view);
    }

    private int getScreenWidth() {
        return DisplayHelper.getScreenSize(mContext).width;
    }

    /**
     * Width the view wants; it may be detached from the window right now.
     */
    private static int getWidth(View view) {
        // An UNSPECIFIED spec of size 0 asks for the view's natural width without constraint,
        // which works on a detached view such as the content while pinned. It also overwrites the
        // view's measured size until the next layout pass.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }
}
