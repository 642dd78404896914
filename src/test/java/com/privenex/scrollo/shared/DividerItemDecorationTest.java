/*
 * Checks that DividerItemDecoration reserves the theme's list-divider size only between items, in
 * both orientations. list builds a RecyclerView with three items and the decoration, measures and
 * lays it out by hand, and returns its layout manager. The test then reads each child's decoration
 * insets from that layout manager.
 */
package com.privenex.scrollo.shared;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.taflib.TestHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DividerItemDecorationTest {
    private final Activity mActivity = Robolectric.buildActivity(TestHostActivity.class).setup().get();

    /**
     * The view is never attached to a window, so measure and layout are called by hand with an
     * exact 400x400 size; this places all three 50x50 children.
     */
    private RecyclerView.LayoutManager list(int orientation) {
        RecyclerView rv = new RecyclerView(mActivity);
        rv.setLayoutManager(new LinearLayoutManager(mActivity, orientation, false));
        rv.addItemDecoration(new DividerItemDecoration(mActivity, orientation));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView v = new TextView(mActivity);
                v.setLayoutParams(new RecyclerView.LayoutParams(50, 50));
                return new RecyclerView.ViewHolder(v) {};
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
            public int getItemCount() { return 3; }
        });
        rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 400, 400);
        return rv.getLayoutManager();
    }

    /** The theme divider's size lies between items, above (vertical) or left of (horizontal) each but the first. */
    @Test
    public void offsetsBetweenItemsOnly() {
        // The divider is taken from the activity theme's listDivider. Asserting a positive height
        // keeps the later zero checks from passing by accident.
        Drawable divider = mActivity.obtainStyledAttributes(new int[]{android.R.attr.listDivider}).getDrawable(0);
        assertTrue(divider.getIntrinsicHeight() > 0);
        RecyclerView.LayoutManager v = list(DividerItemDecoration.VERTICAL_LIST);
        assertEquals(3, v.getChildCount());
        // The first child gets no top inset, and every later child gets exactly the divider's
        // intrinsic height.
        assertEquals(0, v.getTopDecorationHeight(v.getChildAt(0)));
        assertEquals(divider.getIntrinsicHeight(), v.getTopDecorationHeight(v.getChildAt(1)));
        assertEquals(divider.getIntrinsicHeight(), v.getTopDecorationHeight(v.getChildAt(2)));
        // A vertical list adds no horizontal inset.
        assertEquals(0, v.getLeftDecorationWidth(v.getChildAt(1)));

        RecyclerView.LayoutManager h = list(DividerItemDecoration.HORIZONTAL_LIST);
        assertEquals(0, h.getLeftDecorationWidth(h.getChildAt(0)));
        // In a horizontal list the inset is the divider's intrinsic width, applied on the left,
        // with no top inset.
        assertEquals(divider.getIntrinsicWidth(), h.getLeftDecorationWidth(h.getChildAt(2)));
        assertEquals(0, h.getTopDecorationHeight(h.getChildAt(2)));
    }
}
