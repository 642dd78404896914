package com.privenex.scrollo.utils;

import static org.junit.Assert.*;

import android.content.Context;

import com.privenex.scrollo.App;
import com.privenex.scrollo.R;
import com.privenex.scrollo.prefs.ThemeValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** B17: each validation rule takes a valid value and refuses an invalid or unset one. */
    @Test
    public void dataValidatorRules() {
        assertTrue(DataValidator.isValidMail("user@example.com"));
        assertFalse(DataValidator.isValidMail("user.example.com"));
        assertFalse(DataValidator.isValidMail(null));
        assertTrue(DataValidator.isValidMobile("+49 170 1234567"));
        assertFalse(DataValidator.isValidMobile("call me"));
        assertTrue(DataValidator.isSet("x"));
        assertFalse(DataValidator.isSet("  "));
    }

    /** B17: the theme preference picks the light or the dark styles. */
    @Test
    public void uiUtilChoosesTheme() {
        Context context = RuntimeEnvironment.getApplication();
        App.settings().setTheme(ThemeValues.LIGHT);
        assertEquals(R.style.AppTheme_Light, UiUtil.getActivityTheme());
        assertEquals(R.style.AppDialog_Light, UiUtil.getDialogTheme(context));
        App.settings().setTheme(ThemeValues.DARK);
        assertEquals(-1, UiUtil.getActivityTheme());
        assertEquals(R.style.AppDialog_Dark, UiUtil.getDialogTheme(context));
    }
}
