package com.privenex.taflib.ui.windows;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.privenex.taflib.R;

/**
 * A titled dialog with a close button around the content view a subclass makes. Its settings go
 * into the arguments, so the dialog is rebuilt the same after the activity is recreated.
 */
public abstract class TafBaseDialog extends DialogFragment {
    public static String TAG = "TafBaseDialog";

    protected static final String KEY_TITLE = "title";

    public TafBaseDialog() {
    }

    public TafBaseDialog(Context context, String title) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        setArguments(args);
    }

    protected abstract View createContentView(Context context);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getString(KEY_TITLE))
                .setView(createContentView(requireActivity()))
                .setPositiveButton(R.string.tafDialog_close, null)
                .create();
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }
}
