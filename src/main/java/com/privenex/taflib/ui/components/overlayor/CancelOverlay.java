/*
 * Shows a floating icon in its own window through the WindowManager, centred at half the screen
 * width and 90% of its height, and switches it between a normal look and a larger, recoloured
 * hover look. The constructor turns the dp constants into pixel sizes and builds the window
 * parameters. show() builds the view and adds the window, enableHoverState() resizes, recentres
 * and redraws it through applyState(), and hide() removes it. mShowMutex guards mIsShowing and
 * mContentView. mIconView exists only after the first show(), so getBounds(), applyState() and
 * updateGraphics() need that call first.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;

public class CancelOverlay {
    /**
     * Read and written under mShowMutex by show(), moveTo(), hide() and isShowing(); it tells
     * whether mContentView is currently attached to the window manager.
     */
    private volatile boolean mIsShowing = false;

    /**
     * Lock that makes adding, moving and removing the window atomic with the change to mIsShowing,
     * so two show() calls cannot add two windows.
     */
    private Object mShowMutex;

    private int mColor;
    private int mHoverColor;
    private int mShadowSize;
    /**
     * Pixel size used for the icon's layout size at creation and as the glow bitmap size in
     * updateGraphics(), even in the hover state.
     */
    private Size mSize;
    private Size mHoverSize;

    private WindowManager.LayoutParams mOverlayLayoutParams;
    ViewGroup mContentView;
    ImageView mIconView;
    Context mContext;
    WindowManager mWinManager;

    /**
     * Chooses between size/colour and hover size/hover colour; show() resets it to false, so each
     * new window starts in the normal state.
     */
    boolean mEnableHoverState;

    static float WIDTH_DP = 50;
    static float HEIGHT_DP = WIDTH_DP;
    static float EXPANDED_WIDTH_DP = 100;
    static float EXPANDED_HEIGHT_DP = EXPANDED_WIDTH_DP;
    static int NORMAL_TINT_COLOR  = Color.WHITE;
    static int HOVER_TINT_COLOR  = Color.parseColor("#E53C37");
    static int SHADOW_COLOR = Color.parseColor("#99000000");
    static float SHADOW_SIZE_DP = 1;

    /**
     * Fractions of the screen width and height at which the icon's centre is placed, used by
     * createPosition().
     */
    static float HORIZONTAL_POS_FACTOR = 0.5f;
    static float VERTICAL_POS_FACTOR = 0.9f;

    View.OnClickListener mOnClickListener;

    public CancelOverlay(Context context) {
        mContext = context;
        mShowMutex = new Object();
        loadDefaults();
        initWinManager();
    }

    /**
     * Runs once from the constructor, so sizes and colours set later through the setters are not
     * overwritten.
     */
    void loadDefaults() {

        int w = DisplayHelper.dpToPx(mContext, WIDTH_DP);
        int h = DisplayHelper.dpToPx(mContext, HEIGHT_DP);
        mSize = new Size(w, h);

        w = DisplayHelper.dpToPx(mContext, EXPANDED_WIDTH_DP);
        h = DisplayHelper.dpToPx(mContext, EXPANDED_HEIGHT_DP);
        mHoverSize = new Size(w, h);

        mShadowSize  = DisplayHelper.dpToPx(mContext, SHADOW_SIZE_DP);

        mColor = NORMAL_TINT_COLOR;
        mHoverColor  = HOVER_TINT_COLOR;

        mEnableHoverState = false;
    }

    /**
     * A TYPE_PHONE window that wraps its content. It is not focusable and not touch-modal, so
     * touches outside the icon reach the windows behind it.
     */
    void initWinManager() {
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mOverlayLayoutParams.format = PixelFormat.TRANSPARENT;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // gravity
        mOverlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;

    }

    /**
     * Takes effect at the next show() or applyState(); nothing is redrawn here.
     */
    public void setSize(Size size) {
        mSize = size;
    }

    public void setHoverSize(Size size) {
        mHoverSize = size;
    }


    /**
     * Like the other setters, this only stores the value; the new colour appears at the next
     * updateGraphics() call.
     */
    public void setColor(int color) {
        mColor = color;
    }

    public void setHoverColor(int color) {
        mHoverColor = color;
    }

    public Rect getBounds() {
        return ViewHelper.getBoundsOnScreen(mIconView);
    }

    public boolean isHoveringStateEnabled() {
        return mEnableHoverState;
    }

    /**
     * updateGraphics() runs before the icon is added so it has drawables at once. A listener
     * stored earlier through setOnClickListener() is attached to each new icon view.
     */
    private ViewGroup createView() {
        FrameLayout layout = new FrameLayout(mContext);
        FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(mSize.width, mSize.height);

        mIconView = new ImageView(mContext);
        mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        updateGraphics();

        layout.addView(mIconView, params);

        mIconView.setClickable(true);

        if(mOnClickListener != null) {
            mIconView.setOnClickListener(mOnClickListener);
        }

        return layout;
    }

    /**
     * Picks the size for the current state, resizes the icon and recentres the window around the
     * same centre point, then redraws with the matching tint. moveTo() does nothing while hidden,
     * but the resize and redraw still act on mIconView.
     */
    public void applyState() {
        int w;
        int h;

        if(!mEnableHoverState) {
            w = mSize.width;
            h = mSize.height;
        } else {
            w = mHoverSize.width;
            h = mHoverSize.height;
        }

        ViewHelper.resizeView(mIconView, w, h);

        Point position = createPosition(w, h);
        moveTo(position.x, position.y);

        updateGraphics();
    }

    /**
     * Centres the view on the target point. For a 1080x1920 screen and a 100x100 view: x = 540 -
     * 50 = 490 and y = 1728 - 50 = 1678.
     */
    public Point createPosition(int viewWidth, int viewHeight) {
        int x;
        int y;

        Size screenSize = DisplayHelper.getScreenSize(mContext);

        x = (int) (screenSize.width * HORIZONTAL_POS_FACTOR - viewWidth/2);
        y = (int) (screenSize.height * VERTICAL_POS_FACTOR - viewHeight/2);

        return new Point(x, y);
    }

    public void enableHoverState(boolean enable) {


        // Returns early when the state is unchanged, so repeated calls with the same value skip
        // the resize and the drawable reload.
        if(mEnableHoverState == enable) {
            return ;
        } else {
            mEnableHoverState = enable;
        }
        applyState();
    }

    public void show() {
        synchronized (mShowMutex) {
            if(mIsShowing) {
                return ;
            }
            mEnableHoverState = false;
            mContentView = createView();
            // The first placement always uses the normal size, which matches the hover flag just
            // reset above.
            Point position = createPosition(mSize.width, mSize.height);
            mOverlayLayoutParams.x = position.x;
            mOverlayLayoutParams.y = position.y;
            mWinManager.addView(mContentView, mOverlayLayoutParams);
            mIsShowing = true;
        }
    }

    public void moveTo(int x, int y) {
        synchronized (mShowMutex) {
            if(!mIsShowing)
                return ;

            mOverlayLayoutParams.x = x;
            mOverlayLayoutParams.y = y;
            mWinManager.updateViewLayout(mContentView,mOverlayLayoutParams);

        }
    }

    /**
     * Only mContentView is dropped; mIconView keeps its last view until the next show() replaces
     * it.
     */
    public void hide() {
        synchronized (mShowMutex) {
            if(!mIsShowing) {
                return ;
            }
            mWinManager.removeView(mContentView);
            mContentView = null;
            mIsShowing = false;
        }
    }

    public boolean isShowing() {
        synchronized (mShowMutex) {
            return mIsShowing;
        }
    }


    /**
     * Reloads both drawables on each call, tints them with the hover or normal colour, and wraps
     * each in a glow bitmap. Only the background glow is sized explicitly, to mSize.
     */
    public void updateGraphics() {
        Drawable shapeDrawable = ContextCompat.getDrawable(mContext, R.drawable.overlayor_remove_bg);
        Drawable iconDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_overlayor_remove);

        if(mEnableHoverState) {
            shapeDrawable = GraphicsHelper.tintDrawable(shapeDrawable, mHoverColor);
            iconDrawable = GraphicsHelper.tintDrawable(iconDrawable, mHoverColor);
        } else {
            shapeDrawable = GraphicsHelper.tintDrawable(shapeDrawable, mColor);
            iconDrawable = GraphicsHelper.tintDrawable(iconDrawable, mColor);
        }

        Bitmap bitmap = GraphicsHelper.addGlow(shapeDrawable, SHADOW_COLOR, mShadowSize, mSize.width, mSize.height);
        shapeDrawable = new BitmapDrawable(mContext.getResources(), bitmap);

        bitmap = GraphicsHelper.addGlow(iconDrawable, SHADOW_COLOR, mShadowSize);
        iconDrawable = new BitmapDrawable(mContext.getResources(), bitmap);


        ViewHelper.setBackground(mIconView, shapeDrawable);
        mIconView.setImageDrawable(iconDrawable);
    }

    /**
     * Applies at once if the icon exists; otherwise createView() attaches it on the next show().
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        if(mIconView != null)
            mIconView.setOnClickListener(mOnClickListener);
    }
}
