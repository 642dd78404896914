/*
 * Shows a floating overlay window above other apps, holding either a transparent tap target
 * (display mode) or a rectangle selector that fills the screen (edit mode). start() stores the
 * requested position, size and mode, then posts show() to the UI thread. show() sets the window
 * parameters for the mode and adds the view; after the first layout pass, onViewLoaded() shows the
 * matching child and sizes it. Registered listeners receive touch-down, touch-up and click events
 * from the hotspot, and the selector's position and size when an edit ends with a tap outside it.
 * mIsVisible guards every add, remove and update of the window.
 */
package com.privenex.taflib.ui.components.hotspot;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.R;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Dimension;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;

import java.util.Iterator;

public class HotspotOverlay  extends RelativeLayout {
	public static String TAG = HotspotOverlay.class.getSimpleName();

	
	/**
	 * Base class with empty methods, so a subclass overrides only the callbacks it needs.
	 */
	public static class HotspotListener {
        public void onTouchUp(){}
        public void onTouchDown(){}
        public void onHotspotChanged(Point pos, Size size){}
        public void onClick(){}
    }
	
	/**
	 * In show() and onViewLoaded(), a value other than these two skips both mode branches.
	 */
	public static int MODE_DISPLAY = 0;
	public static int MODE_EDIT = 1;
	
	private int mMode;
	
	protected Context mContext;

	private RectSelectorView mRectSelector;
	private View mHotspot;

	private boolean mIsAreaPointerMoving = false;
	/**
	 * Set only after addView() in show() and cleared in hide(). mIsStarted is set as soon as
	 * show() begins, so isStarted() can be true before the window is added.
	 */
	private boolean mIsVisible = false;
	private boolean mIsStarted = false;
	
	private WindowManager mWinManager;
	private WindowManager.LayoutParams mOverlayLayoutParams;
	
	protected WeakArrayList<HotspotListener> mListeners;
	
	/**
	 * Last values passed to start(). show() reads them to place the window, and onViewLoaded()
	 * reads them to size the visible child.
	 */
	private Point mHotspotPosition;
	private Dimension mHotspotSize;
	 
	/**
	 * Handler() binds to the looper of the constructing thread, and the *OnUi orientation methods
	 * run on that thread.
	 */
	private Handler mUiHandler;

	public HotspotOverlay(Context context) {
		super(context);
		mContext = context;
		
		mUiHandler = new Handler();
		 
		initWinManager();
		initView();
		
		mListeners = new WeakArrayList<HotspotListener>();
	}

	/**
	 * Edit mode uses the selector's augmented rect. Display mode builds the rect from the
	 * hotspot's window location: a 100x100 hotspot at (40,60) gives (40,60,140,160).
	 */
	private Rect getHotspotRect(){
		Rect rect;
		
		if(mMode == MODE_EDIT){
			rect = mRectSelector.getAugmentedRect();	
		}else{
			Point pos = ViewHelper.getLocationInWindow(mHotspot);
			rect = new Rect(pos.x, pos.y, pos.x + mHotspot.getWidth(), pos.y + mHotspot.getHeight());	
		}
		
		return rect;
	}
	/**
	 * Reads the requested layout size rather than the measured size of the selector.
	 */
	private Size getHotspotSize(){
		Size size = new Size();
		
		RelativeLayout.LayoutParams  lparams = (RelativeLayout.LayoutParams)mRectSelector.getLayoutParams();
		
		size.width = lparams.width;
		size.height = lparams.height;
		
		return size;
		
	}
	private Point getHotspotPosition(){
		return new Point(mRectSelector.getPosition());	
	}
    /**
     * Makes exactly one child visible. Display mode places the whole window at the stored
     * position, so only the hotspot's size is set here. Edit mode fills the screen with the
     * window, so the selector is moved to the stored position inside it.
     */
    private void onViewLoaded() {
    	if(Gtaf.isDebug()) LogHelper.log(TAG, "onViewLoaded");
    	
    	if(mMode == MODE_DISPLAY){
    		if(Gtaf.isDebug()) LogHelper.log("Hotspot visible");
    		
			mHotspot.setVisibility(VISIBLE);
			mRectSelector.setVisibility(GONE);

			ViewHelper.resizeView(mHotspot, mHotspotSize.width, mHotspotSize.height);

    	}else if(mMode == MODE_EDIT){
    		mRectSelector.setVisibility(VISIBLE);
    		mHotspot.setVisibility(GONE);
    		
    		mRectSelector.setPosition(mHotspotPosition.x, mHotspotPosition.y);
    		ViewHelper.resizeView(mRectSelector, mHotspotSize.width, mHotspotSize.height);
    	}

    }
    
