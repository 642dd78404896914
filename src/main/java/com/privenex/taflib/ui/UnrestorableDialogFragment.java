package com.privenex.taflib.ui;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment whose content comes from the instance that built it (constructor arguments,
 * listeners), which a recreated instance lacks. So a restored instance closes itself instead of
 * showing half empty.
 */
public class UnrestorableDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            dismissAllowingStateLoss();
    }
}
