/*
 * Runs WorkerFragment on a Robolectric TestHostActivity with the test as its callback, which
 * stores the last progress and result. Each task waits on a latch, so the test can inspect the
 * running state before letting it finish. The test thread then polls, idling the main looper so
 * callbacks posted from the worker thread are delivered. The progress dialog is looked up under
 * the task tag with "progressDialog" appended.
 */
package com.privenex.taflib.utils;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.privenex.taflib.TestHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class WorkerFragmentTest implements WorkerFragment.Callback {
    private Bundle mResult;
    private int mProgress;

    public void onTaskFinished(Bundle data) { mResult = data; }
    public void onProgress(int progress) { mProgress = progress; }

    /** The task runs off the UI thread under a progress dialog; progress and result reach the callback, then dialog and fragment go. */
    @Test
    public void runsTaskWithProgressDialog() throws Exception {
        FragmentManager fm = Robolectric.buildActivity(TestHostActivity.class).setup().get().getSupportFragmentManager();
        CountDownLatch gate = new CountDownLatch(1);
        WorkerFragment worker = new WorkerFragment();
        worker.setTitle("Working");
        worker.setCallback(this);
        // The task doubles n and records whether it ran off the main looper, and an interrupted
        // wait returns null.
        worker.setTask((w, data) -> {
            try { gate.await(); } catch (InterruptedException e) { return null; }
            w.updateProgress(40);
            Bundle out = new Bundle();
            out.putInt("twice", data.getInt("n") * 2);
            out.putBoolean("bg", Looper.myLooper() != Looper.getMainLooper());
            return out;
        });
        Bundle params = new Bundle();
        params.putInt("n", 21);
        assertTrue(worker.start(fm, "sync", params));
        // A second start under the same tag while the first task runs is refused.
        assertFalse(worker.start(fm, "sync", params));
        ShadowLooper.idleMainLooper();
        DialogFragment progress = (DialogFragment) fm.findFragmentByTag("syncprogressDialog");
        assertTrue(progress.getDialog().isShowing());
        assertTrue(worker.isRunning());

        gate.countDown();
        // Polls at most 250 times at 20 ms, about 5 s in all, and stops as soon as the result
        // arrives.
        for (int i = 0; i < 250 && mResult == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // 21 doubled gives 42, and the progress of 40 reported from the worker thread has reached
        // the callback.
        assertEquals(40, mProgress);
        assertEquals(42, mResult.getInt("twice"));
        assertTrue(mResult.getBoolean("bg"));
        // One more idle lets the removal of the dialog and fragment run.
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag("syncprogressDialog"));
        assertNull(fm.findFragmentByTag("sync"));
        assertFalse(worker.isRunning());
    }

    /** A task that ends while the host is paused: the result comes at once, dialog and fragment go on resume. */
    @Test
    public void finishesWhilePaused() throws Exception {
        ActivityController<TestHostActivity> host = Robolectric.buildActivity(TestHostActivity.class).setup();
        FragmentManager fm = host.get().getSupportFragmentManager();
        CountDownLatch gate = new CountDownLatch(1);
        WorkerFragment worker = new WorkerFragment();
        worker.setCallback(this);
        worker.setTask((w, data) -> {
            try { gate.await(); } catch (InterruptedException e) { return null; }
            return new Bundle();
        });
        assertTrue(worker.start(fm, "sync", null));
        ShadowLooper.idleMainLooper();
        // The host is paused before the task is released, so the result is delivered while the
        // host is paused.
        host.pause();
        gate.countDown();
        for (int i = 0; i < 250 && mResult == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(mResult);
        // Removal of the dialog and fragment is checked only after resume.
        host.resume();
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag("syncprogressDialog"));
        assertNull(fm.findFragmentByTag("sync"));
        assertFalse(worker.isRunning());
    }
}
