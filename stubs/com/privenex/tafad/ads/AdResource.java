/*
 * Stand-in for the maker's ad client library (com.privenex.tafad), which is not served to this
 * build. Written from this project's callers (scrollo.main.MainFragment, scrollo.ad.AdHelper).
 * One house ad: its title, icon and the link its action button opens.
 */
package com.privenex.tafad.ads;

import android.graphics.drawable.Drawable;

public class AdResource {
    private final String mTitle;
    private final Drawable mIcon;
    private final String mUrl;

    public AdResource(String title, Drawable icon, String url) {
        mTitle = title;
        mIcon = icon;
        mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getUrl() {
        return mUrl;
    }
}
