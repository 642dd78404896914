/*
 * Stand-in for the maker's ad client library (com.privenex.tafad), which is not served to this
 * build. Written from this project's caller (scrollo.main.MainFragment).
 * Puts an ad into the caller's views: the ad view goes into the content group, the title and
 * icon are filled from the ad, the action button opens its link, and the container is shown or
 * hidden.
 */
package com.privenex.tafad.client;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.tafad.ads.AdResource;

public class AdsViewer {
    private final Context mContext;
    private ViewGroup mContainer;
    private ViewGroup mContent;
    private View mAdView;
    private TextView mTitleView;
    private ImageView mIconView;
    private View mActionButton;
    private boolean mShowing;

    // The client is not needed to show an ad that was already requested from it.
    public AdsViewer(Context context, AdsClient client) {
        mContext = context;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void setAdContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setAdContent(ViewGroup content) {
        mContent = content;
    }

    public void setAdView(View view) {
        mAdView = view;
        if (mContent != null) {
            mContent.removeAllViews();
            mContent.addView(view);
        }
    }

    public void setTitleView(TextView view) {
        mTitleView = view;
    }

    public void setIconView(ImageView view) {
        mIconView = view;
    }

    public void setActionButton(View view) {
        mActionButton = view;
    }

    public void showAd(final AdResource ad) {
        if (mTitleView != null) mTitleView.setText(ad.getTitle());
        if (mIconView != null) mIconView.setImageDrawable(ad.getIcon());
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        };
        if (mActionButton != null) mActionButton.setOnClickListener(open);
        if (mAdView != null) mAdView.setOnClickListener(open);
    }

    public void show() {
        if (mContainer != null) mContainer.setVisibility(View.VISIBLE);
        mShowing = true;
    }

    public void hide() {
        if (mContainer != null) mContainer.setVisibility(View.GONE);
        mShowing = false;
    }

    /**
     * Takes the current ad view out, so a new one can be set.
     */
    public void recycle() {
        if (mContent != null) mContent.removeAllViews();
        mAdView = null;
        mTitleView = null;
        mIconView = null;
        mActionButton = null;
    }

    public void release() {
        hide();
        recycle();
        mContainer = null;
        mContent = null;
    }
}
