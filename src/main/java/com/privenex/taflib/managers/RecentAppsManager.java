/*
 * Keeps an ordered list of at most eight recently used packages, fed by running-app change events,
 * and lets callers step backward or forward through it in a loop, skipping a launcher entry when
 * there is another choice. addApp inserts each new package right after the current one and makes
 * it current. The get methods only read, while the move methods also change the current package
 * but leave the list order alone. start must run before any event arrives, since every package
 * check uses the context it stores.
 */
package com.privenex.taflib.managers;

import android.content.Context;

import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;

public class RecentAppsManager implements RunningAppsManager.RunningAppsListener {
    public static String TAG = "RecentAppsManager";

    private String mRunningApp;
    /**
     * The static is set during class initialization, before any instance exists, so this starts at
     * 8 and nothing shown changes it.
     */
    private int mMaxRecentApps =  RECENT_APPS_LIST_SIZE;
    private ArrayList<String> mRecentApps = new ArrayList<>();
    private static int RECENT_APPS_LIST_SIZE = 8;


    private Context mContext;


    /**
     * Only launchable or launcher packages are kept. A package already in the list keeps its place
     * and just becomes current. Example: with [A,B,C] and B current, adding D inserts at index 2,
     * giving [A,B,D,C] with D current. If the anchor app is not in the list, indexOf gives -1 and
     * the new app goes to index 0.
     */
    private void addApp(String _app) {
        boolean isLaunchable = PackageHelper.isLaunchable(mContext, _app);
        if (isLaunchable || PackageHelper.isLauncher(mContext, _app)) {
            if (!mRecentApps.contains(_app)) {
                int lastAppIndex;
                // last app was the launcher, then we put new app just after the last app
                if (PackageHelper.isLauncher(mContext, mRunningApp)) {
                    lastAppIndex = mRecentApps.indexOf(getPreviousApp());
                } else {// put the new app after current app
                    lastAppIndex = mRecentApps.indexOf(mRunningApp);
                }

                // Inserting at the cursor rather than appending keeps the list in the order that
                // the previous/next stepping walks.
                mRecentApps.add(lastAppIndex + 1, _app);
            }

            // Beyond the limit, the first entry is dropped.
            if (mRecentApps.size() > mMaxRecentApps) {
                // Index 0 is the front of the list, which is not always the oldest entry, because
                // inserts happen at the cursor.
                mRecentApps.remove(0);
            }

            mRunningApp = _app;
        }
    }

    @Override
    public void onClassNameChanged(String newClassName) {

    }


    @Override
    public void onRunningAppChanged(String newApp) {
        addApp(newApp);
    }


    /**
     * Steps one slot back from the current app and wraps to the end. A current app missing from
     * the list gives -1 - 1 = -2, which also wraps to the last entry. Example: with [A,L,B], B
     * current and L a launcher, index 1 is L, so it steps once more to A. At most one launcher is
     * skipped. An empty list returns the current app as it is.
     */
    public String getPreviousApp() {
        String prevApp = mRunningApp;
        int prevIndex;
        if (mRecentApps.size() > 0) {
            prevIndex = mRecentApps.indexOf(mRunningApp) - 1;
            if (prevIndex < 0) {
                prevIndex = (mRecentApps.size() - 1);
            }
            prevApp = mRecentApps.get(prevIndex);

            // don't switch to launcher is there some alternative
            if (PackageHelper.isLauncher(mContext, prevApp)) {
                if (mRecentApps.size() > 1) {
                    prevIndex = prevIndex - 1;

                    if (prevIndex < 0) {
                        prevIndex = (mRecentApps.size() - 1);
                    }

                    prevApp = mRecentApps.get(prevIndex);
                }
            }
        }

        return prevApp;
    }

    public String getNextApp() {
        String nextApp = mRunningApp;
        int nextIndex;
        if (mRecentApps.size() > 0) {
            // A current app missing from the list gives -1 + 1 = 0, so stepping starts at the
            // first entry.
            nextIndex = mRecentApps.indexOf(mRunningApp) + 1;
            if (nextIndex >= mRecentApps.size()) {
                nextIndex = 0;
            }
            nextApp = mRecentApps.get(nextIndex);

            // don't switch to launcher is there some alternative
            if (PackageHelper.isLauncher(mContext, nextApp)) {
                if (mRecentApps.size() > 1) {
                    nextIndex = nextIndex + 1;

                    if (nextIndex >= mRecentApps.size()) {
                        nextIndex = 0;
                    }

                    nextApp = mRecentApps.get(nextIndex);
                }
            }
        }

        return nextApp;
    }

    public String moveToNextApp() {
        // Only the cursor moves, so a later addApp inserts next to the app chosen here.
        mRunningApp = getNextApp();
        return mRunningApp;
    }



    public String moveToPreviousApp() {
        mRunningApp = getPreviousApp();
        return mRunningApp;
    }

    public void start(Context context) {
        mContext = context;

        mRecentApps.clear();
    }

    public void stop() {
        ;
    }

    public void clear() {
        mRecentApps.clear();
    }

    void loadDefault() {
        mRunningApp = "";
    }

    public RecentAppsManager() {
        loadDefault();
    }

    /**
     * The holder class creates the single instance on the first call, and JVM class initialization
     * makes that creation run once even across threads.
     */
    public static RecentAppsManager i() {
        return Loader.INSTANCE;
    }



    private static class Loader {
        private static final RecentAppsManager INSTANCE = new RecentAppsManager();
    }
}
