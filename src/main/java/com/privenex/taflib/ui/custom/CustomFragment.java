/*
 * Base fragment that adds lifecycle logging, visibility tracking through setUserVisibleHint(), a
 * UI-ready flag and readiness checks. It also forwards activity results to child fragments and
 * unbinds drawables when the view is destroyed. Logging happens only when a subclass returns true
 * from allowTracingCycles() and Gtaf.isDebug() is also true. onFragmentVisible(),
 * onFragmentInvisible() and the other hooks only log, for subclasses to override.
 * isTransactReady() casts the host activity to ICustomActivity, so hosts that call it must
 * implement that interface.
 */
package com.privenex.taflib.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.interfaces.ICustomActivity;

import java.lang.reflect.Field;
import java.util.List;

public abstract class CustomFragment extends Fragment {
    static public String TAG = CustomFragment.class.getSimpleName();

    /**
     * Set and read only through the protected accessors, for subclasses' own use.
     */
    String mCustomTag;

    /**
     * Set on every visible hint and cleared only after onFragmentInvisible(), so the invisible
     * hook fires once per visible period.
     */
    private volatile boolean mIsVisible = false;
    private volatile boolean mIsPaused = true;
    /**
     * True from onStart() until onStop().
     */
    private volatile boolean mIsUiReady;

    public CustomFragment() {
    }

    /**
     * Subclasses return true to enable the lifecycle log lines; debug mode must also be on.
     */
    protected boolean allowTracingCycles() {
        return false;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if(allowTracingCycles()&&Gtaf.isDebug())
            LogHelper.log( "Frag "  + getClassTag() + " : onAttach");
    }

    /**
     * Writes Fragment's private mActivity field by reflection. A missing or inaccessible field
     * becomes a RuntimeException wrapping the cause.
     */
    public void setActivity(AppCompatActivity activity) {

        try {
            Field field = Fragment.class.getDeclaredField("mActivity");
            field.setAccessible(true);
            field.set(this, activity);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Identifies the fragment in each log line.
     */
    public abstract String getClassTag();



    /**
     * False with no activity or once the activity has saved its state. A host not implementing
     * ICustomActivity makes the cast throw ClassCastException.
     */
    public boolean isTransactReady() {
        ICustomActivity activity = (ICustomActivity)getActivity();

        if(activity != null) {
            return !activity.isStateSaved();
        } else {
            return false;
        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises Gtaf on every fragment creation, passing the application context rather than
        // the activity.
        Gtaf.init(getActivity().getApplicationContext());

        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * A true hint sets the flag and calls onFragmentVisible() each time, even if already visible.
     * A false hint calls onFragmentInvisible() only after a visible period.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mIsVisible = true;
            onFragmentVisible();
        } else {
            if (mIsVisible) {
                onFragmentInvisible();
                mIsVisible = false;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onCreateOptionsMenu");
    }

    public void onRegisterInPagerAdapter(){
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onRegisterInPagerAdapter");

    }

    @Override
    public void onStart() {
        super.onStart();
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onStart");
        mIsUiReady = true;

    }

    @Override
    public void onStop() {
        // Cleared before super.onStop(), so code running during the stop already sees the UI as
        // not ready.
        mIsUiReady = false;
        super.onStop();
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onResume");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onPrepareOptionsMenu");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log("Frag "  + getClassTag() + " : onActivityCreated");
    }

    public void onFragmentVisible() {
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onFragmentVisible");
    }

    public void onFragmentInvisible() {
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onFragmentInvisible");
    }

    public void onChildViewReady() {
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onChildViewReady");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onSaveInstanceState");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onDestroyView");
        // The view is gone by onDestroy, so its drawables are unbound here.
        ViewHelper.unbindDrawables(getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onDestroy");

        // Only requests a garbage collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onDetach");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onViewStateRestored");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(allowTracingCycles()&&Gtaf.isDebug())    LogHelper.log( "Frag "  + getClassTag() + " : onActivityResult");


        // Passes the same request code, result and data to every non-null child fragment; the null
        // checks cover both the list and its entries.
        List<Fragment> frags =  this.getChildFragmentManager().getFragments();
        if(frags != null) {
            for(Fragment frag: frags) {
                if(frag != null) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    protected String getCustomTag() {
        return mCustomTag;
    }

    /**
     * Reports the flag kept by setUserVisibleHint(), not Fragment.isVisible().
     */
    public boolean myIsVisible() {
        return mIsVisible;
    }

    protected void setCustomTag(String customTag) {
        mCustomTag = customTag;
    }

    /**
     * Adds an isAdded() check to the conditions of isActivityReady().
     */
    public boolean isReady() {
        return getActivity() != null && !getActivity().isFinishing() && isAdded();
    }

    public boolean isActivityReady() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    public boolean isUiReady() {
        return mIsUiReady;
    }


}
