/*
 * Runs a caller-supplied Task on an AsyncTask owned by a retained, view-less fragment, optionally
 * under a modal progress dialog, and passes progress and the result Bundle to a Callback. The
 * caller sets the task, callback, title and progress option, then calls start, which adds the
 * fragment under a tag. When the transaction runs, onAttach captures the FragmentManager and
 * onCreate shows the dialog and executes the Worker with the stored params. The Worker reports
 * back on the main thread; on completion the fragment removes itself, now or at its next resume,
 * dismisses the dialog and cancels the worker through stop.
 */
package com.privenex.taflib.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;

public class WorkerFragment extends Fragment 
{
    public static String TAG = WorkerFragment.class.getSimpleName();

    public interface Callback {
       void onTaskFinished(Bundle data);
       void onProgress(int progress);
        
    }
    public interface Task {
        Bundle run(Worker worker, Bundle data);
        
    }
    
    /**
     * Appended to the caller's tag, so each worker's dialog can be found again by
     * isProgressDialogShowing.
     */
    private static String TAG_PROGRESS_DIALOG = "progressDialog";
    
    private  Context mContext;
    private MyProgressDialog mProgressDialog;
    private boolean mIsRunning =false;
    private Worker mWorker;
    private Callback mCallback;
    private Task mTask;
    private FragmentManager mFragmentManager;
    private  String mTitle;
    private Bundle mParams;
    private String mTag;
    private boolean mEnableProgressUi =true;
    /**
     * Set when the task finishes while the fragment is not resumed, so the removal waits until
     * onResume.
     */
    private boolean mStopOnResume = false;
    
