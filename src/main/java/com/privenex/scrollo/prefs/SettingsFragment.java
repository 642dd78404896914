/*
 * Settings screen that copies the app's in-memory settings (App.settings()) into a private
 * SharedPreferences file and binds the preference widgets to that file. onCreate exports the
 * settings, inflates R.xml.settings and keeps either the speed-level entry or the custom speed
 * seekbar, depending on App.isPro(). It then fills the summaries. While the fragment is resumed,
 * onSharedPreferenceChanged imports each edited key back into the settings, restarts on a language
 * or theme change, and calls onPrefChanged to refresh summaries and to show or hide the custom
 * seekbar. The background color bypasses the file and goes through ColorPickerDialog and
 * onColorSelected.
 */
package com.privenex.scrollo.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import com.privenex.scrollo.App;
import com.privenex.scrollo.AppController;
import com.privenex.scrollo.R;
import com.privenex.scrollo.events.RestartAppEvent;
import com.privenex.scrollo.pro.ProHelper;
import com.privenex.scrollo.utils.ColorPickerDialog;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.ruic.pref.ColorPreferenceCompat;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SettingsFragment extends PreferenceFragmentCompat
        implements
        Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        ColorPickerDialog.OnColorSelectedListener {


    /**
     * Used as the log tag when the scroll speed is logged.
     */
    public static String TAG = SettingsFragment.class.getSimpleName();

    private Context mContext;
    private SharedPreferences mSharedPrefs;
    ColorPreferenceCompat mWidgetBgPref;
    private AppController mController;

    /**
     * Kept in a field even while it is off the screen, so that onPrefChanged can add the same
     * instance back.
     */
    SeekBarPreference mCustomSpeedPref;
    Preference mSpeedLevelPref;


    /**
     * Keys whose summary comes from updatePreferenceSummary; the scroll speed key is added and
     * removed at runtime as the speed level changes.
     */
    private ArrayList<String>mAutoSummaryPrefs;

    /**
     * Left empty because onCreate builds the hierarchy with addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast requires the host to be an AppCompatActivity that has a support action bar.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.uiSettings_windowTitle));
    }

    @Override
    public void onColorSelected(String key, int color) {
        // Only the background color key is handled: the color goes straight into the settings, and
        // the swatch is updated to match.
        if (key.equals(SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR)) {
            App.settings().setWidgetBackgroundColor(color);
            mWidgetBgPref.setColor(color);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        mContext = getActivity();
        mSharedPrefs = mContext
                                .getSharedPreferences(SettingsHelper.SHARED_PREFERENCES_NAME,
                                                      Context.MODE_PRIVATE);

        // Runs before the file name is set and the XML is inflated, so the inflated preferences
        // find the current settings in the file.
        App.settings().exportPrefs(mSharedPrefs);

        // Must come before addPreferencesFromResource, so that the widgets persist to the same
        // file that mSharedPrefs listens to.
        getPreferenceManager().setSharedPreferencesName(SettingsHelper.SHARED_PREFERENCES_NAME);

        addPreferencesFromResource(R.xml.settings);

        // The host must also implement AppController; its upgrader is used when a non-pro user
        // changes the speed.
        mController = (AppController) getActivity();

        mWidgetBgPref = findPreference(SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR);
        mWidgetBgPref.setOnPreferenceClickListener(this);
        mWidgetBgPref.setColor(App.settings().getWidgetBackgroundColor());

        mAutoSummaryPrefs = new ArrayList<String>();
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_LANGUAGE);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_THEME);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_WIDGET_TRANSPARENCY);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_PINNED_WIDGET_TRANSPARENCY);

        mSpeedLevelPref = findPreference(SettingsHelper.KEY_PREF_SPEED_LEVEL);
        mCustomSpeedPref = findPreference(SettingsHelper.KEY_PREF_SCROLL_SPEED);
        // Pro users get the custom speed seekbar in place of the level list. Others get the level
        // list, and onPrefChanged re-adds the seekbar if the stored level is CUSTOM.
        if(App.isPro())
        {

            this.getPreferenceScreen().removePreference(mSpeedLevelPref);
            mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_SCROLL_SPEED);
            mCustomSpeedPref.setValue(App.settings().getScrollSpeed());
            mCustomSpeedPref.setTitle(mContext.getString(R.string.uiSettings_scroll_speed));

        }
        else{
            this.getPreferenceScreen().removePreference(mCustomSpeedPref);
            mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_SPEED_LEVEL);

        }



        // Fills every auto summary once at startup; later updates come from
        // onSharedPreferenceChanged. A copy is walked, since a stored custom level adds the
        // seekbar's key to the list.
        for (String key : new ArrayList<String>(mAutoSummaryPrefs)) {
            onPrefChanged(key);
        }




        ////////////////////////////////////////////////////////////////////////
        // init seekbars
        ////////////////////////////////////////////////////////////////////////
        SeekBarPreference p = findPreference(SettingsHelper.KEY_PREF_WIDGET_TRANSPARENCY);
        // setValue writes to the file, but the change listener is only registered in onResume, so
        // this does not trigger an import.
        p.setValue(App.settings().getWidgetTransparency());

        p = findPreference(SettingsHelper.KEY_PREF_PINNED_WIDGET_TRANSPARENCY);
        p.setValue(App.settings().getPinnedWidgetTransparency());



    }


    @Override
    public void onResume() {
        super.onResume();

        // Edits are imported only between onResume and onPause.
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }


    @SuppressLint("StringFormatInvalid")
    public void onPrefChanged(String key) {
        LogHelper.log("onPrefChanged : " + key);

        Preference p = findPreference(key);

        if (mAutoSummaryPrefs.contains(key)) {
            App.settings().updatePreferenceSummary(mContext, p, key);
        }


        if (key.equals(SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR)) {
            mWidgetBgPref.setColor(App.settings().getWidgetBackgroundColor());
        } else if (key.equals(SettingsHelper.KEY_PREF_WIDGET_TRANSPARENCY)) {
            // Set after updatePreferenceSummary, so this text replaces it; a transparency of 80
            // shows "80/100".
            findPreference(key)
                    .setSummary(App.settings().getWidgetTransparency() + "/100");
        } else if (key.equals(SettingsHelper.KEY_PREF_PINNED_WIDGET_TRANSPARENCY)) {
            findPreference(key)
                    .setSummary(App.settings().getPinnedWidgetTransparency() + "/100");
        }
        else if (key.equals(SettingsHelper.KEY_PREF_SPEED_LEVEL)) {


                // CUSTOM shows the seekbar loaded with the current speed. The recursive call fills
                // its summary and stops, because the scroll speed key matches none of these
                // branches.
                if(SettingsHelper.i().getSpeedLevel().equals(SpeedLevelValues.CUSTOM)){


                    mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_SCROLL_SPEED);
                    Preference preference = findPreference(SettingsHelper.KEY_PREF_SCROLL_SPEED);
                    if(preference==null){
                        this.getPreferenceScreen().addPreference(mCustomSpeedPref);

                    }
                    mCustomSpeedPref.setValue(App.settings().getScrollSpeed());

                    onPrefChanged(SettingsHelper.KEY_PREF_SCROLL_SPEED);



                }
                else{
                    // Any other level derives the speed from the level and stores it, then hides
                    // the seekbar if it is shown.
                    App.settings().setScrollSpeed(SettingsHelper.i().getSpeedFromLevel());

                    Preference preference = findPreference(SettingsHelper.KEY_PREF_SCROLL_SPEED);
                    if(preference!=null){
                        this.getPreferenceScreen().removePreference(mCustomSpeedPref);
                        mAutoSummaryPrefs.remove(SettingsHelper.KEY_PREF_SCROLL_SPEED);
                    }


                }






        }


    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        LogHelper.log("onSharedPreferenceChanged : " + key);

        Preference p = findPreference(key);

        // For non-pro users a seekbar value that differs from the stored speed is reverted and an
        // upgrade alert is shown. The return skips importPref, so the setting keeps its old value.
        // Writing the value back fires this callback again, and that time the values match.
        if (key.equals(SettingsHelper.KEY_PREF_SCROLL_SPEED)    && !App.isPro()){
            if( prefs.getInt(key,0) != SettingsHelper.i().getScrollSpeed() ) {
                ((SeekBarPreference) p).setValue(SettingsHelper.i().getScrollSpeed());

                // Passed to the alert as the action that starts the upgrade through the host
                // controller.
                Runnable upgradeAction = new Runnable() {
                    public void run() {
                        mController.upgrader().upgrade();
                    }
                };
                ProHelper.alertSpeedRestriction(getActivity(), upgradeAction);
                return;
            }
        }


        // Must run before onPrefChanged, which reads the refreshed value from App.settings().
        App.settings().importPref(key, prefs);

        LogHelper.log(TAG, "SettingsHelper.i().getScrollSpeed() " + SettingsHelper.i().getScrollSpeed() );

        if (key.equals(SettingsHelper.KEY_PREF_LANGUAGE)) {
            // A sticky post stays available to subscribers that register after recreate() rebuilds
            // the activity with the new language.
            EventBus.getDefault().postSticky(new RestartAppEvent());
            this.getActivity().recreate();
        }
        else if (key.equals(SettingsHelper.KEY_PREF_THEME)) {
            EventBus.getDefault().postSticky(new RestartAppEvent());
            this.getActivity().recreate();
        }

        onPrefChanged(key);

    }




    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false vetoes the change for any preference that registers this listener.
        return false;
    }




    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The dialog is tagged with the preference key, and its callback reports that key back to
        // onColorSelected.
        if (preference.getKey().equals(SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR)) {
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
            colorPickerDialog.setOnColorSelectedListener(this);
            colorPickerDialog.setDefaultColor(App.settings().getWidgetBackgroundColor());
            colorPickerDialog.show(getFragmentManager(), SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR);
        }

        // Returning false leaves the preference's default click handling in place.
        return false;
    }

}
