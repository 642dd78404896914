/*
 * Stand-in for Play in-app review (com.google.android.play.core.review), which is not served to
 * this build. Written from this project's caller (taflib.ui.TafReviewManager); not Google's code.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager(context);
    }
}
