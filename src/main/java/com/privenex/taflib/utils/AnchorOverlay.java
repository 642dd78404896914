/*
 * Keeps a transparent, non-touchable RelativeLayout in a window of its own, added through
 * WindowManager, and changes that window's layout params to switch fullscreen, pin the orientation
 * or wake the screen. show and hide add and remove the window and track mIsVisible and mIsStarted
 * under the object lock, while the OnUI variants post the same calls to the main looper so any
 * thread can use them. Every params-changing method writes the shared mOverlayLayoutParams and
 * pushes it with updateViewLayout, assigning a whole new flags set rather than adding bits, so the
 * last call decides the window's flags.
 */
package com.privenex.taflib.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.WeakArrayList;

public class AnchorOverlay extends RelativeLayout {
    public static String TAG = AnchorOverlay.class.getSimpleName();

    public static int MODE_DISPLAY = 0;
    public static int MODE_EDIT = 1;

    /**
     * Used for the window service and for AppHelper.postOnUi, so the overlay window lives as long
     * as this context.
     */
    protected Context mContext;

    /**
     * Held weakly, so registered listeners do not keep their owners alive; addListener skips
     * duplicates.
     */
    protected WeakArrayList<AnchorListener> mListeners;
    private WindowManager.LayoutParams mOverlayLayoutParams;
    private WindowManager mWinManager;
    private Handler mUiHandler;
    /**
     * True only between a completed addView in show and removeView in hide; the orientation and
     * screen methods do nothing while it is false.
     */
    private boolean mIsVisible = false;
    /**
     * Set inside show, not start, so after start it stays false until the posted show has run on
     * the main thread.
     */
    private boolean mIsStarted = false;

    public AnchorOverlay(Context context) {
        super(context);

        mContext = context;
        mUiHandler = new Handler(Looper.getMainLooper());

        initWinManager();
        initView();

        mListeners = new WeakArrayList<>();

    }

    synchronized public void hide()
    {
        if (!mIsVisible)
            return;
        // Removing the view detaches it, which runs onDetachedFromWindow and so onViewUnloaded.
        mWinManager.removeView(this);
        mIsVisible = false;
        mIsStarted = false;
    }

    public void hideSystemUI()
    {
        if (Gtaf.isDebug()) LogHelper.log("hideSystemUI");
        // Unlike lockOrientation, this does not check mIsVisible, so it assumes the overlay has
        // already been shown and its view is attached.
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                |View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Drops FLAG_NOT_FOCUSABLE and sets FLAG_FULLSCREEN, which is the bit isFullscreen later
        // reads back.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }
    void initView()
    {
        int matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(matchParent,matchParent);
        setLayoutParams(lp);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

    }

    void initWinManager()
    {
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        // A system overlay type, so adding the window needs the system-alert-window permission.
        mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;

        int wrapContent = WindowManager.LayoutParams.WRAP_CONTENT;
        // Wrap-content sizing with an empty layout keeps the window as small as its children
        // allow.
        mOverlayLayoutParams.width = wrapContent;
        mOverlayLayoutParams.height = wrapContent;
        mOverlayLayoutParams.flags =
         WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
          | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        mWinManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);

        // the overlay is initially anchored at the top-left corner
        mOverlayLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
        // Together with TOP|LEFT gravity these offsets are measured from the screen's top-left
        // corner.
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;
    }

    public void lockOrientation()
    {
        if (!mIsVisible)
            return;
        // Freezes the window at the orientation the device has now, which holds the screen there
        // while the overlay is shown.
        mOverlayLayoutParams.screenOrientation = DisplayHelper.getScreenOrientation(mContext);

        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }
    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        onViewUnloaded();
    }
    public void setFullscreen(boolean state) {
        if(state) {
          hideSystemUI();
        } else {
         showSystemUI();
        }
    }

    synchronized public void show() {
        if (mIsVisible) {
            return;
        }
        // Set before the window is added so isStarted already reports true while the view is still
        // being laid out.
        mIsStarted = true;
        final AnchorOverlay view = this;

        // Registered before addView so the first layout pass after adding is caught; the listener
        // removes itself, so onViewLoaded fires once per show.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                ViewHelper.removeOnGlobalLayoutListener(view, this);
                onViewLoaded();
            }
        });

        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;
        // Rebuilds the params from scratch, discarding earlier fullscreen, wake or orientation
        // flags, so every show starts non-fullscreen and unlocked.
        initWinManager();
        mWinManager.addView(this, mOverlayLayoutParams);

        mIsVisible = true;
    }

    public void showSystemUI()
    {
        if (Gtaf.isDebug()) LogHelper.log("showSystemUI");
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Restores the same flags initWinManager sets, so isFullscreen reports false afterwards.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }

    synchronized public void start()
    {
        // Only a fast pre-check: two quick starts can both post a show, and show repeats the
        // mIsVisible test so the second one returns early.
        if (mIsVisible)
            return;
        showOnUI();
    }

    synchronized public void stop() {
        hide();
    }

    public void turnScreenOn()
    {
        if (!mIsVisible)
            return;
        // Replaces the flags outright, so FLAG_FULLSCREEN is lost and isFullscreen returns false
        // after this call.
        mOverlayLayoutParams.flags =
          WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
          | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
          | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
          | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
          | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
          | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
          | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }

    synchronized public void unlockOrientation() {
        if(!mIsVisible)
            return;
        mOverlayLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }

    private void onViewLoaded()
    {
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "onViewLoaded");

        }
    }

    private void onViewUnloaded()
    {
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "onViewUnloaded");
        }

    }


    public void addListener(AnchorListener client)
    {

        mListeners.addUnique(client);
    }

    public void hideSystemUIOnUI()
    {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                hideSystemUI();

            }
        });
    }

    public boolean isFullscreen()
    {

        // Example: after hideSystemUI the flags are NOT_TOUCHABLE|FULLSCREEN, so the masked value
        // equals FLAG_FULLSCREEN and this returns true; after showSystemUI or turnScreenOn it
        // returns false.
        return ((mOverlayLayoutParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    public synchronized boolean isStarted(){
        return mIsStarted;
    }

    public void lockOrientationOnUI()
    {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                lockOrientation();

            }
        });
    }

    protected void notifyHotspotClickedListeners()
    {
        for (AnchorListener client : mListeners) {


        }
    }

    protected void notifyHotspotTouchDownListeners()
    {
        for (AnchorListener client : mListeners) {


        }
    }

    public void removeListener(AnchorListener client)
    {
        mListeners.remove(client);
    }

    public void showOnUI()
    {
        // Goes through AppHelper.postOnUi with the context rather than mUiHandler, unlike the
        // other OnUI methods.
        AppHelper.postOnUi(mContext, new Runnable() {
            @Override
            public void run() {
                show();

            }
        });
    }
    public void showSystemUIOnUI()
    {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                showSystemUI();

            }
        });
    }
    public void toggleFullscreen()
    {
        // Reads the current FLAG_FULLSCREEN bit and flips it, so two calls in a row return the
        // window to its starting state.
        setFullscreen(!isFullscreen());
    }

    public void toggleFullscreenOnUI()
    {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                toggleFullscreen();
            }
        });
    }

    public void unlockOrientationOnUI()
    {

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                unlockOrientation();
            }
        });
    }

    public static class AnchorListener{

    }

}
