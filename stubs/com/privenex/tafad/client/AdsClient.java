/*
 * Stand-in for the maker's ad client library (com.privenex.tafad), which is not served to this
 * build. Written from this project's callers (scrollo.main.MainFragment, scrollo.ad.AdHelper).
 * There is no ad server: load() tells the listeners that the client is ready and that no ads
 * came, and requestAd() has none to give.
 */
package com.privenex.tafad.client;

import android.content.Context;

import com.privenex.tafad.ads.AdResource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsClient {
    public interface Listener {
        void onClientReady();

        void onAdsReady(List<AdResource> ads);
    }

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mReleased;

    public AdsClient(Context context) {
        // There is no ad server to connect to, so nothing is kept from the context.
    }

    public void addListener(Listener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void load() {
        if (mReleased) return;
        for (Listener l : mListeners) {
            l.onClientReady();
            l.onAdsReady(Collections.<AdResource>emptyList());
        }
    }

    /**
     * The next loaded ad, or null when there is none (always, without an ad server).
     */
    public AdResource requestAd() {
        return null;
    }

    public void release() {
        mReleased = true;
        mListeners.clear();
    }
}
