/*
 * Tests ActionsRoller, a fragment that runs AbstractAction instances one after another, reporting
 * progress to listeners and collecting result messages. The test class is the listener and logs
 * progress values in mProgress, while each Act logs its tag in mRan when it runs. roll resets both
 * logs and the roller's actions before starting. An Act's mode decides how it ends, so the roller
 * can be fed succeeding, self-disabling, throwing and delayed actions.
 */
package com.privenex.taflib.tools.rollingActions;

import static org.junit.Assert.*;

import com.privenex.scrollo.MainActivity;
import com.privenex.taflib.entities.ResultMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionsRollerTest implements ActionsRollerListener {
    /**
     * One entry per progress callback.
     */
    List<Float> mProgress = new ArrayList<>();
    List<String> mRan = new ArrayList<>();
    ActionsRoller mRoller = new ActionsRoller();

    /** 0 succeeds, 1 succeeds but disables itself (no message), 2 throws, 3 reports later. */
    class Act extends AbstractAction {
        int mMode;
        Act(String tag, int mode) {
            super(tag);
            mMode = mode;
            // The messages are built from the tag, so results can be matched to actions, e.g. "c+"
            // for success of "c".
            setPositiveMessage(tag + "+");
            setNegativeMessage(tag + "-");
        }

        @Override
        public void run() {
            mRan.add(getTag());
            if (mMode == 2) throw new IllegalStateException();
            // Mode 3 returns without a result, so the test must call sendResult itself later.
            if (mMode == 3) return;
            // Mode 0 stays enabled and mode 1 disables itself before reporting; a disabled
            // action's message is expected to be left out.
            setEnabled(mMode == 0);
            // Reporting success lets the roller go on to the next action.
            sendResult(true);
        }
    }

    @Override
    public void onRollerProgress(float progress, AbstractAction action) {
        mProgress.add(progress);
    }

    private void roll(Act... actions) {
        mProgress.clear();
        mRan.clear();
        mRoller.clearActions();
        for (Act a : actions) mRoller.addAction(a);
        mRoller.startRolling();
    }

    /** Hosted in an activity: actions run in order, progress steps to 1, messages of enabled actions. */
    @Test
    public void rollsInOrder() {
        // Added with commitNow so the fragment is attached before it rolls.
        Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager()
                .beginTransaction().add(mRoller, ActionsRoller.TAG).commitNow();
        mRoller.addListener(this);
        roll(new Act("a", 0), new Act("b", 1), new Act("c", 0));
        assertEquals("[a, b, c]", mRan.toString());
        assertEquals(3, mProgress.size());
        // Each of the three actions adds a third: 1/3, then 2/3, then 1.
        assertEquals(1f / 3, mProgress.get(0), 1e-4);
        assertEquals(1f, mRoller.getProgress(), 1e-4);
        ResultMessage[] r = mRoller.getResultMessagesArray();
        // Only "a" and "c" leave messages, because "b" disabled itself.
        assertEquals(2, r.length);
        assertTrue(r[0].state);
        assertEquals("c+", r[1].message);
        assertFalse(mRoller.isRolling());
    }

    /** A failing (throwing) action stops the chain; an empty roller reports nothing and can roll later. */
    @Test
    public void stopsAtFailureAndEmpty() {
        mRoller.addListener(this);
        roll(new Act("a", 0), new Act("b", 2), new Act("c", 0));
        assertEquals("[a, b]", mRan.toString());
        // The throwing "b" ends the run after two of three steps, so progress stays at 2/3 and its
        // negative message is recorded.
        assertEquals(2f / 3, mRoller.getProgress(), 1e-4);
        ResultMessage r = mRoller.getResultMessagesArray()[1];
        assertFalse(r.state);
        assertEquals("b-", r.message);
        assertFalse(mRoller.isRolling());

        // With no actions, no progress is reported and progress reads 0.
        roll();
        assertTrue(mProgress.isEmpty());
        assertEquals(0f, mRoller.getProgress(), 0);
        roll(new Act("d", 0));
        assertEquals("[d]", mRan.toString());
        assertEquals(1f, mRoller.getProgress(), 1e-4);
    }

    /** A second start while an action is still running is refused; the chain goes on when it reports. */
    @Test
    public void secondStartLeavesChainRunning() {
        mRoller.addListener(this);
        Act slow = new Act("a", 3);
        roll(slow, new Act("b", 0));
        // A second start while "a" is pending is refused: rolling stays true and no progress is
        // reported.
        mRoller.startRolling();
        assertTrue(mRoller.isRolling());
        assertTrue(mProgress.isEmpty());
        // Reporting the pending result lets the chain continue to "b".
        slow.sendResult(true);
        assertEquals("[a, b]", mRan.toString());
        assertEquals(1f, mRoller.getProgress(), 1e-4);
        assertEquals("a+", mRoller.getResultMessagesArray()[0].message);
    }
}
