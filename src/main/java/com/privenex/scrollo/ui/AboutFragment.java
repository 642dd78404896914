/*
 * Shows the About screen. It has the version, a developer credit, and buttons to rate the app,
 * email feedback, read the privacy policy and reset ad consent. onCreate stores the host activity
 * as mContext before onCreateView wires the buttons, which need it. onActivityCreated then sets
 * the action bar title and applies the RTL fix to the built view. The options menu is enabled only
 * so onCreateOptionsMenu can clear the activity's items while this screen is shown.
 */
package com.privenex.scrollo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privenex.scrollo.App;
import com.privenex.scrollo.R;
import com.privenex.scrollo.ad.UMPManager;
import com.privenex.scrollo.events.RestartAppEvent;
import com.privenex.scrollo.prefs.SettingsHelper;
import com.privenex.scrollo.pro.ProHelper;
import com.privenex.scrollo.utils.FeatureUtil;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.FeedbackHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.ui.windows.TafBaseDialog;
import com.privenex.taflib.ui.windows.WebDialog;

import org.greenrobot.eventbus.EventBus;

public class AboutFragment extends Fragment {
    public static String TAG = AboutFragment.class.getSimpleName();

    /**
     * The host activity, captured in onCreate; it is null until then.
     */
    private Context mContext ;

    private void initView(View view) {
        TextView appTitle = view.findViewById(R.id.app_title);
        Button rateBtn = view.findViewById(R.id.rate);
        Button contactBtn = view.findViewById(R.id.contact_us);
        Button privacyBtn = view.findViewById(R.id.privacy);
        TextView version = view.findViewById(R.id.tv_version);
        TextView developer = view.findViewById(R.id.developer);

        setupPrivacySetting(view);
        // The developer name is formatted into the localized credit string resource.
        developer.setText(mContext.getResources().getString(R.string.uiAbout_developedBy, "Jane Doe"));

        version.setText("v"+AppHelper.getVersionName(mContext));

        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MarketHelper.showProductPage(mContext);
            }
        });

        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mail gets the pro or free app name, depending on the current upgrade state.
                FeedbackHelper.showSendEmailView(mContext, App.VENDOR_EMAIL,
                        ProHelper.getAppTitle(mContext));
            }
        });

        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLegalNotices();

            }
        });
    }

    /**
     * The consent button is hidden when the build has no ads, when UMP is set to be ignored, or
     * when consent is neither required nor obtained. Otherwise it stays visible.
     */
    private void setupPrivacySetting(View view) {
        Button privacyPrefsBtn = view.findViewById(R.id.gdpr);
        boolean showBtn = true;
        if (!FeatureUtil.hasAds() || SettingsHelper.i().getIgnoreUmp() ) {
            showBtn = false ;
        }
        else if (!UMPManager.isConsentRequiredOrObtained(mContext))
            showBtn = false;

        if(!showBtn) {
            privacyPrefsBtn.setVisibility(View.GONE);
        }
        privacyPrefsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consent is reset first. The event is posted sticky so a subscriber that
                // registers after this activity finishes still receives the restart request.
                UMPManager.reset(mContext);
                EventBus.getDefault().postSticky(new RestartAppEvent());
                getActivity().finish();
            }
        });
    }


    /**
     * Opens the bundled contributions.html asset in a WebDialog titled from resources.
     */
    private void showContributions() {
        String title = ResHelper.getResString(mContext, R.string.uiAbout_action_contributions);
        TafBaseDialog dlg =
                new WebDialog(mContext, title, "contributions.html", WebDialog.SRC_TYPE_ASSET);
        // The dialog is skipped when the fragment is no longer attached, since there is no
        // fragment manager to show it with.
        if(getActivity() != null)
            dlg.show(getActivity().getSupportFragmentManager());
    }

    /**
     * Opens the bundled privacy.html asset in a WebDialog titled with the privacy policy string.
     */
    private void showLegalNotices() {
        String title = ResHelper.getResString(mContext, R.string.perm_msg_privacy_policy);
        TafBaseDialog dlg =
                new WebDialog(mContext, title, "privacy.html", WebDialog.SRC_TYPE_ASSET);
        if(getActivity() != null)
            dlg.show(getActivity().getSupportFragmentManager());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.uiAbout_windowTitle));
        // Runs here because getView is only non-null after onCreateView.
        ViewHelper.fixViewGroupRtl(mContext, getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogHelper.log(TAG, "onCreate");

        mContext = getActivity();
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu hides any items the activity added, for as long as this fragment
        // provides the menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        initView(view);
        return view;
    }

    private void init() {
        setHasOptionsMenu(true);
    }


}
