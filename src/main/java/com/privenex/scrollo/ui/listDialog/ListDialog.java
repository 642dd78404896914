/*
 * Provides a dialog fragment that fills a ListView from items loaded off the main thread and hands
 * clicks to subclass hooks. onActivityCreated builds the adapter once, onStart starts a
 * LoadListTask unless the list is already loaded, and the task's onPostExecute fills the adapter,
 * marks the list loaded and attaches it. onStop cancels a running load so the next onStart
 * reloads. createView and createTitleView inflate the views and must have run before onStart,
 * which uses the list view and progress bar they store.
 */
package com.privenex.scrollo.ui.listDialog;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.privenex.scrollo.R;
import com.privenex.taflib.ui.UnrestorableDialogFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ListDialog<T> extends UnrestorableDialogFragment{
    public static String TAG = ListDialog.class.getSimpleName();

    private ArrayAdapter<T> mListAdapter;
    private ListView mListView;
    private View mEmptyView;
    private ProgressBar mProgressBar;
    private boolean mListLoaded;
    TextView mTitleView;
    private  ImageButton mBackButton;
    private  LoadListTask<T> mLoadListTask;

    private String mTitle;
    AppCompatDialog mDialog;
    private int mTheme;

    private boolean mDismissOnSelection;
    private boolean mShowBackButton;

    /**
     * Unlike the titled constructor this skips init, so the fields keep Java defaults: dismissing
     * on selection is off and the title is null.
     */
    public ListDialog() {

    }
    public ListDialog(String title) {
        mTitle = title;
        init();
    }

    /**
     * Defaults for a titled dialog: a tap dismisses it, the back button is hidden and theme 0 is
     * reported by getTheme.
     */
    void init() {
        mDismissOnSelection = true;
        mShowBackButton = false;
        mTheme = 0;
    }


    /**
     * The back button's visibility follows mShowBackButton as set at this moment; later changes go
     * through setShowBackButton.
     */
    public View createTitleView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.bean_list_dialog_custom_title,
                null);
        mBackButton = view.findViewById(R.id.ib_backButton);
        mTitleView = view.findViewById(R.id.tv_title);
        mTitleView.setText(mTitle);

        if (mShowBackButton) {
            mBackButton.setVisibility(View.VISIBLE);
        }else{
            mBackButton.setVisibility(View.GONE);
        }

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonClicked();
            }
        });

        return view;
    }

    public View createView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.bean_list_dialog,
                null);
        mListView = view.findViewById(R.id.lv_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T entry = mListAdapter.getItem(position);
                if (entry != null) {
                    onItemSelected(entry);

                    // getChildAt counts only rows currently on screen, so the adapter position is
                    // shifted by the first visible one; position 12 with row 10 at the top gives
                    // child 2.
                    View child = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                    onRowClicked(position, child,  entry);
                }
                // Dismissal happens even when the adapter returned no item for the position.
                if (mDismissOnSelection)
                    dismiss();
            }
        });

        mProgressBar = view.findViewById(R.id.pb_spinner);
        return view;
    }

    /**
     * Clears the items and the loaded flag so the next onStart reloads; it needs the adapter, so
     * call it only after onActivityCreated.
     */
    public void invalidateData() {
        mListLoaded = false;
        mListAdapter.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().setTitle(mTitle);
        // Built only on the first call; later calls keep the existing adapter and its items.
        if (mListAdapter == null) {
            mListAdapter = buildAdapter();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onCanceled();
        super.onCancel(dialog);
    }


    public void onStart() {
        super.onStart();
        // While loading, the progress bar serves as the list's empty view; a list loaded earlier
        // is just reattached without a new task.
        if (!mListLoaded) {
            mListView.setEmptyView(mProgressBar);
            mLoadListTask = new LoadListTask<T>(this);
            mLoadListTask.execute();

        } else {
            mListView.setAdapter(mListAdapter);
        }
    }

    @Override
    public void onStop() {
        if(mLoadListTask != null) {
            // cancel(false) lets a running loadItems finish but routes its result to onCancelled
            // instead of onPostExecute; clearing mListLoaded makes the next onStart load again.
            mLoadListTask.cancel(false);
            mLoadListTask = null;
            mListLoaded = false;
        }

        super.onStop();
    }

    protected boolean onBackButtonClicked() {
        return false;
    }

    public void setDisplayedTitle(String title) {
        mTitleView.setText(title);
    }

    public void setDismissOnSelection(boolean dismiss) {
        mDismissOnSelection = dismiss;
    }
    /**
     * Stored for createTitleView and, if the title view already exists, applied to the button at
     * once.
     */
    public void setShowBackButton(boolean enable) {
        mShowBackButton = enable;
        if( mBackButton != null) {
            mBackButton.setVisibility( enable ? View.VISIBLE : View.GONE );
        }
    }
    protected abstract ArrayAdapter<T> buildAdapter();

    ArrayAdapter<T> getAdapter() {
        return mListAdapter;
    }

    @Override
    public int getTheme() {
        return mTheme;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * Called from the task's doInBackground, so it runs off the main thread and must not touch
     * views; a null result leaves the list empty.
     */
    protected abstract List<T> loadItems();
    protected void onCanceled() {

    }
    protected abstract void onItemSelected(T item);
    protected abstract void onItemsSelected(List<T> items);

    protected abstract  void onRowClicked(int position, View row, T item);

    public void setTheme(int theme) {
        mTheme = theme;
    }

    private static class LoadListTask<T> extends AsyncTask<Void, Void, List<T>> {

        /**
         * Weak so a pending load does not keep the dialog reachable.
         */
        WeakReference<ListDialog<T>> mOuterPtr;
        public LoadListTask(ListDialog<T> instance) {
            mOuterPtr = new WeakReference<ListDialog<T>>(instance);
        }

        @Override
        protected void onPreExecute() {
            ListDialog<T> outer = mOuterPtr.get();
            outer.mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<T> doInBackground(Void... voids) {
            ListDialog<T> outer = mOuterPtr.get();
            List<T> entries = null;
            if (outer != null) {

                entries = outer.loadItems();
            }
            return entries;
        }

        @Override
        protected void onCancelled(List<T> list) {
            // Runs on the main thread after cancel(). It clears the task reference so a new load
            // can start, unless a new load has already started.
            ListDialog<T> outer = mOuterPtr.get();
            if (outer == null || (outer.mLoadListTask != null && outer.mLoadListTask != this))
                return;


            outer.mProgressBar.setVisibility(View.GONE);
            outer.mLoadListTask = null;
        }


        @Override
        protected void onPostExecute(List<T> entries) {
            ListDialog<T> outer = mOuterPtr.get();
            if (outer == null)
                return;

            // Marked loaded even when loadItems returned null, so a restart shows the empty list
            // rather than loading again.
            outer.mListLoaded = true;
            if (entries != null) {
                for (T entry : entries) {
                    outer.mListAdapter.add(entry);
                }
            }
            outer.mProgressBar.setVisibility(View.GONE);
            outer.mListView.setEmptyView(outer.mEmptyView);

            outer.mListView.setAdapter(outer.mListAdapter);
            // Clearing the reference tells onStop there is nothing left to cancel, so the loaded
            // flag survives a stop.
            outer.mLoadListTask = null;
        }
    }



}
