package com.privenex.taflib.helpers;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of a preferences store and tells them about changed keys.
 */
public class PrefBase {

    public interface PrefsListener {
        void onPrefChanged(String key);
    }

    private CopyOnWriteArrayList<PrefsListener> mPrefsListeners = new CopyOnWriteArrayList<>();

    /**
     * A listener is held strongly and added once however often this is called.
     */
    public void addPrefsListener(PrefsListener listener) {
        mPrefsListeners.addIfAbsent(listener);
    }

    public void removePrefsListener(PrefsListener listener) {
        mPrefsListeners.remove(listener);
    }

    /**
     * Runs on the calling thread. It walks a snapshot, so listeners may add or remove listeners
     * meanwhile.
     */
    protected void notifyPrefChanged(String key) {
        for (PrefsListener listener : mPrefsListeners)
            listener.onPrefChanged(key);
    }
}
