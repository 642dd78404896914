/*
 * Robolectric tests drive a DefaultListDialog inside a host activity, with the test class itself
 * serving as the dialog's entry factory and its selection listener. buildEntries records whether
 * it ran off the main looper and returns three root rows: a header, "a" and "b". Unless mNested is
 * cleared, "a" holds "a1", which holds "x". open registers the listener, shows the dialog and
 * waits until the adapter holds the three root rows. click and backKey then simulate input, each
 * idling the main looper so posted work runs before the assertions. mPicked and mPicks capture
 * what the dialog delivered.
 */
package com.privenex.scrollo.ui.listDialog;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privenex.scrollo.R;
import com.privenex.taflib.TestHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DefaultListDialogTest implements DefaultListDialog.EntryFactory, DefaultListDialog.ItemSelectionListener {
    /**
     * Set by buildEntries: true when the factory ran on a thread other than the main looper's.
     */
    private boolean mLoadedOffUi;
    private Entry mPicked;
    private List<Entry> mPicks;
    /**
     * Must be set before open, since buildEntries reads it at load time; cleared, every row is a
     * leaf with no sub-entries.
     */
    private boolean mNested = true;

    public List<Entry> buildEntries() {
        // Looper.myLooper() returns null on a thread without a looper, which also counts as off
        // the UI thread here.
        mLoadedOffUi = Looper.myLooper() != Looper.getMainLooper();
        List<Entry> list = new ArrayList<>();
        // The header is position 0, "a" position 1 and "b" position 2; the tests click rows by
        // these indices.
        list.add(new Entry("Header"));
        Entry a = new Entry("a", "A");
        list.add(a);
        list.add(new Entry("b", "B"));
        if (mNested) {
            Entry a1 = new Entry("a1", "A1");
            a.addEntry(a1);
            a1.addEntry(new Entry("x", "X"));
        }
        return list;
    }
    public Drawable buildIcon(Entry entry) { return null; }
    public Drawable buildEndIcon(Entry entry) { return null; }
    public void onItemSelected(Entry entry) { mPicked = entry; }
    public void onItemsSelected(List<Entry> entries) { mPicks = entries; }

    /**
     * Polls up to 250 times, idling the main looper and sleeping 20 ms each round, so it waits
     * about five seconds before the final assertion fails. Idling lets a result posted back from a
     * background load be delivered.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Built and moved through setup once per test, since JUnit creates a fresh instance for each
     * test method.
     */
    private final ActivityController<TestHostActivity> mHost = Robolectric.buildActivity(TestHostActivity.class).setup();

    private ListView open(DefaultListDialog dlg) throws Exception {
        dlg.addItemSelectionListener(this);
        dlg.show(mHost.get().getSupportFragmentManager(), "list");
        ShadowLooper.idleMainLooper();
        // Looked up only after idling, because the dialog's views exist once the fragment
        // transaction and dialog creation have run.
        ListView list = dlg.getDialog().findViewById(R.id.lv_list);
        // Three is the root count from buildEntries, so a count of three means the background load
        // has finished and its result reached the adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        ShadowLooper.idleMainLooper();
        return list;
    }

    private void click(ListView list, int pos) {
        // getChildAt takes an index among visible children, so the adapter position is shifted by
        // the first visible one; for example, position 2 with first visible 0 gives child 2.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    private void backKey(Dialog d) {
        // Both down and up are sent, as dialogs act on back at key up; idling then runs any posted
        // work.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** Simple mode: loads off the UI thread, drills in, back key and back button go up one level, a leaf pick notifies and dismisses. */
    @Test
    public void simpleModeDrillsAndPicksLeaf() throws Exception {
        DefaultListDialog dlg = new DefaultListDialog("Root", this);
        ListView list = open(dlg);
        Dialog d = dlg.getDialog();
        // The load is expected on a worker thread, not the main looper's.
        assertTrue(mLoadedOffUi);
        View back = d.findViewById(R.id.ib_backButton);
        TextView title = ((View) back.getParent()).findViewById(R.id.tv_title);
        assertEquals(View.GONE, back.getVisibility());

        // Row 1 is "a", which has children, so it drills in; row 0 inside "a" is "a1", which
        // drills in again and lists "X".
        click(list, 1);
        click(list, 0);
        assertEquals("A1", title.getText().toString());
        assertEquals("X", ((Entry) list.getAdapter().getItem(0)).getTitle());
        assertEquals(View.VISIBLE, back.getVisibility());
        // The back key goes up one level to "A" and leaves the dialog open.
        backKey(d);
        assertEquals("A", title.getText().toString());
        assertTrue(d.isShowing());
        back.performClick();
        assertEquals("Root", title.getText().toString());
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // Drilling in and going back deliver no selection.
        assertNull(mPicked);

        // Row 2 is "b", a leaf, so the tap delivers it and dismisses the dialog.
        click(list, 2);
        assertEquals("b", mPicked.getId());
        assertFalse(d.isShowing());
    }

    /** Multiple mode: row taps toggle entries and checkboxes, OK delivers the selection and dismisses. */
    @Test
    public void multipleModeTogglesAndDeliversOnOk() throws Exception {
        // A flat list, so every row tap toggles an entry rather than drilling in.
        mNested = false;
        DefaultListDialog dlg = new DefaultListDialog("Root", this);
        dlg.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);
        ListView list = open(dlg);
        // Taps "a", then "b", then "a" again: "a" is checked and unchecked, which leaves only "b".
        click(list, 1);
        click(list, 2);
        click(list, 1);
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.cb_selected)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_selected)).isChecked());
        // Nothing is delivered before OK.
        assertNull(mPicks);
        assertTrue(dlg.getDialog().isShowing());

        ((AlertDialog) dlg.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, mPicks.size());
        assertEquals("b", mPicks.get(0).getId());
        assertNull(mPicked);
        // After OK the fragment is dismissed, so getDialog returns null.
        assertNull(dlg.getDialog());
    }

    /** A list dialog restored after its host's recreation lacks its factory and listeners, so it closes itself. */
    @Test
    public void restoredDialogClosesItself() throws Exception {
        open(new DefaultListDialog("Root", this));
        // recreate destroys and rebuilds the activity; idling afterwards lets the restored
        // fragment's self-removal commit before the lookup by the tag passed to show.
        mHost.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(mHost.get().getSupportFragmentManager().findFragmentByTag("list"));
    }
}
