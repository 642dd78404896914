/*
 * Checks CustomFragment's readiness flags across the host's lifecycle and how its visibility
 * callbacks pair up. It uses a headless fragment added to TestHostActivity and a subclass that
 * counts the callbacks.
 */
package com.privenex.taflib.ui.custom;

import static org.junit.Assert.*;

import com.privenex.taflib.TestHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomFragmentTest {
    public static class Frag extends CustomFragment {
        int mShown, mHidden;
        public String getClassTag() { return "Frag"; }
        public void onFragmentVisible() { mShown++; }
        public void onFragmentInvisible() { mHidden++; }
    }

    /** UI-ready follows start/stop, transactions are ready only while the host has not saved state, visibility callbacks pair up. */
    @Test
    public void tracksReadinessAndVisibility() {
        ActivityController<TestHostActivity> host = Robolectric.buildActivity(TestHostActivity.class).setup();
        Frag frag = new Frag();
        // The fragment has not been added to a host yet, so it is not ready for transactions.
        assertFalse(frag.isTransactReady());
        host.get().getSupportFragmentManager().beginTransaction().add(frag, "f").commitNow();
        assertTrue(frag.isUiReady());
        assertTrue(frag.isTransactReady());
        assertTrue(frag.isReady());
        // Stopping the host clears both UI and transaction readiness, and starting and resuming it
        // restores them.
        host.pause().stop();
        assertFalse(frag.isUiReady());
        assertFalse(frag.isTransactReady());
        host.start().resume();
        assertTrue(frag.isUiReady() && frag.isTransactReady());

        // Hiding a fragment that was never shown must not call onFragmentInvisible, and because
        // callbacks follow changes only, one show and one hide give counts of 1 and 1.
        frag.setUserVisibleHint(false);
        assertEquals(0, frag.mHidden);
        frag.setUserVisibleHint(true);
        assertTrue(frag.myIsVisible());
        frag.setUserVisibleHint(false);
        assertFalse(frag.myIsVisible());
        assertEquals(1, frag.mShown);
        assertEquals(1, frag.mHidden);
    }
}
