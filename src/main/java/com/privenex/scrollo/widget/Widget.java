/*
 * Runs a floating overlay widget through the inherited mOverlayor. show() builds the panel view
 * and two edge-pinned icons, places them at the saved position and starts listening for preference
 * changes; hide() undoes all of this and drops the views. Both methods post their work to a
 * main-looper Handler and check mIsShowing there, so several calls in a row take effect once. The
 * listener classes hold the widget through weak references, and preference callbacks are posted
 * back to the main thread before they touch any view.
 */
package com.privenex.scrollo.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.privenex.scrollo.App;
import com.privenex.scrollo.R;
import com.privenex.scrollo.logic.AppAccessibilityService;
import com.privenex.scrollo.prefs.SettingsHelper;
import com.privenex.scrollo.utils.PermissionManager;
import com.privenex.taflib.helpers.PrefBase;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.ui.components.overlayor.Overlayor;
import com.privenex.taflib.ui.components.overlayor.WidgetOverlayBase;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class Widget extends WidgetOverlayBase {
    private static String TAG = "Widget";

    /**
     * Created lazily by i() with whichever context was available on the first call, and kept
     * afterwards.
     */
    private static Widget sInstance;


    private ImageView mRightPinnedView;
    private ImageView mLeftPinnedView;
    private WidgetView mWidget;


    private PinnedViewTouchListener mPinnedViewTouchListener;
    private OverlayorListener mOverlayorListener;
    private PrefsListener mPrefsListener;

    private Handler mUiHandler;

    /**
     * Read from any thread through isShowing(), but written only inside runnables on the main
     * thread, so it reflects the last show or hide that has actually run, not one still queued.
     */
    private volatile boolean mIsShowing = false;
    private Object mShowMutex;



    public enum WidgetOrientation {
        VERTICAL(1), HORIZONTAL(2);

        private int value;
        private static final Map<Integer, WidgetOrientation> lookup = new HashMap<Integer, WidgetOrientation>();

        static {
            // Filled once from every constant's value when the class loads, so parse is a single
            // map lookup.
            for (WidgetOrientation w : EnumSet.allOf(WidgetOrientation.class))
                lookup.put(w.getValue(), w);
        }

        WidgetOrientation(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static WidgetOrientation parse(int value) {
            // Unknown values fall back to VERTICAL: parse(3) returns VERTICAL, while parse(2)
            // returns HORIZONTAL.
            WidgetOrientation res = lookup.get(value);
            if (res == null)
                res = VERTICAL;
            return res;
        }
    }


//Constructors

    public static Widget i() {
        if (sInstance == null) {
            // Prefers the accessibility service as the context and falls back to the application
            // context when AppAccessibilityService.i() returns null.
            Context context = AppAccessibilityService.i();
            if (context == null) {
                context = App.getContext();
            }
            sInstance = new Widget(context);
        }
        return sInstance;
    }

    public Widget(Context context){
        super(context);
        init();
    }


    private void init() {

        // All view work goes through this main-looper handler, so show, hide, pinOnUi and
        // preference updates run on the main thread in the order they were posted.
        mUiHandler =  new Handler(Looper.getMainLooper());

        mShowMutex = new Object();
        mIsShowing = false;

        // The listeners are created once and reused across every show/hide cycle.
        mPinnedViewTouchListener = new PinnedViewTouchListener(this);
        mOverlayorListener = new OverlayorListener(this);

        mPrefsListener = new PrefsListener(this);
    }



    protected void onPrefChanged(String key)
    {

        // Drag handles are refreshed after appearance changes, not after panel updates
        boolean reloadRequired = true;

        // Runs on the main thread via PrefsListener; it reads mWidget, which exists only between
        // show() and hide(), so a change posted before hide() ran is dropped.
        if (mWidget == null) {
            return;
        }
        if (key.equals(SettingsHelper.KEY_PREF_SHOW_JUMP_BUTTONS)) {
            mWidget.updatePanel();
            reloadRequired = false;
        }else if (key.equals(SettingsHelper.KEY_PREF_SHOW_SCROLL_BUTTONS)) {
            mWidget.updatePanel();
            reloadRequired = false;
        }else if (key.equals(SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR)) {
            mWidget.setBackgroundColor(App.settings().getWidgetBackgroundColor());
        }else if (key.equals(SettingsHelper.KEY_PREF_PINNED_WIDGET_TRANSPARENCY)) {
            updatePinnedWidgetAlpha();
        }else if (key.equals(SettingsHelper.KEY_PREF_WIDGET_TRANSPARENCY)) {
            updateWidgetAlpha(App.settings().getWidgetTransparency());
        } else {
            // Keys not handled above change nothing.
            reloadRequired = false;
        }

        if(reloadRequired){
            // Re-reads the handles from the current mWidget, so overlay dragging matches its views
            // after the change.
            mOverlayor.setDragHandles(mWidget.getDragHandles());
        }
    }


    void setupPinnedViews(){
        // Both icons start at the unpinned opacity; the touch listener raises it to full only
        // while one is pressed.
        float alpha = getPinnedViewAlpha(false);

        mRightPinnedView = new ImageView(getContext());
        mRightPinnedView.setImageResource(R.drawable.ic_widget_right_pinned);
        ViewHelper.setViewAlpha(mRightPinnedView, alpha);

        mLeftPinnedView = new ImageView(getContext());
        mLeftPinnedView.setImageResource(R.drawable.ic_widget_left_pinned);
        ViewHelper.setViewAlpha(mLeftPinnedView, alpha);

    }


    void setupWidgetView(){

        // A new WidgetView is built on each show, and hide() nulls it, so only settings carry over
        // between sessions.
        mWidget = new WidgetView(getContext(), this);
        mWidget.setup();

        mWidget.setBackgroundColor(App.settings().getWidgetBackgroundColor());
        super.setupWidgetView(mWidget);
    }


    @Override
    public void show() {

        // Checked on the calling thread; without overlay permission nothing is queued and
        // mIsShowing stays false.
        if(!PermissionManager.hasOverlayPermission())
            return;

        mUiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mIsShowing) {
                    return;
                }
                // The views must exist before the alpha update and setContentView below, because
                // both dereference mWidget.
                setupPinnedViews();
                setupWidgetView();


                updateWidgetAlpha(App.settings().getWidgetTransparency());

                mOverlayor.setContentView(mWidget.getView());
                mOverlayor.setDragHandles(mWidget.getDragHandles());


                mOverlayor.setRightPinnedView(mRightPinnedView);
                mOverlayor.enableRightPinning(true);

                mOverlayor.setLeftPinnedView(mLeftPinnedView);
                mOverlayor.enableLeftPinning(true);

                mOverlayor.setPinnedViewTouchListener(mPinnedViewTouchListener);
                mOverlayor.setLeftPinSensitivity(0.1f);
                mOverlayor.setRightPinSensitivity(0.1f);
                mOverlayor.addListener(mOverlayorListener);

                // This reads back the position that OverlayorListener.onPreHide stored.
                Point pos = App.settings().getWidgetPos();
                mOverlayor.show(pos.x, pos.y);


                // Registered only after the views are attached, so posted preference updates find
                // mWidget set; mIsShowing is raised last.
                App.settings().addPrefsListener(Widget.this.mPrefsListener);
                mIsShowing = true;
            }
        });
    }

    public void updatePinnedWidgetAlpha(){
        float alpha = getPinnedViewAlpha(false);

        ViewHelper.setViewAlpha(mLeftPinnedView, alpha);
        ViewHelper.setViewAlpha(mRightPinnedView, alpha);
    }

    public void updateWidgetAlpha(int transparency){
        // Converts a transparency percent into opacity: 30 gives 1.0 - 0.3 = 0.7, 0 gives full
        // opacity and 100 gives 0.
        float alpha = 1.0f - transparency/100.0f;
        updateWidgetAlpha(alpha);
    }

    public void updateWidgetAlpha(float alpha){
        // Needs mWidget, which exists only between a completed show and hide.
        mWidget.updateAlpha(alpha);
    }

    private float getPinnedViewAlpha(boolean pinned){
        float alpha;
        if(pinned){
            alpha = 1.0f;
        }else{
            // Unpinned opacity is capped at 70%
            int transVal = 100 - App.settings().getPinnedWidgetTransparency();
            // A stored transparency of 20 gives transVal 80, which is capped to 0.7; a
            // transparency of 50 gives 0.5.
            alpha = (transVal < 70?transVal: 70)/100.0f;
        }

        return alpha;

    }
    @Override
    public void hide() {

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mIsShowing) {
                    return;
                }

                // Removed first, so no new preference callbacks are posted while the views are
                // torn down.
                App.settings().removePrefsListener(Widget.this.mPrefsListener);


                mOverlayor.hide();
                mOverlayor.release();

                Widget.this.release();

                // Clearing these references lets the next show() rebuild every view from scratch.
                mWidget = null;
                mRightPinnedView = null;
                mLeftPinnedView = null;
                mIsShowing = false;
            }
        });
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public void pinOnUi() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike show and hide, this runnable does not check mIsShowing.
                mOverlayor.pin();
            }
        });
    }


    /**
     * A static class with a weak reference, so the overlay holding this listener does not keep the
     * widget alive.
     */
    private static class OverlayorListener extends Overlayor.OverlayorListener{
        WeakReference<Widget> outerPtr;

        public OverlayorListener(Widget outer){
            outerPtr = new WeakReference(outer);
        }

        @Override
        public void onPreHide() {
            Widget outer = outerPtr.get();
            if(outer == null)
                return;

            // Saves the overlay's current position to settings, so the next show() reopens there.
            Point pos = outer.mOverlayor.getPosition();
            App.settings().setWidgetPos(pos);
        }
    }


    static class PinnedViewTouchListener implements View.OnTouchListener{
        WeakReference<Widget> outerPtr;

        public PinnedViewTouchListener(Widget outer){
            outerPtr = new WeakReference(outer);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Widget outer = outerPtr.get();
            if(outer == null)
                return false;

            // Full opacity while pressed; the unpinned opacity returns on release, cancel or an
            // outside touch.
            if( event.getAction() == MotionEvent.ACTION_DOWN  ){
                ViewHelper.setViewAlpha(v, outer.getPinnedViewAlpha(true));
            }else if( event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL ||
                    event.getAction() == MotionEvent.ACTION_OUTSIDE){
                ViewHelper.setViewAlpha(v,outer.getPinnedViewAlpha(false));
            }
            // Returns false, so this listener does not consume the event.
            return false;
        }
    }


    static class PrefsListener implements PrefBase.PrefsListener {
        WeakReference<Widget> outerPtr;

        public PrefsListener(Widget outer){
            outerPtr = new WeakReference(outer);
        }
        /**
         * May be called on any thread; the key reaches Widget.onPrefChanged through the main
         * handler, where the mWidget check happens.
         */
        public void onPrefChanged(final String key) {
            final Widget outer = outerPtr.get();
            if(outer == null)
                return;

            outer.mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    outer.onPrefChanged(key);
                }
            });

        }
    }

}
