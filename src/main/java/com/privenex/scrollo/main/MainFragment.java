/*
 * Shows the main screen, whose toggle button both reflects and drives the background service
 * through ServerManager. Turning the button on first passes through accessibility and overlay
 * checks, and each check that fails shows its request dialog and resets the button. The button is
 * refreshed whenever the stored server-started preference changes, through a listener registered
 * in onCreate and removed in onDestroy. An ad helper and viewer are created lazily in onStart,
 * filled by AdClientListener callbacks through showAds, and released in onStop once the last ad
 * request is old enough. EventBus registration spans onResume to onPause.
 */
package com.privenex.scrollo.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import com.privenex.scrollo.AppController;
import com.privenex.scrollo.R;
import com.privenex.scrollo.ad.AdHelper;
import com.privenex.scrollo.events.PerAppListChangeddEvent;
import com.privenex.scrollo.logic.ServerManager;
import com.privenex.scrollo.prefs.SettingsHelper;
import com.privenex.scrollo.pro.ProHelper;
import com.privenex.scrollo.ui.ActivationButton;
import com.privenex.scrollo.ui.listDialog.Entry;
import com.privenex.scrollo.utils.FeatureUtil;
import com.privenex.scrollo.utils.PermissionManager;
import com.privenex.scrollo.utils.UiUtil;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.client.AdsClient;
import com.privenex.tafad.client.AdsViewer;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PrefBase;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends Fragment implements PrefBase.PrefsListener {
    public static String TAG = MainFragment.class.getSimpleName();

    /**
     * Created in onCreate with the no-argument Handler, so it is bound to the main thread's
     * looper. It moves preference callbacks and ad results onto the UI thread.
     */
    protected Handler mUiHandler;

    /**
     * May be swapped for a different dialog after the disclosure is accepted; see onCreate.
     */
    protected AppCompatDialog mRequestAccessibilityPermissionDialog;
    AppCompatDialog mRequestOverlayPermissionDialog;
    protected ActivationButton mStartBtn;
    AdHelper mAdHelper;
    Context mContext;
    AdsViewer mAdViewer;
    /**
     * Orders entries by title with a Collator for the default locale, which gives language-aware
     * ordering instead of raw character-code order.
     */
    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        Collator sCollator = Collator.getInstance();

        @Override
        public int compare(Entry entry, Entry entry1) {
            return sCollator.compare(entry.getTitle(), entry1.getTitle());
        }
    };
    /**
     * This is the hosting activity cast in onCreate, so the fragment can only be hosted by an
     * activity implementing AppController, or a ClassCastException is thrown.
     */
    AppController mAppController;



    /**
     * Returns false and shows whichever accessibility dialog is current when the service is off.
     * The caller decides what to do with the button.
     */
    private boolean checkAccessibilityService() {
        LogHelper.log(TAG, "ServerManager.isAccessibilityServiceEnabled() "+ServerManager.isAccessibilityServiceEnabled());
        if (!ServerManager.isAccessibilityServiceEnabled()) {
            mRequestAccessibilityPermissionDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Same pattern as the accessibility check, applied to the draw-over-other-apps permission.
     */
    private boolean checkOverlayPermission() {
        if (!PermissionManager.hasOverlayPermission()) {
            mRequestOverlayPermissionDialog.show();
            return false;
        }
        return true;
    }




    /**
     * Requires mAdHelper to be non-null, since the viewer is bound to that helper's client. The ad
     * area starts hidden until showAds fills it.
     */
    private void setupAds(View root) {
        mAdViewer = new AdsViewer(mContext, mAdHelper.client());

        ViewGroup container = root.findViewById(R.id.footer);
        ViewGroup adContent = root.findViewById(R.id.ad_content);

        if (mAdViewer.isShowing()) {
            mAdViewer.release();
        }
        mAdViewer.setAdContainer(container);
        mAdViewer.setAdContent(adContent);
        mAdViewer.hide();
    }

    /**
     * The initial button state comes from ServerManager.isStarted, which may also reset the stored
     * flag. A click passes on the button's on state as read at click time.
     */
    protected void initView(View root) {
        mStartBtn = root.findViewById(R.id.start_server);
        mStartBtn.setState(ServerManager.isStarted());
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartButtonAction(mStartBtn.isOn());
            }
        });
    }

    /**
     * Posted runnables can run after the fragment has left its activity, so every UI step they
     * take is guarded by this check.
     */
    boolean isUiAvailable() {
        Activity activity = getActivity();
        return !(activity == null || activity.isFinishing() || isDetached() || isRemoving() || !isAdded());
    }

    /**
     * If the disclosure was not yet accepted, the dialog shown is the disclosure dialog. Its
     * callback replaces the field with the permission dialog, so the next failed check asks for
     * the permission itself. mAdClientListener must exist here, because onStart attaches it to a
     * new helper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


        mContext = getActivity();
        mUiHandler = new Handler();

        LogHelper.log(TAG, "isAccessibilityDisclosureAccepted   "+SettingsHelper.i().isAccessibilityDisclosureAccepted());
        if (SettingsHelper.i().isAccessibilityDisclosureAccepted()) {
            mRequestAccessibilityPermissionDialog =
                    PermissionManager.createRequestAccessibilityPermissionDialog(getActivity());
        } else {
            mRequestAccessibilityPermissionDialog =
                    PermissionManager.createRequestAccessibilityDisclosureDialog(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            mRequestAccessibilityPermissionDialog =
                                    PermissionManager.createRequestAccessibilityPermissionDialog(getActivity());

                        }
                    });
        }

        mRequestOverlayPermissionDialog = PermissionManager.createRequestOverlayPermissionDialog(getActivity());

        mAppController = ((AppController) getActivity());
        SettingsHelper.i().addPrefsListener(this);
        mAdClientListener = new AdClientListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        initView(root);


        return root;
    }

    /**
     * Releases ad objects that onStop left alive and unregisters the preference listener added in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
        if (mAdViewer != null) {
            mAdViewer.release();
        }
        if (mAdHelper != null) {
            mAdHelper.release();
        }
        SettingsHelper.i().removePrefsListener(this);
    }

    /**
     * The unregister pairs with the register in onResume. The dialogs are hidden, not dismissed,
     * so the same objects can be shown again later.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG, "onPause");
        EventBus.getDefault().unregister(this);

        if (mRequestAccessibilityPermissionDialog.isShowing()) {
            mRequestAccessibilityPermissionDialog.hide();
        }
        if (mRequestOverlayPermissionDialog.isShowing()) {
            mRequestOverlayPermissionDialog.hide();
        }

    }

    @Override
    public void onPrefChanged(String key) {
        LogHelper.log(TAG, "onPrefChanged " + key);
        if (key.equals(SettingsHelper.KEY_PREF_SERVER_STARTED)) {
            onServerStateChanged(key);
        }
    }

    /**
     * This throws a NullPointerException if the hosting activity has no support action bar.
     * Because the subscriber is sticky, registering here delivers any pending sticky event right
     * away.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(ProHelper.getAppTitle(mContext));
        EventBus.getDefault().register(this);

    }

    /**
     * The preference callback may come from any thread, so the update is posted. The state is read
     * again from ServerManager instead of being taken from the key.
     */
    public void onServerStateChanged(String key) {

        LogHelper.log(TAG, "onServerStateChanged " + key);

        // Update the button on the UI thread
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {

                if (!isUiAvailable()) return;

                mStartBtn.setState(ServerManager.isStarted());

            }
        });

    }

    /**
     * The helper is created only when absent, and only a fresh helper triggers a load, so
     * returning to the screen without a release reuses loaded ads. getView() is non-null here
     * because onCreateView has already run. After onStop releases both objects, the next onStart
     * rebuilds the viewer and loads again.
     */
    @Override
    public void onStart() {
        super.onStart();


        if (FeatureUtil.hasAds()) {

            boolean reload=false;
            if (mAdHelper == null) {
                mAdHelper = new AdHelper(getActivity());
                mAdHelper.client().addListener(mAdClientListener);
                reload=true;
            }


            if (mAdViewer == null) setupAds(getView());


            if (reload) {
                lastTimeAdRequest = System.currentTimeMillis();
                mAppController.postTask(new Runnable() {
                    @Override
                    public void run() {
                        mAdHelper.load();
                    }
                });
            }
        }
    }

    /**
     * When turning on, accessibility is checked before overlay; the first failure turns the button
     * back off and stops there. Start is sent only if the service is not already started. Turning
     * off always sends stop.
     */
    public void onStartButtonAction(boolean on) {
        LogHelper.log(TAG, "onStartButtonAction " + on);
        if (on) {
            LogHelper.log(TAG, "break 1 ");
            if (!checkAccessibilityService()) {
                mStartBtn.setState(false);
                return;
            }

            LogHelper.log(TAG, "break 2 ");
            if (!checkOverlayPermission()) {
                mStartBtn.setState(false);
                return;
            }

            if (!ServerManager.isStarted()) {
                ServerManager.start();
            }

        } else {
            ServerManager.stop();
        }
    }

    /**
     * Stays 0 until the first load is posted, which makes the age in onStop very large, so the
     * release branch runs.
     */
    long lastTimeAdRequest;
    /**
     * toDays truncates, so only a gap of at least 86,400,000 ms counts: a gap of 23 h 59 min gives
     * 0 and keeps the ads, while 24 h gives 1 and releases them.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogHelper.log(TAG, "onStop");


        // Release the ads once the last request is at least a day old
        if (FeatureUtil.hasAds() && TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastTimeAdRequest) > 0) {
            if (mAdViewer != null && mAdViewer.isShowing())
                mAdViewer.hide();

            if (mAdViewer != null)
                mAdViewer.release();
            mAdViewer = null;

            if (mAdHelper != null) {
                mAdHelper.release();
                mAdHelper = null;
            }
        }
    }

    /**
     * requestAd runs on the calling thread, and a null result shows nothing. The posted block
     * checks mAdHelper again, because onStop may have released it and set it to null in between.
     */
    protected void showAds() {
        LogHelper.log(TAG, "showAds");

        if (!isUiAvailable()) return;

        final AdResource ad = mAdHelper.client().requestAd();
        if (ad != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdHelper == null) return;

                    if (!isUiAvailable()) return;
                    mAdViewer.recycle();
                    if (!isUiAvailable()) return;
                    // Inflated with no parent because setAdView attaches the view into the
                    // viewer's container.
                    View view = getActivity().getLayoutInflater().inflate(R.layout.ads_layout, null);
                    TextView title = view.findViewById(R.id.ad_title);
                    ImageView iconView = view.findViewById(R.id.ad_icon);

                    ImageView button = view.findViewById(R.id.ad_call_to_action);
                    mAdViewer.setAdView(view);

                    mAdViewer.setTitleView(title);
                    mAdViewer.setIconView(iconView);
                    mAdViewer.setActionButton(button);

                    Drawable d = UiUtil.tintIcon(getActivity(), R.drawable.ic_getapp);
                    ViewHelper.setBackground(mContext, button,
                            ThemeHelper.getResourceId(getActivity(), R.attr.heighlightBackground));
                    button.setImageDrawable(d);

                    mAdViewer.showAd(ad);
                    mAdViewer.show();
                }
            });
        }
    }

    /**
     * Holds the fragment only weakly, so the ads client's listener list does not keep a destroyed
     * fragment in memory.
     */
    static class AdClientListener implements AdsClient.Listener {
        WeakReference<MainFragment> outerPtr;

        public AdClientListener(MainFragment fragment) {
            outerPtr = new WeakReference<MainFragment>(fragment);
        }

        @Override
        public void onClientReady() {

        }

        @Override
        public void onAdsReady(List<AdResource> ads) {
            MainFragment fragment = outerPtr.get();
            if (fragment == null) return;
            LogHelper.log(TAG, "onAdsReady " + ads.size());
            if (ads.size() > 0) {
                fragment.showAds();
            }
        }

    }

    AdClientListener mAdClientListener;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_target_apps, menu);
    }

    /**
     * Removing the sticky event stops it from being delivered again on the next register in
     * onResume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PerAppListChangeddEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
}
