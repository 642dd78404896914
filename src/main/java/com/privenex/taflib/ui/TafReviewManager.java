/*
 * Decides when to show the Google Play in-app review flow and launches it, storing the prompt
 * count and last prompt time in the rateDialog shared preferences. preload must run, and its task
 * complete, before a review can be launched, since it fetches the ReviewInfo that canRequestReview
 * and requestReview need. checkDateConstraint gates both: at most five logged prompts, a first
 * wait measured from the app's first install time, and thirty days between later prompts. Only a
 * completed, successful flow counts as a prompt.
 */
package com.privenex.taflib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

public class TafReviewManager {

    private static final String PREF_LAST_PROMPT_TIME = "prefPromptTime";
    private static final String PREF_PROMPT_COUNT = "prefPromptCount";
    private static final String PREF_RATED = "prefRated";

    public static String TAG = "TafReviewManager";

    String mTitle = "";

    Context mContext = null;
    ReviewInfo mReviewInfo = null;

    SharedPreferences mPrefs;
    boolean mBusy;
    private static final int DAYS_BETWEEN_PROMPTS =  30;
    private static final int MAX_PROMPTS =  5;
    private static final int DAYS_UNTIL_PROMPT =  1;
    int mDaysUntilPrompt = DAYS_UNTIL_PROMPT;

    public TafReviewManager(Context context) {
        // Keeps the application context, so holding this object does not keep an Activity alive.
        mContext = context.getApplicationContext();
        mTitle = PackageHelper.getAppLabel(mContext);
        mPrefs = mContext.getSharedPreferences("rateDialog", Context.MODE_PRIVATE);
        mBusy = false;
    }


    public void setDaysUntilPrompt(int promptInterval) {
        mDaysUntilPrompt = promptInterval;
    }

    private long getLastPromptTime() {
        // With no logged prompt, the app's first install time from PackageHelper is used, so the
        // first wait counts from install.
        return mPrefs.getLong(PREF_LAST_PROMPT_TIME, PackageHelper.getAppFirstInstallTime(
                mContext, mContext.getPackageName()));
    }

    private long getPromptCount() {
        return mPrefs.getLong(PREF_PROMPT_COUNT, 0);
    }

    private boolean getRated() {
        return mPrefs.getBoolean(PREF_RATED, false);
    }


    private void setLastPromptTime(long date) {
        mPrefs.edit().putLong(PREF_LAST_PROMPT_TIME, date).commit();
    }

    private void setPromptCount(long count) {
        mPrefs.edit().putLong(PREF_PROMPT_COUNT, count).commit();
    }

    private void setRated(boolean rated) {
        mPrefs.edit().putBoolean(PREF_RATED, rated).commit();
    }


    public boolean canRequestReview() {
        if (mReviewInfo == null)
            return false;

        if (!checkDateConstraint())
            return false;

        return true;
    }

    public boolean checkDateConstraint(){
        long promptCount = getPromptCount();
        if (promptCount >= MAX_PROMPTS) {
            return false;
        }

        // Whole days, rounded down: 36 hours since the last prompt gives 1, and 29.9 days gives
        // 29, still under the 30-day gap.
        long daysSinceLastPrompt = (System.currentTimeMillis() - getLastPromptTime()) / (1000 * 60 * 60 * 24);

        //  do not prompt the first time until the interval is over
        if (promptCount == 0 && daysSinceLastPrompt < mDaysUntilPrompt) {
            return false;
        }

        // if prompted before and not yet due another prompt
        if (promptCount > 0 && daysSinceLastPrompt < DAYS_BETWEEN_PROMPTS) {
            return false;
        }
        return true;
    }

    void logPrompt() {
        setLastPromptTime(System.currentTimeMillis());
        setPromptCount(getPromptCount() + 1);
    }


    public void preload(){
        LogHelper.log(TAG, "preload");
        if (!checkDateConstraint())
            return;

        ReviewManager reviewManager = ReviewManagerFactory.create(mContext);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // On failure mReviewInfo is left as it was; if it is still null, requestReview and
                // canRequestReview return false.
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    mReviewInfo = task.getResult();
                }
            }
        });
    }

    public boolean isBusy(){ return mBusy;}

    public boolean requestReview(Activity activity, Runnable callback) {
        LogHelper.log(TAG, "requestReview");
        // While a flow is running this returns true without launching another, and this call's
        // callback is not run.
        if (mBusy)
            return true;

        if (!checkDateConstraint())
            return false;

        if (mReviewInfo == null)
            return false;

        ReviewManager reviewManager = ReviewManagerFactory.create(mContext);
        Task<Void> flow = reviewManager.launchReviewFlow(activity, mReviewInfo);

        // Set before the listener is attached; the listener clears it, so a second call in the
        // meantime returns at the mBusy check.
        mBusy = true;

        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                mBusy = false;
                LogHelper.log(TAG, "requestReview onComplete "+task.isSuccessful());

                // Only a successful flow is logged, raising the count toward MAX_PROMPTS and
                // restarting the 30-day gap; callback runs either way.
                if (task.isSuccessful()) {
                    logPrompt();
                }
                callback.run();
            }
        });

        return true;
    }


}
