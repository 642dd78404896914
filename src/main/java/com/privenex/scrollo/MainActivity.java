/*
 * Hosts the main fragment under a toolbar and serves as AppController for it, with the saved
 * language set in attachBaseContext and the theme set before the window is built. Actions arriving
 * on the launch intent or through onNewIntent are acted on in onResume. EventBus registration
 * lasts from onResume to onPause, so RestartAppEvent is handled only while this screen is in
 * front. The Upgrader is created in onCreate and released in onDestroy, so each activity instance
 * owns its own.
 */
package com.privenex.scrollo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privenex.scrollo.events.RestartAppEvent;
import com.privenex.scrollo.main.MainFragment;
import com.privenex.scrollo.pro.ProHelper;
import com.privenex.scrollo.pro.Upgrader;
import com.privenex.scrollo.ui.FragmentWrapperActivity;
import com.privenex.scrollo.utils.PermissionManager;
import com.privenex.scrollo.utils.UiUtil;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Launcher activity hosting the main screen. It also takes the permission-check and
 * accessibility-error requests that the service sends.
 */
public class MainActivity extends AppCompatActivity implements AppController {
    public static String TAG = "MainActivity";

    public static String ACTION_CHECK_PERMISSIONS = "autoscroller.action.checkPermissions";
    public static String ACTION_ACCESSIBILITY_ERROR = "autoscroller.action.accessibilityError";

    private Upgrader mUpgrader;
    private MainFragment mMainFragment;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate, makes every resource lookup of this activity use the
        // stored language; App.onCreate has already loaded the settings by the time any activity
        // starts.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase,
                App.settings().getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the window and
        // inflated views pick it up.
        UiUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ProHelper.applyProState(App.settings().getIsAppUpgraded());
        mUpgrader = new Upgrader(this);

        // On first creation the fragment is added; after a recreation the FragmentManager restores
        // it itself, so it is looked up by container id instead of adding a second copy.
        if (savedInstanceState == null) {
            mMainFragment = new MainFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, mMainFragment)
                    .commit();
        } else {
            // mMainFragment must be set on both paths, because onResume calls it for
            // ACTION_CHECK_PERMISSIONS.
            mMainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after onNewIntent and reads getIntent(), so the new intent must replace
        // the old one here.
        setIntent(intent);
    }

    /**
     * The intent's action runs once the main screen is up, both for a new launch and for an
     * intent delivered to the running activity; it is then cleared so it does not run again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        String action = getIntent().getAction();
        LogHelper.log(TAG, "onResume action " + action);
        // Comparing from the constant side also handles the null action left behind once it has
        // been cleared.
        if (ACTION_ACCESSIBILITY_ERROR.equals(action)) {
            PermissionManager.createAccessibilityErrorDialog(this).show();
        } else if (ACTION_CHECK_PERMISSIONS.equals(action)) {
            mMainFragment.onStartButtonAction(true);
        }
        getIntent().setAction(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register in onResume, so the subscriber is never registered twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUpgrader != null)
            mUpgrader.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings and About both open FragmentWrapperActivity and differ only in the fragment id
        // extra; any other item goes to the default handling.
        int fragmentId;
        if (item.getItemId() == R.id.action_settings) {
            fragmentId = FragmentWrapperActivity.FRAGMENT_SETTINGS;
        } else if (item.getItemId() == R.id.action_about) {
            fragmentId = FragmentWrapperActivity.FRAGMENT_ABOUT;
        } else {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, FragmentWrapperActivity.class);
        intent.putExtra(FragmentWrapperActivity.KEY_FRAGMENT, fragmentId);
        startActivity(intent);
        return true;
    }

    /**
     * Sticky, so a change made in the settings screen reaches this screen when it comes back.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(RestartAppEvent event) {
        // Removed before recreating: a sticky event left in place would be delivered again when
        // the new instance registers in onResume, recreating it over and over.
        EventBus.getDefault().removeStickyEvent(event);
        recreate();
    }

    @Override
    public void postTask(Runnable task) {
        // Each call starts its own unpooled thread, so two tasks can run at the same time and
        // finish in any order.
        new Thread(task).start();
    }

    @Override
    public Upgrader upgrader() {
        return mUpgrader;
    }
}
