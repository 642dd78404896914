/*
 * A round power toggle whose look is built entirely from layered gradient drawables plus a tinted
 * power icon. A touch counts only inside the inner circle, so the rim is excluded. Pressing swaps
 * to the pressed background; releasing inside flips the on/off state and then calls the stored
 * click listener. updateGraphics rebuilds both backgrounds and the icon from mState and mDim.
 * onSizeChanged sets mDim and redraws, and onMeasure keeps the view square. Until onSizeChanged
 * runs, mDim is 0, so the drawables have no rim inset and the icon keeps its decoded size.
 */
package com.privenex.scrollo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.privenex.scrollo.R;
import com.privenex.scrollo.utils.UiUtil;
import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.ViewHelper;

public class ActivationButton extends AppCompatImageButton {

    /**
     * Fraction of mDim used as the rim inset. For example, mDim 200 gives a 20 px border.
     */
    float RIM_SIZE_FACTOR = 0.1f;
    /**
     * The inner shadow is this fraction of the rim border; a 20 px border gives a 10 px shadow.
     */
    float BUTTON_SHADOW_SIZE_FACTOR = 0.5f;
    /**
     * Icon edge as a fraction of mDim; mDim 200 gives a 40 px square icon.
     */
    float ICON_SIZE_FACTOR = 0.2f;

    /**
     * Smaller side of the view, set in onSizeChanged; all rim, shadow and icon sizes scale from
     * it.
     */
    int mDim;

    int STATE_OFF = 0;
    int STATE_ON = 1;
    int mState = STATE_OFF;
    boolean mCancelClick = false;

    /**
     * Held here instead of being registered with View, so clicks are reported only from the touch
     * listener.
     */
    OnClickListener mOnClickListener;

    /**
     * Both backgrounds are rebuilt on every updateGraphics call; the pressed flag picks which one
     * is set.
     */
    LayerDrawable mPressedBg;
    LayerDrawable mNormalBg;

    public ActivationButton(Context context) {
        super(context);
        init();
    }

    public ActivationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActivationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stacks three oval layers: the full-size rim radial gradient, an inner shadow radial
     * gradient, and the inner button linear gradient. The shadow layer's bottom inset is smaller
     * by shadowWidth, so it peeks below the button. With mDim 200, the shadow insets are 20, 20,
     * 20, 10 against the button's 20 on all sides.
     */
    private LayerDrawable createNormalDrawable(boolean active) {

        float[] positions;
        int[] colors;

        int border = 0;
        Context themedContext = UiUtil.getAppThemedContext(getContext());

        colors = new int[]{
                ThemeHelper.getColor(themedContext, R.attr.activationBtn_normal_rimStartColor),
                ThemeHelper.getColor(themedContext, R.attr.activationBtn_normal_rimEndColor)
        };

        positions = new float[]{0f, 1.0f};

        Drawable rimGradientDrawable = GraphicsHelper.createRGradient(GraphicsHelper.SHAPE_OVAL, colors, positions);

        //add button shadow
        border = (int)(mDim*RIM_SIZE_FACTOR);
        colors = new int[]{
                ThemeHelper.getColor(themedContext, R.attr.activationBtn_innerButtonShadowStartColor),
                ThemeHelper.getColor(themedContext, R.attr.activationBtn_innerButtonShadowEndColor), Color.TRANSPARENT};

        // The shadow colour runs from 60% to 95% of the radius and then fades to transparent at
        // the edge.
        positions = new float[]{0.6f, 0.95f, 1f};
        Drawable buttonShadowGradientDrawable = GraphicsHelper.createRGradient(GraphicsHelper.SHAPE_OVAL, colors, positions);

        int shadowWidth = (int)(border*BUTTON_SHADOW_SIZE_FACTOR);

        // create power button drawable
        border = (int)(mDim*RIM_SIZE_FACTOR);
        colors = new int[]{
                ThemeHelper.getColor(themedContext, R.attr.activationBtn_normal_innerButtonStartColor),
                ThemeHelper.getColor(themedContext, R.attr.activationBtn_normal_innerButtonEndColor)};
        positions = new float[]{0f, 1.0f};
        Drawable buttonGradientDrawable = GraphicsHelper.createLGradient(GraphicsHelper.SHAPE_OVAL, colors, positions);

        LayerDrawable imageDrawable = new LayerDrawable(new Drawable[]{rimGradientDrawable, buttonShadowGradientDrawable, buttonGradientDrawable});
        imageDrawable.setLayerInset(1, border, border, border, border - shadowWidth);
        imageDrawable.setLayerInset(2, border, border, border, border);

        return imageDrawable;
    }

    /**
     * Uses the same rim but only two layers, with no shadow and the pressed colours, so the button
     * looks pushed in.
     */
    private LayerDrawable createPressedDrawable(boolean active) {

        float[] positions;
        int[] colors;

        int border = 0;
        Context themedContext = UiUtil.getAppThemedContext(getContext());

        colors = new int[]{
                ThemeHelper.getColor(themedContext, R.attr.activationBtn_normal_rimStartColor),
                ThemeHelper.getColor(themedContext, R.attr.activationBtn_normal_rimEndColor)
        };

        positions = new float[]{0f, 1.0f};

        Drawable rimGradientDrawable = GraphicsHelper.createRGradient(GraphicsHelper.SHAPE_OVAL, colors, positions);

        border = (int)(mDim*RIM_SIZE_FACTOR);
        colors = new int[]{
                ThemeHelper.getColor(themedContext, R.attr.activationBtn_pressed_innerButtonStartColor),
                ThemeHelper.getColor(themedContext, R.attr.activationBtn_pressed_innerButtonEndColor)};
        positions = new float[]{0f, 1.0f};
        Drawable buttonGradientDrawable = GraphicsHelper.createLGradient(GraphicsHelper.SHAPE_OVAL, colors, positions);

        LayerDrawable imageDrawable = new LayerDrawable(new Drawable[]{rimGradientDrawable, buttonGradientDrawable});

        imageDrawable.setLayerInset(1, border, border, border, border);

        return imageDrawable;
    }

