package com.privenex.tafpref;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.privenex.taflib.helpers.PrefBase;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the app's settings in memory, persisted to the SharedPreferences file named by
 * getSharedPreferencesName(). A settings screen may edit that same file: its edits reach these
 * values only through importPref, so until then the two can be compared. exportPrefs hands the
 * current values to a screen's file.
 */
public abstract class BasePrefsHelperHarmony extends PrefBase {

    protected Context mContext;
    private SharedPreferences mPrefs;
    private Map<String, Object> mValues;

    /**
     * Loads every value stored in the file. getSharedPreferencesName() is called from here, so it
     * must not depend on the subclass's instance fields.
     */
    public BasePrefsHelperHarmony(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
        mValues = new ConcurrentHashMap<String, Object>(mPrefs.getAll());
    }

    protected abstract String getSharedPreferencesName();

    public boolean getBoolean(String key, boolean defValue) {
        Object value = mValues.get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public int getInt(String key, int defValue) {
        Object value = mValues.get(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    public String getString(String key, String defValue) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    /**
     * A value kept per sub item of a key, e.g. one flag per action number.
     */
    public boolean getBoolean(String sub, String key, boolean defValue) {
        return getBoolean(subKey(sub, key), defValue);
    }

    public void put(String key, boolean value) {
        store(key, value);
    }

    public void put(String key, int value) {
        store(key, value);
    }

    public void put(String key, String value) {
        store(key, value);
    }

    public void put(String sub, String key, boolean value) {
        store(subKey(sub, key), value);
    }

    private static String subKey(String sub, String key) {
        return key + "." + sub;
    }

    /**
     * Takes the key's value from the given file (dropping it when the file has none), persists it
     * and tells the listeners.
     */
    public void importPref(String key, SharedPreferences prefs) {
        store(key, prefs.getAll().get(key));
    }

    /**
     * Writes every value into the given file.
     */
    public void exportPrefs(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> entry : mValues.entrySet())
            write(editor, entry.getKey(), entry.getValue());
        editor.apply();
    }

    /**
     * Shows the key's current value as the preference's summary; a list shows the entry of the
     * value, or its own entry when the value is not among them.
     */
    public void updatePreferenceSummary(Context context, Preference preference, String key) {
        Object value = mValues.get(key);
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            int index = list.findIndexOfValue(String.valueOf(value));
            preference.setSummary(index >= 0 ? list.getEntries()[index] : list.getEntry());
        } else {
            preference.setSummary(value == null ? null : String.valueOf(value));
        }
    }

    /**
     * Stores in memory, persists and, when the value changed, tells every listener on the calling
     * thread. A null value removes the key.
     */
    private void store(String key, Object value) {
        boolean changed = !Objects.equals(mValues.get(key), value);
        SharedPreferences.Editor editor = mPrefs.edit();
        if (value == null) {
            mValues.remove(key);
            editor.remove(key);
        } else {
            mValues.put(key, value);
            write(editor, key, value);
        }
        editor.apply();
        if (changed)
            notifyPrefChanged(key);
    }

    @SuppressWarnings("unchecked")
    private static void write(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Set)
            editor.putStringSet(key, (Set<String>) value);
        else
            editor.putString(key, String.valueOf(value));
    }
}
