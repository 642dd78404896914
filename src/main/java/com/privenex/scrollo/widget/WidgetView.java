/*
 * Builds the floating widget's panel from a layout, wires its four buttons to actions of the
 * running service, and gives the overlay base the single drag handle. setup() must run first,
 * because getView, updatePanel, setBackgroundColor and updateAlpha all use the views it assigns.
 * Button visibility follows two settings and is read again on every updatePanel call.
 */
package com.privenex.scrollo.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.privenex.scrollo.App;
import com.privenex.scrollo.R;
import com.privenex.scrollo.logic.AppService;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.ui.components.overlayor.WidgetOverlayBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget's panel: a drag handle with scroll and jump buttons that drive the running service.
 */
public class WidgetView implements WidgetOverlayBase.IWidgetView, View.OnClickListener {
    public static String TAG = "WidgetView";

    private Context mContext;
    private Widget mWidget;
    private View mView;
    private View mHandle;
    private View mScrollUp;
    private View mScrollDown;
    private View mJumpTop;
    private View mJumpBottom;

    public WidgetView(Context context, Widget widget) {
        mContext = context;
        mWidget = widget;
    }

    public void setup() {
        // Inflated without a parent, so layout attributes on the root element are ignored; the
        // view is given its size by whatever window it is added to.
        mView = LayoutInflater.from(mContext).inflate(R.layout.widget_view, null);
        mHandle = mView.findViewById(R.id.widget_handle);
        mScrollUp = mView.findViewById(R.id.widget_scroll_up);
        mScrollDown = mView.findViewById(R.id.widget_scroll_down);
        mJumpTop = mView.findViewById(R.id.widget_jump_top);
        mJumpBottom = mView.findViewById(R.id.widget_jump_bottom);

        // The handle gets no click listener; it only serves as the drag area returned by
        // getDragHandles.
        mScrollUp.setOnClickListener(this);
        mScrollDown.setOnClickListener(this);
        mJumpTop.setOnClickListener(this);
        mJumpBottom.setOnClickListener(this);

        updatePanel();
    }

    @Override
    public void onClick(View v) {
        // The id is read on the UI thread and captured as a final value for the background
        // runnable.
        final int id = v.getId();
        // The actions run the eventor, so they go to the service's background thread.
        AppService.postTask(new Runnable() {
            @Override
            public void run() {
                if (id == R.id.widget_scroll_up)
                    AppService.scrollUpAction();
                else if (id == R.id.widget_scroll_down)
                    AppService.scrollDownAction();
                else if (id == R.id.widget_jump_top)
                    AppService.scrollToTopAction();
                else if (id == R.id.widget_jump_bottom)
                    AppService.scrollToBottomAction();
            }
        });
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public List<View> getDragHandles() {
        // A new list is built on every call, holding only the handle view.
        List<View> handles = new ArrayList<>();
        handles.add(mHandle);
        return handles;
    }

    public void setBackgroundColor(int color) {
        // mutate() gives this view its own drawable state, so the color change does not reach
        // other drawables loaded from the same resource; the background must be a GradientDrawable
        // or the cast fails.
        GradientDrawable background = (GradientDrawable) mView.getBackground().mutate();
        background.setColor(color);
    }

    public void updatePanel() {
        // GONE rather than INVISIBLE, so hidden buttons take no space and the panel shrinks around
        // the visible ones.
        int scrollVisibility = App.settings().getShowScrollButtons() ? View.VISIBLE : View.GONE;
        int jumpVisibility = App.settings().getShowJumpButtons() ? View.VISIBLE : View.GONE;
        mScrollUp.setVisibility(scrollVisibility);
        mScrollDown.setVisibility(scrollVisibility);
        mJumpTop.setVisibility(jumpVisibility);
        mJumpBottom.setVisibility(jumpVisibility);
    }

    public void updateAlpha(float alpha) {
        ViewHelper.setViewAlpha(mView, alpha);
    }
}
