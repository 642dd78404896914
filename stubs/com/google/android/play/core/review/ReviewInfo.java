/*
 * Stand-in for Play in-app review (com.google.android.play.core.review), which is not served to
 * this build. Written from this project's caller (taflib.ui.TafReviewManager); not Google's code.
 * The token for one review flow of a package.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {
    final String mPackageName;

    ReviewInfo(String packageName) {
        mPackageName = packageName;
    }
}
