/*
 * Carries out Eventor scroll commands through a ScrollInjector built on an AccessibilityService,
 * and turns the injector's events back into State notifications for registered listeners. Each
 * scroll, leap and is-scrolling query passes through the optional direction reversal before it
 * reaches the injector. Setters record values in the Params object returned by getParams and
 * forward most of them to the injector, skipping window bounds and start positions that have not
 * changed. start registers this object as the injector's listener and stop removes it, while
 * activate, deactivate, pause and resume only set flags.
 */
package com.privenex.scrollo.eventor;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;

public class  AccessibilityEventor implements Eventor, ScrollInjector.Listener {
    public static String TAG = "AccessibilityEventor";

    private Context mContext;
    private AccessibilityService mAccessibilityService;
    private Params mParams;
    private WeakArrayList<Listener> mListeners;
    private ScrollInjector mScrollInjector;
    private boolean  mIsActivated;
    private boolean  mIsPaused;

    /**
     * The injector is created before the bounds and start position are set, since both setters
     * forward to it; the defaults are the full screen rectangle and its centre.
     */
    public AccessibilityEventor(Context context, AccessibilityService accessibilityService){
        mContext = context;
        mAccessibilityService = accessibilityService;
        mListeners = new WeakArrayList<>();
        mParams = new Params();

        mScrollInjector = new ScrollInjector(mContext, mAccessibilityService);
        Size size = DisplayHelper.getScreenSize(mContext);
        setWindowBounds(new Rect(0,0, size.width, size.height));
        setScrollStartPosition( new Point(size.width/2,size.height/2));
    }


    /**
     * With reversal on, the requested direction is swapped before the comparison, so
     * isScrollingDown checks whether the injector is scrolling UP.
     */
    private boolean isScrollingTo(Direction direction){
        LogHelper.log(TAG, "isScrollingTo " + direction.name());

        if (mParams.reverseScrollDirection) {
            direction = reverseDirection(direction);
        }
        return mScrollInjector.isScrolling() && mScrollInjector.getScrollDirection() == direction;
    }

    /**
     * Jumps straight to an end: scrollToTop leaps UP, or DOWN when reversal is on.
     */
    private void leapTo(Direction direction) {

        if (mParams.reverseScrollDirection) {
            direction = reverseDirection(direction);
        }
        mScrollInjector.leap(direction);
    }

    /**
     * Swaps UP with DOWN and LEFT with RIGHT.
     */
    private Direction reverseDirection(Direction direction){

        if (direction == Direction.UP) {
            direction = Direction.DOWN;
        }
        else if ( direction == Direction.DOWN) {
            direction = Direction.UP;
        }
        else if (direction == Eventor.Direction.RIGHT ) {
            direction = Eventor.Direction.LEFT;
        }
        else if ( direction == Eventor.Direction.LEFT) {
            direction = Eventor.Direction.RIGHT;
        }
        else {
            direction = Direction.DOWN;
        }
        return direction;
    }


    private void scrollTo(Direction direction){
        LogHelper.log(TAG, "scrollTo " + direction.name());

        if (mParams.reverseScrollDirection) {
            direction = reverseDirection(direction);
        }

        // A repeated command in the running direction is ignored; a new direction stops the
        // current scroll with stopScrolling(false) before starting again.
        if (mScrollInjector.isScrolling() ){
            if (mScrollInjector.getScrollDirection() == direction){
                return;
            }
            mScrollInjector.stopScrolling(false);
        }

        // PagingMode.NONE means continuous scrolling; any other mode moves page by page, using the
        // values given to setPagingParams.
        if (mParams.pagingMode == PagingMode.NONE){
            mScrollInjector.startScrolling(direction);
        }
        else {
            mScrollInjector.startPaging(direction);
        }
    }

    /**
     * addUnique keeps a listener from being registered twice, so it receives each state once.
     */
    @Override
    public void addListener(Listener listener){
        mListeners.addUnique(listener);
    }

    @Override
    public void applyParams() {

    }

    @Override
    public void applyStaticParams() {

    }

    /**
     * Only sets the flags; the injector is started separately by start().
     */
    @Override
    public boolean activate() {
        try {
            mIsActivated = true;
            mIsPaused = false;
            return true;
        }
        catch (Exception e){
            LogHelper.logx(e);
            return false;
        }
    }



    /**
     * Sends the state to each registered listener in list order.
     */
    public void notifyStateListeners(State state){
        for (Listener listener: mListeners){
            listener.onEventorStateChanged(state);
        }
    }

    /**
     * Stops the current scroll and cancels any gesture the injector is performing; mIsPaused is
     * left unchanged.
     */
    @Override
    public boolean pauseScrolling() {
        mScrollInjector.stopScrolling();
        mScrollInjector.cancelGesture();
        return true;
    }

    /**
     * Stores the three paging values in mParams and passes the same values to the injector, so the
     * two stay in step.
     */
    @Override
    public void setPagingParams(PagingMode pagingMode, int pagingDelay, boolean enableInfinitePaging) {
        mParams.pagingDelayMs = pagingDelay;
        mParams.pagingMode = pagingMode;
        mParams.enableInfinitePaging = enableInfinitePaging;
        mScrollInjector.setPagingParams(pagingMode, pagingDelay, enableInfinitePaging);
    }

    @Override
    public void setScrollSpeed(int value) {
        mParams.scrollSpeed = value;
        mScrollInjector.setScrollSpeed(mParams.scrollSpeed);
    }

