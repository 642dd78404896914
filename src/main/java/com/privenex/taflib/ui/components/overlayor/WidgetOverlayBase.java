package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Base of a floating widget shown through an Overlayor. The overlayor is used for one show/hide
 * cycle; release() replaces it with a fresh one for the next show().
 */
public abstract class WidgetOverlayBase {
    public static String TAG = "WidgetOverlayBase";

    /**
     * The widget's view as the overlay needs it: the content and the handles that drag it.
     */
    public interface IWidgetView {
        View getView();
        List<View> getDragHandles();
    }

    protected Context mContext;
    protected Overlayor mOverlayor;

    public WidgetOverlayBase(Context context) {
        mContext = context;
        mOverlayor = new Overlayor(context);
    }

    public Context getContext() {
        return mContext;
    }

    protected void setupWidgetView(IWidgetView widgetView) {
        mOverlayor.setContentView(widgetView.getView());
        mOverlayor.setDragHandles(widgetView.getDragHandles());
    }

    public void release() {
        mOverlayor = new Overlayor(mContext);
    }

    public abstract void show();

    public abstract void hide();

    public abstract void pinOnUi();
}
