/*
 * A minimal AppCompat activity for tests, themed before creation, that answers the ICustomActivity
 * state check from its fragment manager.
 */
package com.privenex.taflib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.scrollo.R;
import com.privenex.taflib.interfaces.ICustomActivity;

/** Test-only host for the library's fragments and dialogs. */
public class TestHostActivity extends AppCompatActivity implements ICustomActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that AppCompat views and dialogs inflate with the light
        // theme.
        setTheme(R.style.AppTheme_Light);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isStateSaved() {
        // Reports true once the fragment manager has saved state, after which fragment
        // transactions must not be committed.
        return getSupportFragmentManager().isStateSaved();
    }
}
