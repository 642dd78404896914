/*
 * Runs auto-scrolling as a foreground Android service. onStartCommand wraps each incoming Intent
 * in a ProcessActionTask and posts it to a private HandlerThread; after a system restart the
 * Intent is null and the request is treated as recover. On that thread processAction dispatches
 * start, stop, recover and scroll requests. startAction builds an Eventor on top of the
 * accessibility service, wires it to a RunningAppsManager and the preference listener, and applies
 * scroll settings; stopAction and unloadAction undo this and stop the service. Static helpers
 * reach the live service through sInstance, which is set in onCreate and cleared in onDestroy, and
 * they do nothing while it is null.
 */
package com.privenex.scrollo.logic;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.accessibility.AccessibilityEvent;

import com.privenex.scrollo.App;
import com.privenex.scrollo.MainActivity;
import com.privenex.scrollo.R;
import com.privenex.scrollo.eventor.AccessibilityEventor;
import com.privenex.scrollo.eventor.Eventor;
import com.privenex.scrollo.prefs.SettingsHelper;
import com.privenex.scrollo.utils.FeatureUtil;
import com.privenex.scrollo.utils.PermissionManager;
import com.privenex.scrollo.utils.Util;
import com.privenex.scrollo.widget.Widget;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.PrefBase;
import com.privenex.taflib.managers.RunningAppsManager;
import com.privenex.taflib.types.BreakException;
import com.privenex.taflib.types.Size;

import java.lang.ref.WeakReference;

public class AppService extends Service implements PrefBase.PrefsListener {

    public static String TAG = AppService.class.getSimpleName();

    public static String EXTRA_ARGS = "extraArgs";
    /**
     * Extra that onStartCommand reads to find the ResultReceiver, which sendResult later answers.
     */
    public static String KEY_RECEIVER = "dataReceiver";
    /**
     * Bundle keys that sendResult fills: the boolean outcome and an int error code, which is 0
     * unless a caller passes another.
     */
    public static String KEY_RESULT = "dataResult";
    public static String KEY_STATE = "dataState";
    public static String KEY_ERROR = "keyError";
    /**
     * processAction checks only whether this key is present, not its value; NotificationUtil adds
     * it to the exit action so the shade closes first.
     */
    public static String KEY_FROM_NOTIFICATION = "argFromNotification";

    /**
     * Also used when the sticky service is recreated with a null Intent.
     */
    public static String ACTION_RECOVER = "autoscroller.action.recover";
    public static String ACTION_DEACTIVATE = "autoscroller.action.deactivate";
    public static String ACTION_ACTIVATE = "autoscroller.action.activate";
    public static String ACTION_START = "autoscroller.action.start";
    public static String ACTION_STOP = "autoscroller.action.stop";

    public static String ACTION_SCROLL_UP = "autoscroller.action.scrollUp";
    public static String ACTION_SCROLL_DOWN = "autoscroller.action.scrollDown";

    public static String ACTION_PAUSE_SCROLL = "autoscroller.action.pauseScroll";

    /**
     * Passed as the resultCode of ResultReceiver.send, so a receiver can tell which request the
     * bundle answers.
     */
    public static int ACTION_CODE_STATE_CHANGED = 0;
    public static int ACTION_CODE_START = 1;
    public static int ACTION_CODE_RECOVER = 27;
    public static int ACTION_CODE_SCROLL_UP = 19;
    public static int ACTION_CODE_SCROLL_DOWN = 20;


    /**
     * Passed to startForeground; it starts as the empty notification and is rebuilt with the exit
     * action once started or when the language changes.
     */
    Notification mNotification;
    /**
     * Volatile because UI-thread callbacks and static helpers read it; it is null before init and
     * after stopBackgroundThread, and postTask checks for that.
     */
    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;
    /**
     * Starts as the service itself; the first ProcessActionTask and each language change replace
     * it with App.getLocalizedContext().
     */
    protected  Context mContext;

    RunningAppsListener mRunningAppsListener;
    RunningAppsManager mRunningAppsManager;

    Handler mUiHandler = new Handler();

    private Eventor mEventor;