    /**
     * Compares squared distances, so no square root is needed; a point exactly on the circle
     * counts as outside.
     */
    private boolean inCircle(float targetX, float targetY, float xc, float yc, float r) {

        return Math.pow(targetX - xc, 2) + Math.pow(targetY - yc, 2) < Math.pow(r, 2);
    }

    private void init() {

        setState(STATE_OFF);
        setOnTouchListener(new OnTouchListener() {
            boolean down = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press that starts inside the inner circle arms the toggle; the down flag
                // lives in this listener instance.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isTouchInside(event.getX(), event.getY())) {
                        updateGraphics(true);
                        down = true;
                    }
                }

                // The state flips only when the press both started and ended inside. The listener
                // runs after the flip, so isOn already reports the new state. The flag and
                // graphics are reset either way.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (down) {
                        if (isTouchInside(event.getX(), event.getY())) {
                            setState(!isOn());
                            if (mOnClickListener != null)
                                mOnClickListener.onClick(v);
                        }
                    }
                    down = false;
                    updateGraphics(false);
                }
                // A cancelled gesture restores the unpressed look without toggling.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    down = false;
                    updateGraphics(false);
                }
                // Returning false leaves the event unconsumed, so the ImageButton's own handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * The radius is half the smaller side minus the rim. For a 200x200 view, the centre is 100,100
     * and the radius is 80, so a touch at 100,15 (85 away) lands on the rim and is ignored.
     */
    private boolean isTouchInside(float x, float y) {

        int xc = getWidth() / 2;
        int yc = getHeight() / 2;

        int border = (int)(mDim*RIM_SIZE_FACTOR);
        int w = Math.min(getWidth(), getHeight());
        return inCircle(x, y, xc, yc, w / 2 - border);
    }


    // control the graphics state
    private void updateGraphics(boolean pressed) {
        Context context = getContext();
        Context themedContext = UiUtil.getAppThemedContext(context);
        // The icon is decoded and rescaled on every call, including each press and release.
        Bitmap imageBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_power);

        int iconSize = (int)(mDim*ICON_SIZE_FACTOR);
        imageBitmap = resizeBitmap(imageBitmap, iconSize, iconSize);

        BitmapDrawable powerDrawable = new BitmapDrawable(getResources(), imageBitmap);

        int tintColor  =  ThemeHelper.getColor(themedContext, R.attr.myIconTint);
        Drawable icon ;

        // ON tints the icon with myIconTint; any other state uses the disabledBtnIconBackground
        // colour.
        if(mState == STATE_ON) {
            mNormalBg = createNormalDrawable(true);
            mPressedBg = createPressedDrawable(true);

            icon = UiUtil.tintIcon(powerDrawable, tintColor);
        }
        else {

            mNormalBg = createNormalDrawable(false);
            mPressedBg = createPressedDrawable(false);

            tintColor  =  ThemeHelper.getColor(themedContext, R.attr.disabledBtnIconBackground);
            icon = UiUtil.tintIcon(powerDrawable, tintColor);
        }

        if (pressed) {
            ViewHelper.setBackground(this, mPressedBg);
        } else {
            ViewHelper.setBackground(this, mNormalBg);
        }
        setImageDrawable(icon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Squares the view at four fifths of the smaller measured side. For example, 300x250
        // becomes 200x200; the multiply happens before the integer divide.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
        min = (min*4/5 );

        setMeasuredDimension(min, min);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // Every size-dependent drawable depends on mDim, so the graphics are rebuilt right after
        // it changes.
        mDim = Math.min(w, h);
        updateGraphics(false);
    }

    /**
     * Non-positive targets, as when mDim is still 0, return the input unchanged. Otherwise the
     * source is stretched to exactly width by height with filtering, without keeping its aspect
     * ratio; a 96x96 source scaled to 40 uses a ratio of about 0.417.
     */
    public Bitmap resizeBitmap(Bitmap bitmap, int width, int height){
        if(width<=0 || height<=0){
            return bitmap;
        }

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        float ratioX = width / (float) bitmap.getWidth();
        float ratioY = height / (float) bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(newBitmap);

        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return newBitmap;
    }

    public void setState(boolean on) {
        LogHelper.log("ActiviationButton", "state "+on );
        setState(on ? STATE_ON : STATE_OFF);
    }

    public boolean isOff() {
        return mState == STATE_OFF;
    }

    public boolean isOn() {
        return mState == STATE_ON;
    }

    public void setOff() {
        setState(STATE_OFF);
    }
    public void setOn() {
        setState(STATE_ON);
    }

    /**
     * Stores the value as given and redraws it unpressed. A value other than STATE_ON is drawn
     * with the off styling, and isOn and isOff both return false for it.
     */
    public void setState(int state) {

        mState = state;
        if(state == STATE_OFF)
            mState = STATE_OFF;
        else if(state == STATE_ON)
            mState = STATE_ON;

        updateGraphics(false);
    }

    /**
     * Overridden to keep the listener for the touch handler instead of passing it to View.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }
}
