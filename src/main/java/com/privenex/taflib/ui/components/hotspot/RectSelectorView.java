package com.privenex.taflib.ui.components.hotspot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.taflib.helpers.DisplayHelper;

/**
 * Selection rectangle placed by margins in its parent. Dragging it moves it; dragging the handle
 * in its bottom-right corner resizes it. The border takes the active colour while dragged.
 */
public class RectSelectorView extends View {
	public static String TAG = "RectSelectorView";

	static float HANDLE_DP = 24;
	static float BORDER_DP = 2;

	private int mBgColor;
	private int mSelectorColor;
	private int mSelectorActiveColor;
	private Paint mPaint;
	private int mHandleSize;
	private int mBorderSize;

	private boolean mIsActive = false;
	private boolean mIsResizing = false;
	private float mLastX;
	private float mLastY;

	public RectSelectorView(Context context) {
		super(context);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setBgColor(int color) {
		mBgColor = color;
	}

	public void setSelectorColor(int color) {
		mSelectorColor = color;
	}

	public void setSelectorActiveColor(int color) {
		mSelectorActiveColor = color;
	}

	/**
	 * Call once the colours are set.
	 */
	public void setup() {
		mHandleSize = DisplayHelper.dpToPx(getContext(), HANDLE_DP);
		mBorderSize = DisplayHelper.dpToPx(getContext(), BORDER_DP);
		setMinimumWidth(mHandleSize * 2);
		setMinimumHeight(mHandleSize * 2);
		invalidate();
	}

	/**
	 * Top-left corner in the parent.
	 */
	public Point getPosition() {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		return new Point(lp.leftMargin, lp.topMargin);
	}

	public void setPosition(int x, int y) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		lp.leftMargin = x;
		lp.topMargin = y;
		setLayoutParams(lp);
	}

	/**
	 * The selection in the parent's coordinates, grown by the handle size on every side so that
	 * touches just beside the border still count as on the selector.
	 */
	public Rect getAugmentedRect() {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		Rect rect = new Rect(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
		rect.inset(-mHandleSize, -mHandleSize);
		return rect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mBgColor);
		canvas.drawRect(0, 0, w, h, mPaint);

		mPaint.setColor(mIsActive ? mSelectorActiveColor : mSelectorColor);
		canvas.drawRect(w - mHandleSize, h - mHandleSize, w, h, mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderSize);
		canvas.drawRect(mBorderSize / 2f, mBorderSize / 2f, w - mBorderSize / 2f, h - mBorderSize / 2f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw coordinates, because the view itself moves under the finger.
		float x = event.getRawX();
		float y = event.getRawY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mIsResizing = event.getX() >= getWidth() - mHandleSize && event.getY() >= getHeight() - mHandleSize;
				mIsActive = true;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE: {
				int dx = (int) (x - mLastX);
				int dy = (int) (y - mLastY);
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
				if (mIsResizing) {
					lp.width = Math.max(getSuggestedMinimumWidth(), lp.width + dx);
					lp.height = Math.max(getSuggestedMinimumHeight(), lp.height + dy);
				} else {
					lp.leftMargin += dx;
					lp.topMargin += dy;
				}
				setLayoutParams(lp);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsActive = false;
				mIsResizing = false;
				invalidate();
				break;
		}
		mLastX = x;
		mLastY = y;
		return true;
	}
}
