/*
 * Stand-in for Play Core tasks (com.google.android.play.core.tasks), which is not served to this
 * build. Written from this project's caller (taflib.ui.TafReviewManager); not Google's code.
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
