package com.privenex.taflib.helpers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of headless fragments that carry work across their host's configuration changes: the
 * instance is retained, so its state survives activity recreation.
 */
public class TaskFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