    public void onAttach(Context activity) 
    {
        super.onAttach(activity);
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG + " onAttach");
        }
        
        // Kept for stop and isProgressDialogShowing, which both use it and so need the fragment to
        // be attached.
        mFragmentManager = getFragmentManager();    
    }
    
    public void onCreate(Bundle savedInstanceState) 
    { 
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // The retained fragment is not recreated on a configuration change, so onCreate runs once
        // and the Worker is not started a second time.
        setRetainInstance(true);

        mProgressDialog =new MyProgressDialog(); 
        mProgressDialog.setFragment(this);
        // Title must be set before this, since the dialog's onCreateView reads mTitle.
        if (mEnableProgressUi)
            mProgressDialog.show(mFragmentManager,mTag + TAG_PROGRESS_DIALOG);

        
        mWorker = new Worker();
        mWorker.setFragment(this);
        // A null mParams still reaches the task, as params[0] is null in doInBackground.
        mWorker.execute(mParams);
        
    }
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG + " onDestroy");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mStopOnResume) {
            mStopOnResume = false;
            stop();
        }
    }

    public void onDetach()
    {
        super.onDetach();
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG + " onDetach");
        }
        mFragmentManager = null;
    }

    public void onTaskFinished(Bundle data)
    {
        // Removing the fragment after state is saved would make the commit throw, so only a
        // resumed fragment stops itself, else onResume does; the callback gets the result either
        // way.
        if (isResumed()) {
            stop();
        } else {
            mStopOnResume = true;
        }
        if (mCallback != null)
            mCallback.onTaskFinished(data);
        
    }
    
    synchronized public boolean start(FragmentManager fm, String tag, Bundle params)
    {
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG + " start");
        }

        try {
            // Thrown only to reach the catch below, so a second start on a running worker returns
            // false.
            if (mIsRunning)
                throw  new Exception("Worker is already running");
            mTag = tag;
            mParams = params;
            // Any other fragment type under this tag makes the cast throw, and start returns
            // false.
            WorkerFragment oldFragment = (WorkerFragment) fm.findFragmentByTag(tag);
            if (oldFragment != null) {
                if (Gtaf.isDebug()) {
                    LogHelper.log("old instance found");
                }
                // An earlier worker under the same tag is stopped first, so only one runs per tag.
                oldFragment.stop();
            }
            
            // The commit runs later, so onAttach and onCreate, and therefore the task, start after
            // start has returned.
            fm.beginTransaction().add(this, tag).commit();

            mIsRunning = true;

        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
        return true;
    }
   
    synchronized public boolean stop()
    {
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG + " stop");
        }
        try {

            // Runs first; if it throws, the dialog, worker and running flag are left as they were,
            // and the exception is only logged.
            mFragmentManager.beginTransaction().remove(this).commit();

            if (mEnableProgressUi && isProgressDialogShowing())
                mProgressDialog.dismiss();
           if (mWorker != null)
               mWorker.cancel(true);

            mWorker = null;
            mIsRunning =false; 
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        // Returns true even when the steps above threw.
        return true;
    }
    
    public void enableProgressUi(boolean enable)
    {
        mEnableProgressUi = enable;
    }
    public boolean isProgressDialogShowing()
    {
        return (mFragmentManager.findFragmentByTag(mTag + TAG_PROGRESS_DIALOG) != null);
    }

    synchronized public boolean isRunning()
    {     
        return mIsRunning; 
    }
    public void onProgress(int progress) 
    {
        if (mCallback != null)
            mCallback.onProgress(progress);
    }

    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    public void setTask(Task task) {
        mTask = task;
    }
    
    public void setTitle(String title) {
        mTitle = title;
    }

    public static class Worker extends AsyncTask<Bundle, Integer, Bundle>
    {

        WorkerFragment mFragment ;

        @Override
        protected Bundle doInBackground(Bundle... params)
        {
            try {
                    if (mFragment == null)
                        return null;
                    // The worker passes itself so the task can call updateProgress; an exception
                    // from the task is logged and a null result is delivered.
                    return mFragment.mTask.run(this, params[0]);
                    

            } catch (Exception e) {
                LogHelper.logx(e);
            }

            return null;
        }
       
        
        @Override
        protected void onPostExecute(Bundle result)
        {
            if (mFragment == null)
                return;
            mFragment.onTaskFinished(result);
        }

        /**
         * Exposes the protected publishProgress to the Task, whose values arrive on the main
         * thread in onProgressUpdate.
         */
        public void updateProgress(Integer... values) {
            super.publishProgress(values);
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {  
            if (mFragment == null)
                return;
              // Only the first value is forwarded to the callback.
              mFragment.onProgress(progress[0]);
        }

        void setFragment(WorkerFragment fragment) {
            mFragment = fragment;
        } 
    }
  
    public static class MyProgressDialog extends DialogFragment 
    {
        Context mContext;
        TextView mLabelView;
        ProgressBar mProgressView;
        WorkerFragment mFragment;
        
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mContext = getActivity().getApplicationContext();
            setRetainInstance(true);

        }

        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {

            int internalMargin = 7;
            // Converts the dp sizes for this density, for example 7 dp becomes 14 px at density
            // 2.0.
            int internalMarginPix = DisplayHelper.dpToPx(mContext,internalMargin);
            
            int outerMargin = 10;
            int outerMarginPix = DisplayHelper.dpToPx(mContext,outerMargin);

            // A window feature must be requested before any content is set, which is why it
            // happens here, before the view is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setGravity(Gravity.CENTER);
            ll.setPadding(internalMarginPix, internalMarginPix, internalMarginPix, internalMarginPix);

            mProgressView = new ProgressBar(mContext);
            // Indeterminate, so progress reported through onProgress never moves this bar.
            mProgressView.setIndeterminate(true);
            mLabelView = new TextView(mContext);

            mLabelView.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
            // mFragment must be set by setFragment before the view is created, or this line fails.
            mLabelView.setText(mFragment.mTitle);

            ll.addView(mProgressView, params);

            params.setMargins(outerMarginPix, 0, 0, 0);
            ll.addView(mLabelView, params);

            // Taps outside do not close the dialog, so only stop dismisses it.
            getDialog().setCanceledOnTouchOutside(false);

            return ll;
        }
        
        @Override
        public void onDestroyView() {
            // clear the dismiss message of the retained dialog before its view is destroyed
            if (getDialog() != null &&
                getRetainInstance()) {
                this.getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        
        void setFragment(WorkerFragment fragment) {
            mFragment = fragment;
        }
    }
}