    Eventor.Listener mEventorListener;
    /**
     * Becomes true only after every step of startAction succeeds; preference, running-app and
     * orientation updates return early while it is false.
     */
    boolean mStarted = false;
    /**
     * Follows the eventor's SCROLL_STARTED/SCROLL_STOPPED states, but only in PagingMode.NONE.
     */
    boolean mScrolling = false;

    /**
     * Last known rotation angle, so onConfigurationChanged can ignore changes that are not
     * rotations.
     */
    protected int mCurrentOrientationAngle;

    /**
     * Static handle to the running service, so callers outside it can reach it without binding;
     * null outside onCreate..onDestroy.
     */
    static AppService sInstance  = null;

    protected  int mState;

    /**
     * The order matters: the background thread must start before RunningAppsManager receives
     * mAsyncHandler, or the manager would get null.
     */
    private void init()
    {
        loadDefaults();
        startBackgroundThread();
        
        mRunningAppsManager = new RunningAppsManager(mAsyncHandler);
        mCurrentOrientationAngle = DisplayHelper.getScreenOrientationAngle(mContext);

        mRunningAppsListener = new RunningAppsListener(this);
        mEventorListener = new EventorListener();
    }

    void loadDefaults()
    {

    }

    /**
     * Drops the task without notice when no service exists or the handler was cleared by
     * stopBackgroundThread.
     */
    public static void postTask(Runnable task)
    {
        AppService inst = AppService.i();
        if(inst != null && inst.mAsyncHandler != null)
            inst.mAsyncHandler.post(task);
    }

    /**
     * Runs on the caller's thread, not the background thread, and passes a null receiver, so no
     * result is sent.
     */
    public static void scrollDownAction()
    {
        AppService inst = AppService.i();
        if(inst != null)
            inst.scrollDownAction(null);
    }

    public static void scrollUpAction()
    {
        AppService inst = AppService.i();
        if(inst != null)
            inst.scrollUpAction(null);
    }

    /**
     * Unlike the scroll up/down paths, these calls have no try/catch, so an eventor exception
     * reaches the caller.
     */
    public static void scrollToTopAction()
    {
        AppService inst = AppService.i();
        if(inst != null && inst.mEventor != null)
            inst.mEventor.scrollToTop();
    }

    public static void scrollToBottomAction()
    {
        AppService inst = AppService.i();
        if(inst != null && inst.mEventor != null)
            inst.mEventor.scrollToBottom();
    }