	private void onViewUnloaded() {
		if(Gtaf.isDebug()) LogHelper.log(TAG, "onViewUnloaded");
	} 
	
	public synchronized void end() {
 
	    if(mIsVisible){
	    	hide();  
	    }
		
	}
	
	/**
	 * Removes the view only while it is attached, so a second call does nothing instead of
	 * removing a view that is not in the window manager.
	 */
	public synchronized void hide() {
		
		 if(mIsVisible){
	    		mWinManager.removeView(this);
				mIsVisible = false;
				mIsStarted = false;
	    	 }
	}

	void initView(){
	    	
	    	setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	    	
	    	// Focusability lets onKeyDown() receive the back key, but only in edit mode; display
	    	// mode adds the window with FLAG_NOT_FOCUSABLE.
	    	setFocusable(true);
	    	setFocusableInTouchMode(true);
	    	setClickable(true);
	    	
	    	// The 100x100 sizes here are replaced by the stored size in onViewLoaded().
	    	mHotspot = new View(mContext);
	    	RelativeLayout.LayoutParams  lp = new RelativeLayout.LayoutParams(100, 100);
	    	mHotspot.setBackgroundColor(Color.TRANSPARENT);
	    	mHotspot.setFocusable(true);
	    	mHotspot.setClickable(true);
	    	addView(mHotspot, lp);
	    	
	    	mRectSelector = new RectSelectorView(mContext);
	    	RelativeLayout.LayoutParams  lp2 = new RelativeLayout.LayoutParams(100, 100);
	    	addView(mRectSelector, lp2);
	    	
	    	mRectSelector.setBgColor(ResHelper.getResColor(mContext, R.color.hotspot_bc));
	    	mRectSelector.setSelectorColor(ResHelper.getResColor(mContext, R.color.hotspot_selector_normalColor));
	    	mRectSelector.setSelectorActiveColor(ResHelper.getResColor(mContext, R.color.hotspot_selector_ActiveColor));
	    	mRectSelector.setup();
	    	
	    	mHotspot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					notifyHotspotClickedListeners();
				}
			});
			
			// Returning false leaves the event unconsumed, so the click listener above still
			// fires. isTouchDown reports a touch-up only after a down this listener saw. A 20 ms
			// vibration marks each down.
			mHotspot.setOnTouchListener(new View.OnTouchListener() {
				boolean isTouchDown = false;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						isTouchDown = true;

						((Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
						notifyHotspotTouchDownListeners();
					
					}else if(event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL){
						 
						if(isTouchDown){
							notifyHotspotTouchUpListeners();	
						}
						
						isTouchDown = false;
					}
			        
					return false;
				}
			});
			
			// New objects replace the stored position and size, so reload() drops the values from
			// the last start() call.
			mHotspotPosition = new Point();
			mHotspotSize = new Dimension();
	    	
		}
	    /**
	     * Top-left gravity makes x and y in show() offsets from the screen's top-left corner.
	     * show() fills in the size, position and flags.
	     */
	    void initWinManager() {

			mOverlayLayoutParams = new WindowManager.LayoutParams();
	 
			mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				
			mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;

			mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

	 
			mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		 
	    }
		
			 
	    /**
	     * An instance method, so an existing overlay is needed to create a separate one.
	     */
	    public HotspotOverlay newInstance(Context context){
    	return new HotspotOverlay(context);	 
    }
	
    /**
     * Listeners are called in list order on the thread that raised the event.
     */
    protected void notifyHotspotChangedListeners(Point pos, Size size){
    	Iterator<HotspotListener> it = mListeners.iterator();
        while(it.hasNext()){
        	HotspotListener listener = it.next();
        	listener.onHotspotChanged(pos, size);
        }
	}
    protected void notifyHotspotClickedListeners(){
    	Iterator<HotspotListener> it = mListeners.iterator();
        while(it.hasNext()){
        	HotspotListener listener = it.next();
        	listener.onClick();
        }
	}
    protected void notifyHotspotTouchDownListeners(){
    	Iterator<HotspotListener> it = mListeners.iterator();
        while(it.hasNext()){
        	HotspotListener listener = it.next();
        	listener.onTouchDown();
        }
	}
    protected void notifyHotspotTouchUpListeners(){
    	Iterator<HotspotListener> it = mListeners.iterator();
        while(it.hasNext()){
        	HotspotListener listener = it.next();
        	listener.onTouchUp();
        }
	}
	 /**
	  * addUnique means a listener added twice still gets one callback per event.
	  */
	 public void addListener(HotspotListener listener){
		 mListeners.addUnique(listener);
	}
	 public void removeListener(HotspotListener listener){
		 mListeners.remove(listener);
	}

	@Override
    protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		onViewUnloaded();
    	
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The overlay ends only while visible, and the key still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mIsVisible){
            	end();
            }
        }
 
        return super.onKeyDown(keyCode, event);
    }


		 
		/**
		 * Set when a down lands outside the hotspot rect. A gesture that starts inside, such as
		 * dragging the selector, never closes the overlay even if it is lifted outside.
		 */
		private boolean mIsDownTouched = false;
		void onTouchDown(int x, int y){
			Rect rect = getHotspotRect();
			if(!rect.contains(x, y)){
				mIsDownTouched = true;
			}
		}
		void onTouchUp(int x, int y ){

		    if(mIsDownTouched){
		        Rect rect = getHotspotRect();
		    	
		        // With the selector at (100,100,300,300), a down at (20,20) and an up at (30,30)
		        // report the position and size, then remove the overlay. An up at (150,150) leaves
		        // it open.
		        if(!rect.contains(x,y)){
		            notifyHotspotChangedListeners(getHotspotPosition(), getHotspotSize());
					end();			        
		    	}
		        
		    }
		    mIsDownTouched = false;
		}
		
		/**
		 * Handles only ACTION_DOWN and ACTION_UP, with coordinates relative to the overlay, which
		 * fills the screen in edit mode.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event){
			int action = event.getAction();
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();

			 
			switch (action) { 
				case MotionEvent.ACTION_DOWN: {
					onTouchDown(touchX, touchY);
					break;
				}
				case MotionEvent.ACTION_UP: {
					onTouchUp(touchX, touchY);

					break;
				}
			} 
			 
			return false;
		}
		
		/**
		 * Pins the window to the current screen orientation. This is skipped when the view is not
		 * attached, since updateViewLayout() needs an added view.
		 */
		public void lockOrientation(){
			if(!mIsVisible) return;
			
	        mOverlayLayoutParams.screenOrientation = DisplayHelper.getScreenOrientation(mContext);
	         
	        mWinManager.updateViewLayout(this , mOverlayLayoutParams);
		}
		public void lockOrientationOnUi(){
	        mUiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					lockOrientation();
					
				}
			});
	         
		}
		
		/**
		 * Rebuilds the children and resets the stored position and size, but does not add or
		 * re-show the window.
		 */
		public void reload(){
	    	this.removeAllViews();
	    	
	    	initView();
	    }
	  
	    public synchronized void show() {
	    	
	        if(mIsVisible) return;
	        mIsStarted = true;
	        final HotspotOverlay  view = this;  
	        // The listener removes itself, so onViewLoaded() runs once per show().
	        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	              public void onGlobalLayout() {
	            	  ViewHelper.removeOnGlobalLayoutListener(view, this);
	                  onViewLoaded(); 
	              }
	        });
	        
	    	if(mMode == MODE_DISPLAY){
	    		Size screenSize = DisplayHelper.getScreenSize(mContext);

	    		if(Gtaf.isDebug()) LogHelper.log("MODE_DISPLAY mHotspotPosition x:" + mHotspotPosition.x + " , y:" + mHotspotPosition.y);
	    		mOverlayLayoutParams.width = mHotspotSize.width;
	    		mOverlayLayoutParams.height =  mHotspotSize.height;
 
	    		mOverlayLayoutParams.x =  mHotspotPosition.x;
	    		mOverlayLayoutParams.y =   mHotspotPosition.y;

		    	// Clamps the window on screen. On a 1080x1920 screen, a 200-high window at y=1800
		    	// gives 1800+200 >= 1920, so y becomes 1720. An x of -10 becomes 0. A window
		    	// larger than the screen gets a negative offset.
		    	if(mOverlayLayoutParams.y < 0){
		    		mOverlayLayoutParams.y = 0;
		    	} else if (mOverlayLayoutParams.y + mOverlayLayoutParams.height >= screenSize.height) {
		    		mOverlayLayoutParams.y = screenSize.height -  mOverlayLayoutParams.height;
		    	}
		    	
		    	if(mOverlayLayoutParams.x < 0){
		    		mOverlayLayoutParams.x = 0;
		    	} else if (mOverlayLayoutParams.x + mOverlayLayoutParams.width >= screenSize.width) {
		    		mOverlayLayoutParams.x = screenSize.width -  mOverlayLayoutParams.width;
		    	}

	    		if(Gtaf.isDebug()) LogHelper.log("MODE_DISPLAY x:" + mOverlayLayoutParams.x + " , y:" + mOverlayLayoutParams.y);
	    		if(Gtaf.isDebug()) LogHelper.log("MODE_DISPLAY w:" + mHotspotSize.width + " , w:" + mHotspotSize.height); 	  
		    	
		    	// Touches outside the small window pass to the apps beneath, and key input stays
		    	// with them.
		    	mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
			                  | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		    	
	    		
	    	}else if(mMode == MODE_EDIT){
	    		mOverlayLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	    		mOverlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

	    		mOverlayLayoutParams.x = 0;
	    		mOverlayLayoutParams.y = 0;
	    		
	    		// Without FLAG_NOT_FOCUSABLE, the full-screen window can take the back key.
	    		mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	    	}
	    	
	    	// Runs on the caller's thread. showOnUi() is the path that posts it through AppHelper.
	    	mWinManager.addView(this , mOverlayLayoutParams);
	    	mIsVisible = true;	
	    }
	   
	    public void showOnUi(){
	    	
	    	AppHelper.postOnUi(mContext, new Runnable() {
				public void run() {
					show();

				}
			});
	    }
	    
	    /**
	     * The values are always stored. If the overlay is visible in the same mode, nothing is
	     * redrawn until the next show(). A mode change ends the overlay and posts a fresh show().
	     */
	    public synchronized void start(int mode, int x, int y, int width, int height){
			mHotspotPosition.x = x;
			mHotspotPosition.y = y;
			
			mHotspotSize.width = width;
			mHotspotSize.height = height;

			if(!mIsVisible){
	    		mMode = mode;
	    		showOnUi();
	    	}else{
				if(mode != mMode) {
		    		mMode = mode;
		    		end();
					showOnUi();
				}
	    	}
		} 
	    
	    /**
	     * Returns orientation control to the system, and only while the window is attached.
	     */
	    public synchronized void unlockOrientation(){
	    	if(!mIsVisible) return;
	    	
	    	mOverlayLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	    	 
			mWinManager.updateViewLayout(this , mOverlayLayoutParams);
		}
		/**
		 * Posts to the handler's thread, like lockOrientationOnUi().
		 */
		public void unlockOrientationOnUi() {
			mUiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					unlockOrientation();
					
				}
			});
			
		}
		
		public synchronized boolean isStarted(){
			return mIsStarted;
		}
}
