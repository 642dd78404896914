/*
 * Hosts one fragment, chosen by an int extra in the launching Intent, under a toolbar whose
 * navigation button acts as back. attachBaseContext runs first and applies the language from
 * settings. onCreate then applies the theme, sets the layout, applies the stored upgrade state and
 * creates an Upgrader. After that it either sets up the action bar and loads the fragment, or
 * finishes when the extra is missing or not positive. The Upgrader lives until onDestroy releases
 * it, and the AppController interface hands it out.
 */
package com.privenex.scrollo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.privenex.scrollo.App;
import com.privenex.scrollo.AppController;
import com.privenex.scrollo.R;
import com.privenex.scrollo.prefs.SettingsFragment;
import com.privenex.scrollo.pro.ProHelper;
import com.privenex.scrollo.pro.Upgrader;
import com.privenex.scrollo.utils.UiUtil;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LogHelper;

public class FragmentWrapperActivity extends AppCompatActivity implements AppController {
    public static String TAG = "FragmentWrapperActivity";
    private Upgrader mUpgrader;

    private Context mContext;

    public static String KEY_FRAGMENT = "keyFragment";
    /**
     * These are Integer objects, but comparing them with the int in loadFragment unboxes them, so
     * the comparison is by value.
     */
    public static Integer FRAGMENT_SETTINGS = 1;
    public static Integer FRAGMENT_ABOUT = 2;

    public FragmentWrapperActivity() {
        super();
    }

    private void loadFragment(int fId) {
        // An id other than FRAGMENT_SETTINGS and FRAGMENT_ABOUT gets this plain empty Fragment.
        Fragment fragment = new Fragment();
        if (fId == FRAGMENT_SETTINGS) {
            fragment = new SettingsFragment();
        } else if (fId == FRAGMENT_ABOUT) {
            fragment = new AboutFragment();
        }

        // replace puts a new instance in R.id.content each time. Because onCreate calls this on
        // every creation, including recreation from saved state, a restored fragment there gives
        // way to a fresh one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commit();
    }

    private void setupActionbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);

        actionbar.setTitle(getResources().getString(R.string.app_name));

        // The up arrow enabled above goes through onBackPressed, so it takes the same path as the
        // system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       mContext = this;
        // The theme is applied before super.onCreate and setContentView, so the views inflated
        // below are built with it.
        UiUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper);

        ProHelper.applyProState(App.settings().getIsAppUpgraded());

        mUpgrader = new Upgrader(this);

        Intent intent = getIntent();
        // A missing extra reads as 0, and so does anything not positive: the activity then closes
        // at once. For example, FRAGMENT_ABOUT (2) loads AboutFragment.
        int fId = intent.getIntExtra(KEY_FRAGMENT, 0);
        if(fId > 0) {
            setupActionbar();
            loadFragment(fId);
        } else {
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
        if(null != mUpgrader)
            mUpgrader.release();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so resources read later, such as app_name here and the
        // fragment texts, come from the language stored in settings.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase,
                App.settings().getLanguage()));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    @Override
    public void postTask(Runnable r) {
    }

    @Override
    public Upgrader upgrader() {
        return mUpgrader;
    }
}