    /**
     * A zero x or y is replaced by the screen centre, written into the passed Point itself; on a
     * 1080x2340 screen, Point(0, 500) becomes (540, 1170). A position equal to the stored one is
     * not forwarded.
     */
    @Override
    public void setScrollStartPosition(Point value) {
        Size size;
        if (value.x == 0 || value.y == 0) {
            size = DisplayHelper.getScreenSize(mContext);
            value.x = size.width/2;
            value.y = size.height/2;
        }

        if (mParams.scrollStartPosition.x == value.x &&
                mParams.scrollStartPosition.y == value.y) {
            return;
        }
        mParams.scrollStartPosition = value;
        mScrollInjector.setScrollStartPosition(value);
    }

    /**
     * Null or zero-size bounds fall back to the full screen; bounds equal to the stored ones are
     * not sent again.
     */
    @Override
    public void setWindowBounds(Rect windowBounds) {
        LogHelper.log(TAG, "setWindowBounds " +  windowBounds);

        if (windowBounds == null || windowBounds.width()==0 || windowBounds.height()==0) {
            Size size = DisplayHelper.getScreenSize(mContext);
            windowBounds = new Rect(0,0, size.width, size.height);
        }

        if (mParams.windowBounds.equals(windowBounds)) {
            return;
        }
        mParams.windowBounds = windowBounds;
        mScrollInjector.setWindowBounds(windowBounds);
    }

    /**
     * The injector is started before this object listens to it; any exception is logged and false
     * is returned.
     */
    @Override
    public boolean start() {
        try {
            mScrollInjector.start();
            mScrollInjector.addListener(this);
            return true;

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return false;
    }

    /**
     * The listener is removed before the injector stops, so events raised while stopping are not
     * relayed.
     */
    @Override
    public boolean stop() {
        mScrollInjector.removeListener(this);
        mScrollInjector.stop();
        return true;
    }


    /**
     * Turns infinite paging off and leaves the stored paging delay as it was.
     */
    @Override
    public void setPagingParams(PagingMode pagingMode) {
        mParams.pagingMode = pagingMode;
        mParams.enableInfinitePaging = false;
        mScrollInjector.setPagingParams(pagingMode);
    }
    @Override
    public boolean deactivate() {
        mIsActivated = false;
        return true;
    }
    @Override
    public Params getParams() {
        return mParams;
    }
    @Override
    public boolean isActivated() {
        return mIsActivated;
    }
    @Override
    public boolean isPaging() {
        return mScrollInjector.isScrolling();
    }
    @Override
    public boolean isPaused() {
        return false;
    }
    @Override
    public boolean isScrolling() {
        return mScrollInjector.isScrolling();
    }
    @Override
    public boolean isScrollingDown() {
        return isScrollingTo(Direction.DOWN);
    }
    @Override
    public boolean isScrollingLeft() {
        return isScrollingTo(Direction.LEFT);
    }
    @Override
    public boolean isScrollingRight() {
        return isScrollingTo(Direction.RIGHT);
    }

    @Override
    public boolean isScrollingUp() {
        return isScrollingTo(Direction.UP);
    }


    @Override
    public boolean pause() {
        mIsPaused = true;
        return true;
    }
    @Override
    public void removeListener(Listener listener){
        mListeners.remove(listener);
    }
    @Override
    public boolean resume() {
        mIsPaused  = false;
        return true;
    }



    // Commands
    //---------------------------------
    @Override
    public boolean scrollDown() {
        scrollTo(Direction.DOWN);
        return true;
    }
    @Override
    public boolean scrollLeft() {
        scrollTo(Direction.LEFT);
        return true;
    }
    @Override
    public boolean scrollRight() {
        scrollTo(Direction.RIGHT);
        return true;
    }
    @Override
    public boolean scrollToBottom() {
        leapTo(Direction.DOWN);
        return true;
    }
    @Override
    public boolean scrollToLeftmost() {
        leapTo(Direction.LEFT);
        return true;
    }
    @Override
    public boolean scrollToRightmost() {
        leapTo(Direction.RIGHT);
        return true;
    }
    @Override
    public boolean scrollToTop() {
        leapTo(Direction.UP);
        return true;
    }
    @Override
    public boolean scrollUp() {
        scrollTo(Direction.UP);
        return true;
    }





    // Setup
    //---------------------------------
    @Override
    public void setFingerCount(int number){
        // Forwarded straight to the injector and not recorded in mParams.
        mScrollInjector.setFingerCount(number);

    }
    /**
     * Only stored in mParams; nothing here forwards it to the injector.
     */
    @Override
    public void setScrollOrientation(ScrollOrientation value) {
        mParams.scrollOrientation = value;
    }
    /**
     * Converts seconds to milliseconds, e.g. 5 becomes 5000.
     */
    @Override
    public void setScrollTimeout(int seconds) {
        mScrollInjector.setScrollTimeout(seconds*1000);
    }
    @Override
    public void setScrollType(ScrollType value) {

    }
    /**
     * Read each time a command or query runs, so a change applies to the next scroll, leap or
     * scrolling check without restarting a running scroll.
     */
    @Override
    public void toggleScrollDirectionReverse(boolean value){
        mParams.reverseScrollDirection = value;
    }

    @Override
    public void toggleSwipeMode(SwipeMode swipeMode, boolean enable, int param) {


    }

    @Override
    public void useDefaultFingerCount() {
        mScrollInjector.useDefaultFingerCount();
    }


    // Injector events
    //----------------
    @Override
    public void onLeaped() {
        // Each injector callback maps to one State sent to all listeners: leap completed, paging
        // started, scroll started and scroll stopped.
        notifyStateListeners(State.LEAP_COMPLETED);
    }

    @Override
    public void onPagingStarted() {
        notifyStateListeners(State.PAGING_STARTED);
    }

    @Override
    public void onScrollStarted() {
        notifyStateListeners(State.SCROLL_STARTED);
    }

    @Override
    public void onScrollStopped() {
        notifyStateListeners(State.SCROLL_STOPPED);
    }


}
