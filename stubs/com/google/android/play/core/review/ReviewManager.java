/*
 * Stand-in for Play in-app review (com.google.android.play.core.review), which is not served to
 * this build. Written from this project's caller (taflib.ui.TafReviewManager); not Google's code.
 * There is no Play Store here: a request gets a ReviewInfo for this app and launching the flow
 * completes at once without showing anything, as Play does when it decides not to show the
 * review card.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private final Context mContext;

    ReviewManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(mContext.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "review flow for " + reviewInfo.mPackageName + " completes without a store");
        return new Task<>(null);
    }
}
