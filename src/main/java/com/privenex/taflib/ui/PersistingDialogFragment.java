/*
 * A DialogFragment that keeps its instance across configuration changes through setRetainInstance,
 * and keeps its dialog on screen when the view is torn down. When Gtaf.isDebug() is true it logs
 * onCreate, onPause, onResume and onStop.
 */
package com.privenex.taflib.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PersistingDialogFragment extends DialogFragment {

    public static String TAG = PersistingDialogFragment.class.getSimpleName();


    public PersistingDialogFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onCreate");

        // Retaining means the fragment object, with its fields, survives activity recreation
        // instead of being rebuilt from saved state.
        setRetainInstance(true);

    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // keep a retained dialog from being dismissed when the view is destroyed
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onStop");
    }


    /**
     * getDialog is null when no dialog exists, which counts as not showing.
     */
    public boolean isShowing() {
        return (getDialog() != null && getDialog().isShowing());
    }
}