    /**
     * If this fails, the error is logged and mAsyncHandler stays null; postTask then drops tasks,
     * and onStartCommand's post throws into its own catch.
     */
    private void startBackgroundThread() {
        try {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    private void stopBackgroundThread() {
        try {
            if(mThread != null) {
                // quitSafely lets messages that are already due run first, and drops messages
                // delayed into the future.
                mThread.quitSafely();
                mThread = null;
            }

            if(mAsyncHandler != null)
                mAsyncHandler = null;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Stops synchronously on the caller's thread; stopAction always ends by stopping the service.
     */
    public static void stopServer()
    {
        AppService inst = AppService.i();
        if(inst != null)
            inst.stopAction();
    }

    /**
     * Reads speed and start position from settings on every call and fixes orientation ALL with no
     * reversal. It is a no-op until an eventor exists, and is reapplied on start, rotation, speed
     * change and foreground-app change.
     */
    private void updateEventorDynamicPrefs() {
        LogHelper.log(TAG, " updateEventorDynamicPrefs : " );

        Eventor.ScrollOrientation orientation = Eventor.ScrollOrientation.ALL;
        if(mEventor == null)
            return;

        int speed = settings().getScrollSpeed();
        Point scrollStartPos = settings().getScrollStartPos();
        Eventor.ScrollType scrollType;

        // Uses SMOOTH scrolling from KitKat onward and RECYCLED below it.
        if (Util.isFromKitkat())
            scrollType = Eventor.ScrollType.SMOOTH;
        else
            scrollType = Eventor.ScrollType.RECYCLED;



        mEventor.setScrollType(scrollType);
        mEventor.setScrollStartPosition(scrollStartPos);
        mEventor.setScrollSpeed(speed);

        mEventor.setScrollOrientation(orientation);
        mEventor.toggleScrollDirectionReverse(false);

        mEventor.useDefaultFingerCount();

        mEventor.applyParams();

    }


    /**
     * Below Q it opens MainActivity's permission check. From Q on it only shows toasts, one for
     * each missing item (overlay and accessibility), so both can appear.
     */
    public void alertStartConstraints() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setAction(MainActivity.ACTION_CHECK_PERMISSIONS);
            // NEW_TASK is required because the activity is started from a service context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mContext.startActivity(intent);
        }else{

            if (!PermissionManager.hasOverlayPermission()) {
                MsgHelper.toastSlow(mContext, R.string.perm_msg_enableOverlayPermission);
            }
            if (!ServerManager.isAccessibilityServiceEnabled()) {
                MsgHelper.toastSlow(mContext, R.string.perm_msg_enableAccessibility);
            }
        }
    }


    public boolean isScreenLocked() {
        KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(Context
                .KEYGUARD_SERVICE);
        return myKM.isKeyguardLocked();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int currentOrientationAngle = DisplayHelper.getScreenOrientationAngle(mContext);
        // Configuration changes also arrive for locale or UI-mode changes; only a changed angle
        // (for example 0 to 90) triggers work.
        if (currentOrientationAngle != mCurrentOrientationAngle) {
            mCurrentOrientationAngle = currentOrientationAngle;
            // On the background thread, which also starts and stops the eventor.
            postTask(new Runnable() {
                @Override
                public void run() {
                    onOrientationChanged();
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.log(AppService.TAG, "onCreate");
        // sInstance is set before init so static helpers can reach the service at once; postTask
        // still waits for the handler that init creates.
        sInstance = this;
        mContext = this;
        init();

        mNotification = NotificationUtil.buildEmptyNotification(mContext);
        // Goes to the foreground at once with the notification that has no action; onStartCommand
        // repeats this call.
        startForeground(NotificationUtil.NOTIFICATION_ID, mNotification);

    }


    @Override
    public void onDestroy() {
        LogHelper.log(AppService.TAG, "onDestroy");
        super.onDestroy();
        // Only the thread and the static handle are released here; the eventor and widget are torn
        // down by stopAction.
        stopBackgroundThread();
        sInstance = null;

    }

    /**
     * Runs on the background thread and does nothing unless started: it resets the window bounds
     * to the full screen from (0,0) and reapplies the settings.
     */
    public void onOrientationChanged() {
        LogHelper.log(TAG, "onOrientationChanged");
        if (isStarted())
        {
            // The eventor's context can keep the display size from when it was made; the app
            // context follows the rotation.
            Size size = DisplayHelper.getScreenSize(App.getContext());
            onWindowBoundsChanged(new Rect(0, 0, size.width, size.height));
            updateEventorDynamicPrefs();
        }
    }


    public static void onServerStateChanged() {
        LogHelper.log(AppService.TAG, "onServerStateChanged");
    }

    /**
     * Entry point for accessibility events; the work is moved onto the background thread.
     */
    public static void processAccessibilityEvent(int eventType, CharSequence packageName, CharSequence className)
    {
        AppService inst = AppService.i();
        if(inst != null)
            inst.processAccessibilityEventAsync(eventType, packageName, className);
    }

    /**
     * This is called only when some preferences changed.
     */
    @Override
    public void onPrefChanged(String key) {
        LogHelper.log(AppService.TAG, "onPrefChanged key : " + key);

        // Swaps in the localized context so that later notification text uses the new language;
        // the notification is rebuilt right away only while started.
        if(key.equals(SettingsHelper.KEY_PREF_LANGUAGE))
        {
             mContext = App.getLocalizedContext();
             if(isStarted())
               updateNotification();
        }

        LogHelper.log(AppService.TAG, "mStarted : " + mStarted);

        // While started, only a scroll-speed change reaches the eventor; other keys change nothing
        // here.
        if (mStarted) {
            if (key.equals(SettingsHelper.KEY_PREF_SCROLL_SPEED)) {
                updateEventorDynamicPrefs();
            }
        }
    }

    /**
     * This method is called when current foreground running app changes
     * and when the server is on
     */
    protected void onRunningAppChanged(String packageName) {

        try {
            if (!mStarted)
                return;

            // Settings are reapplied to the eventor each time the foreground app changes.
            updateEventorDynamicPrefs();

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start so that a startForegroundService request is always matched by
        // startForeground, including repeat starts after onCreate.
        startForeground(NotificationUtil.NOTIFICATION_ID, mNotification);

        String action = null;
        Intent argIntent = null;
        ResultReceiver receiver = null;

        if( intent != null) {
            LogHelper.log(AppService.TAG, "onStartCommand   action : " + intent.getAction());
            action = intent.getAction();
            receiver = intent.getParcelableExtra(AppService.KEY_RECEIVER);
            argIntent = intent;
        }else{
            LogHelper.log(AppService.TAG, "onStartCommand   intent is null");
            action = AppService.ACTION_RECOVER;
            argIntent = new Intent(action);
        }

        try {
            // A null action is logged through the catch and nothing is posted.
            if(action == null)
                throw new Exception("Action is null");

            // For the synthesized recover Intent getExtras() is null; processAction handles a null
            // bundle.
            mAsyncHandler.post(new ProcessActionTask(this, action, argIntent.getExtras(), receiver));

        } catch (Exception e) {
            LogHelper.logx(e);
        }

        // START_STICKY asks the system to recreate the service after it is killed, and it then
        // arrives here with a null Intent.
        return START_STICKY;
    }

    /**
     * Runs on the background thread. It returns true on success or on a BreakException, and false
     * on any other exception or when start conditions are missing; finally calls unloadAction,
     * which stops the service, whenever the result is false.
     */
    public boolean startAction() {
        boolean result = false;
        try {
            do {
                //all conditions are satisfied
                if (FeatureUtil.hasStartConditions()) {

                    // Checked before anything is created, so this early exit (result true) leaves
                    // nothing to unload.
                    if (!AppAccessibilityService.isValid()) {
                        ServerManager.alertAccessibilityError(AppService.this.mContext);
                        throw new BreakException("Accessibility service not working");
                    }

                    mEventor = createEventor();
                    mEventor.addListener(mEventorListener);
                    mRunningAppsManager.addListener(mRunningAppsListener);
                    mRunningAppsManager.reset();
                    mRunningAppsManager.start();

                    // A failed start falls into the generic catch: result false, then
                    // unloadAction.
                    if(!mEventor.start())
                        throw new Exception("Failed to start eventor");

                    registerReceiver();

                    mNotification = NotificationUtil.buildNotification(mContext);
                    NotificationUtil.updateNotification(mContext, mNotification);

                    // When the screen is off, the eventor and notification are already running,
                    // but mStarted stays false and no prefs listener is added; the result is still
                    // true.
                    if(!DisplayHelper.isScreenOn(mContext))
                        throw new BreakException("Screen off");


                    // Clears the stored scrolling flag before the eventor is activated, so a value
                    // from an earlier run does not carry over.
                    SettingsHelper.i().setScrolling(false);
                    updateEventorDynamicPrefs();

                    mEventor.activate();
                    mEventor.resume();

                    if (!Widget.i().isShowing())
                        Widget.i().show();

                    // The listener and mStarted are set last, so onPrefChanged and
                    // onRunningAppChanged cannot push settings before setup has finished.
                    settings().addPrefsListener(this);
                    mStarted = true;
                    SettingsHelper.i().setServerStarted(true);

                    result = true;
                } else {

                    alertStartConstraints();
                    unloadAction();
                    result = false;
                }
            } while (false);

        } catch (BreakException e) {
            LogHelper.logx(e);
            result = true;
        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        }finally {
            if(!result)
                unloadAction();
        }

        return result;

    }


    /**
     * mStarted is cleared first so callbacks that arrive during teardown return early. finally
     * always calls unloadAction, and the result is false only on an exception that is not a
     * BreakException.
     */
    public boolean stopAction() {
        LogHelper.log("start stopAction ");
        boolean result = true;
        try {
            do {

                mStarted = false;

                if (Widget.i().isShowing())
                    Widget.i().hide();

                if(mEventor != null){
                    mEventor.deactivate();
                    mEventor.removeListener(mEventorListener);
                    mEventor.stop();

                }

                mRunningAppsManager.reset();
                mRunningAppsManager.removeListener(mRunningAppsListener);
                mRunningAppsManager.stop();

                SettingsHelper.i().setServerStarted(false);
                settings().removePrefsListener(AppService.this);

            } while (false);

        } catch (BreakException e) {
            LogHelper.logx(e);
        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        }finally {
            unloadAction();
        }

        LogHelper.log("end stopAction ");
        return result;

    }


    /**
     * Releases the running-apps manager and clears the stored started flag so that recover will
     * not restart. It then blocks the calling thread for 500 ms before stopSelf.
     */
    public void unloadAction(){
        LogHelper.log(TAG, "unloadAction start");

        mRunningAppsManager.release();

        SettingsHelper.i().setServerStarted(false);

        LangHelper.sleep(500);
        stopSelf();

        LogHelper.log(TAG, "unloadAction end");
    }

    /**
     * Rebuilds the notification with the current mContext, so a language change is applied; it
     * does nothing when not started.
     */
    public void updateNotification() {
        if(isStarted()) {
            mNotification = NotificationUtil.buildNotification(mContext);
            NotificationUtil.updateNotification(mContext, mNotification);
        }
    }

    /**
     * Any exception is logged and swallowed, including one from a null eventor.
     */
    protected void onWindowBoundsChanged(Rect rect) {
        try {
            mEventor.setWindowBounds(rect);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }


    protected void sendResult( ResultReceiver receiver, int state, boolean result) {
        sendResult(receiver, state, result, 0);
    }

    /**
     * The receiver must be non-null; each caller checks this first. The state becomes the
     * resultCode.
     */
    protected void sendResult( ResultReceiver receiver, int state, boolean result, int error) {

        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_RESULT, result);
        bundle.putInt(KEY_ERROR, error);
        receiver.send(state, bundle);
    }

    /**
     * With no eventor the NullPointerException is caught, the result is false, and the receiver
     * still gets ACTION_CODE_SCROLL_DOWN with false.
     */
    public boolean scrollDownAction(ResultReceiver receiver) {
        boolean result = true;
        try {

            result = mEventor.scrollDown();

        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        }finally {
            if(receiver != null)
                sendResult(receiver, ACTION_CODE_SCROLL_DOWN, result);
        }

        return result;
    }

    /**
     * Same as scrollDownAction, but it reports ACTION_CODE_SCROLL_UP.
     */
    public boolean scrollUpAction(ResultReceiver receiver) {
        boolean result = true;
        try {

            result = mEventor.scrollUp();

        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        }finally {
            if(receiver != null)
                sendResult(receiver, ACTION_CODE_SCROLL_UP, result);
        }

        return result;
    }


    public void recoverAsync() {
        postTask(new Runnable() {
            @Override
            public void run() {
                recoverAction(null);
            }
        });

    }

    /**
     * When already started it does nothing and reports true. Otherwise the stored flag decides:
     * for example, if the process was killed while running, the flag is true and startAction runs
     * again; if not, the service unloads.
     */
    public boolean recoverAction(ResultReceiver receiver)
    {
        boolean result = true;
        try {
            if(!isStarted()){
                if (SettingsHelper.i().getServerStarted())
                    result = startAction();
                else
                    unloadAction();
            }
        } catch (BreakException e) {
            // A BreakException leaves result true.
            LogHelper.logx(e);

        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        }finally {
            if(receiver != null)
                sendResult(receiver, ACTION_CODE_RECOVER, result);
        }

        return result;
    }

    /**
     * Closes the notification panel before dispatching when the request came from the
     * notification. Known actions return true whatever their own outcome; other actions, such as
     * ACTION_ACTIVATE or ACTION_PAUSE_SCROLL, return false and send no reply.
     */
    protected boolean processAction(String action, Bundle bundle, ResultReceiver receiver) {
        boolean result = false;
        boolean fromNotif = bundle != null && bundle.containsKey(KEY_FROM_NOTIFICATION);
        if (fromNotif && AppAccessibilityService.i() != null) {
            AppAccessibilityService.i().closeNotificationPanel();
        }

        if (action.equals(ACTION_RECOVER)) {
            recoverAction(receiver);
            result = true;
        } else if (action.equals(ACTION_SCROLL_UP)) {
            scrollUpAction(receiver);
            result = true;

        } else if (action.equals(ACTION_SCROLL_DOWN)) {
            scrollDownAction(receiver);
            result = true;

        } else if (action.equals(ACTION_STOP)) {
            stopAction();
            result = true;
        } else if (action.equals(ACTION_START)) {
            startAction();
            result = true;
        }
        
        return result;
    }

    private void registerReceiver() {
        LogHelper.log("registerReceiver");
    }

    /**
     * Binding is not supported; the service is driven only by start Intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Holds the service weakly so that a queued task does not keep a destroyed service alive; if
     * the service is gone, run returns without acting.
     */
    protected static class ProcessActionTask implements Runnable {
        WeakReference<AppService> outerPtr;
        String action;
        ResultReceiver receiver;
        Bundle extras;
        public ProcessActionTask(AppService context, String action, Bundle extras,
                                 ResultReceiver receiver) {
            this.outerPtr = new WeakReference<AppService>(context);
            this.action  = action;
            this.receiver = receiver;
            this.extras = extras;
        }

        @Override
        public void run() {
            AppService outerRef = outerPtr.get();
            if(outerRef == null)
                return;

            // While mContext is still the service itself, it is replaced once with the localized
            // context before the first action runs.
            if(outerRef.mContext == outerRef)
                outerRef.mContext = App.getLocalizedContext();
            outerRef.processAction(action, extras, receiver);

        }
    }

    private class EventorListener implements Eventor.Listener {

        @Override
        public void onEventorStateChanged(Eventor.State state) {
            LogHelper.log(AppService.TAG, "onEventorStateChanged " + state);

            // DEACTIVATED, which stopAction's deactivate can produce, leaves the scrolling flags
            // unchanged.
            if(state == Eventor.State.DEACTIVATED)
                return;

            // The in-memory and stored scrolling flags are updated only in PagingMode.NONE; in
            // other modes they keep their last value.
            if (mEventor.getParams().pagingMode == Eventor.PagingMode.NONE) {

                if (state == Eventor.State.SCROLL_STARTED) {
                    mScrolling = true;
                    SettingsHelper.i().setScrolling(true);

                } else if (state == Eventor.State.SCROLL_STOPPED) {
                    mScrolling = false;
                    SettingsHelper.i().setScrolling(false);
                }
            }

        }

    }
    /**
     * Only window-state changes with both names present update the current app. The update runs on
     * the background thread, whose handler was given to RunningAppsManager.
     */
    void processAccessibilityEventAsync(int eventType, CharSequence packageName, CharSequence className) {

        postTask(new Runnable() {
            @Override
            public void run() {
                if(eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                        && packageName != null && className != null ) {
                    mRunningAppsManager.updateCurrentRunningApp(packageName.toString()
                            , className.toString());

                }
            }
        });

    }

    /**
     * Null when no service is running; callers must check.
     */
    public static AppService i(){
        return sInstance;
    }



    public SettingsHelper settings()
    {
        return App.settings();
    }

    protected Context getContext(){
         return mContext;
    }

    public boolean isScrolling() {
        return mScrolling;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Overridable factory; startAction has already checked AppAccessibilityService.isValid()
     * before this runs.
     */
    protected Eventor createEventor(){
        return new AccessibilityEventor(mContext, AppAccessibilityService.i());
    }

    public void updatePrefs() {
        updateEventorDynamicPrefs();
    }

    /**
     * Static and holding the service weakly, so the manager does not keep the service alive; only
     * package changes are forwarded.
     */
    private static class RunningAppsListener implements RunningAppsManager.RunningAppsListener {

        WeakReference<AppService> outerPtr;
        public RunningAppsListener(AppService outerRef) {
            outerPtr = new WeakReference<AppService>(outerRef);
        }

        @Override
        public void onClassNameChanged(String className) {

        }

        @Override
        public void onRunningAppChanged(final String packageName) {

            AppService outerRef = outerPtr.get();
            if(outerRef == null)
                return;

            outerRef.onRunningAppChanged(packageName);
        }
    }

}
