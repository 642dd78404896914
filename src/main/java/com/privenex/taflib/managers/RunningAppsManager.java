/*
 * Tracks which app package and activity class are in the foreground from events pushed into
 * updateCurrentRunningApp, and tells registered listeners about package changes by posting to a
 * Handler. A package switch counts only if it differs from the current one and, apart from System
 * UI, names a real activity. Class changes inside the same package update the stored class name
 * and, when enabled, send their own event. start turns event handling on, stop turns it off, drops
 * listeners and discards pending posts, and release also drops the handler. getRunningApps
 * separately lists packages seen by UsageStatsManager in the last second.
 */
package com.privenex.taflib.managers;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RunningAppsManager {
    public static String TAG = "RunningAppsManager";


    String PACKAGE_ANDROID_SYSTEM_UI = "com.android.systemui";

    /**
     * Class-name events stay off until setEnableClassNameEvents(true) is called.
     */
    boolean mEnableClassNameEvents = false;

    List<String> mRunningApps = new ArrayList<>();
    private String mCurrentRunningApp;

    private String mCurrentClassName;

    public interface RunningAppsListener  {
        void onRunningAppChanged(String newApp);
        void onClassNameChanged(String newClassName);
    }
    private WeakArrayList<RunningAppsListener> mRunningAppsListeners = new WeakArrayList<>();



    protected boolean mStarted = false;
    protected volatile Handler mHandler;
    long mLastEventTime;
    /**
     * A null handler is logged but accepted; every notification is then dropped by the null checks
     * before posting.
     */
    public RunningAppsManager(Handler handler) {
        if (handler == null) {
            LogHelper.logx(new Exception("Null handler"));
        }
        mHandler = handler;
        mLastEventTime = 0;
        reset();
    }



    /**
     * Events for the package already current are rejected. System UI skips the activity check.
     * Other packages pass only if the package/class pair resolves to an activity, so a null class
     * is rejected.
     */
    private boolean isAllowed(String pkg, String className) {
        // A null pkg throws here, so callers must pass a package name.
        if (pkg.equals(mCurrentRunningApp)) {
            return false;
        }


        if (!pkg.equals(PACKAGE_ANDROID_SYSTEM_UI)) {
            boolean isActivity = className != null
                    && (tryGetActivity(new ComponentName(pkg, className)) != null);
            if (!isActivity){
                LogHelper.log(TAG, "Not an activity ! ");
                return false;
            }
        }


        return true;
    }

    public List<String> getRunningApps() {

        if (Gtaf.isDebug())LogHelper.log(TAG, "getRunningApps ");
        Context context = Gtaf.getContext();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();

        // The query window covers only the last 1000 ms of the daily interval.
        List<UsageStats> appList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000, time);
        if (appList != null && appList.size() > 0) {
            // The previous contents are replaced only when the query returns something; an empty
            // or null result leaves the last list in place.
            mRunningApps.clear();
            for (UsageStats usageStats : appList) {
                mRunningApps.add(usageStats.getPackageName());
            }
        }

        // Own package is excluded, and the internal list itself is returned, so callers see later
        // refreshes.
        mRunningApps.remove(context.getPackageName());

        return mRunningApps;

    }





    public void notifyClassnameChangedListeners(final String classname) {
        if (!mStarted) return;
        if (mHandler != null) {
            // Listeners are read when the Runnable runs on the handler's thread, so adds or
            // removes made after posting still take effect.
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            Iterator<RunningAppsListener> it = mRunningAppsListeners.iterator();
                            while (it.hasNext()) {
                                RunningAppsListener listener = it.next();
                                listener.onClassNameChanged(classname);
                            }

                        }
                    }
            );
        }
    }


    public void notifyRunningAppStateListeners(final String pkg) {
        if (!mStarted) return;
        LogHelper.log(TAG, "notifyRunningAppStateListeners listeners " + mRunningAppsListeners.size());
        if (mHandler != null) {
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            Iterator<RunningAppsListener> it = mRunningAppsListeners.iterator();
                            while (it.hasNext()) {
                                RunningAppsListener listener = it.next();
                                listener.onRunningAppChanged(pkg);
                            }
                        }
                    }
            );
        }
    }


    public synchronized void release() {
        // Unlike stop, this keeps listeners; nulling the handler makes later notify calls do
        // nothing even if start is called again.
        mStarted = false;
        mHandler = null;
    }

    public void reset() {
        LogHelper.log(TAG, " reset");
        mCurrentRunningApp = "";
        mCurrentClassName = "";
    }

    public synchronized void start() {
        mStarted = true;
    }


    public synchronized void stop() {
        mStarted = false;
        // Listeners must re-register after a restart; removeCallbacksAndMessages(null) discards
        // notifications already posted but not yet run.
        mRunningAppsListeners.clear();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Notifies directly without the isAllowed filter and without updating the stored package or
     * class.
     */
    public void updateCurrentRunningApp(String pkg) {
        if (!mStarted){
            if (Gtaf.isDebug())LogHelper.log(TAG, "not started");
            return;
        }
        LogHelper.log(TAG, "updateCurrentRunningApp " + pkg);
        onRunningAppChanged(pkg);
    }


    public void updateCurrentRunningApp(String pkg, String className) {
        if (!mStarted) return;

        if (className != null) {
            // A new class in the current package updates only the class name, and isAllowed below
            // then rejects the event, so no package notification follows.
            if (pkg.equals(mCurrentRunningApp)) {
                if (!className.equals(mCurrentClassName)) {
                    mCurrentClassName = className;
                    if (mEnableClassNameEvents) {
                        notifyClassnameChangedListeners(className);
                    }
                }
            }
        }

        if (!isAllowed(pkg, className)) {
            return;
        }
        // mCurrentClassName can end up null only for System UI, because isAllowed rejects a null
        // class for any other package.
        mCurrentRunningApp = pkg;
        mCurrentClassName = className;
        mLastEventTime = System.currentTimeMillis();
        updateCurrentRunningApp(pkg);
    }


    private void onRunningAppChanged(String pkg) {
        notifyRunningAppStateListeners(pkg);
    }

    private ActivityInfo tryGetActivity(ComponentName componentName) {
        try {
            // Flag 0 asks for no extra metadata; a package/class pair that is not a declared
            // activity throws NameNotFoundException and yields null.
            return Gtaf.getContext().getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getCurrentClassName() {
        // Both getters map null to an empty string, so callers can compare the result without a
        // null check.
        return mCurrentClassName==null?"": mCurrentClassName;
    }

    public String getCurrentRunningApp() {
        return mCurrentRunningApp==null?"": mCurrentRunningApp;
    }


    public void addListener(RunningAppsListener listener) {
        mRunningAppsListeners.addUnique(listener);
    }

    public void removeListener(RunningAppsListener listener) {
        mRunningAppsListeners.remove(listener);
    }

    public void setEnableClassNameEvents(boolean on) {
        mEnableClassNameEvents = on;
    }



}
