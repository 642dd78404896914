/*
 * Stand-in for Play Core tasks (com.google.android.play.core.tasks), which is not served to this
 * build. Written from this project's caller (taflib.ui.TafReviewManager); not Google's code.
 * The stand-in's work finishes at once, so a task is born complete and successful, and a
 * listener added to it is called at once.
 */
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T mResult;

    public Task(T result) {
        mResult = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return mResult;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
