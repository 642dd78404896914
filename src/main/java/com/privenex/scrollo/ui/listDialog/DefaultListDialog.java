/*
 * Shows a list of Entry trees in one of two modes. In simple mode, tapping an entry with children
 * swaps the adapter data for those children and shows a back button. Tapping a leaf notifies
 * listeners and dismisses, and back climbs through getParent until the root list kept by
 * loadItems. In multiple mode, rows toggle their Entry's selected flag, and OK passes the selected
 * entries to listeners. The factory and listeners are held weakly, and the mode must be set before
 * buildAdapter and onCreateDialog, which read it.
 */
package com.privenex.scrollo.ui.listDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.privenex.scrollo.R;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DefaultListDialog extends ListDialog<Entry> {
	public static String TAG = DefaultListDialog.class.getSimpleName();
	static String KEY_ARG_FACTORY = "factory";

	public static int SELECTION_MODE_SIMPLE = 0;
    public static int SELECTION_MODE_MULTIPLE = 1;
    
    /**
     * Weak, so the caller must keep the factory alive; otherwise loadItems yields an empty list
     * and no icons load.
     */
    private WeakReference<EntryFactory> mEntryFactoryPtr;
    private WeakArrayList<ItemSelectionListener> mItemSelectionListeners;
    private WeakArrayList<ActivityListener> mActivityListeners;

    private DefaultListAdapter mAdapter = null;

    /**
     * Starts at 0, which equals SELECTION_MODE_SIMPLE.
     */
    private int mSelectionMode; 
    private Entry mCurrentParentEntry;
    private List<Entry> mRootEntries;
    private int mCustomLayoutId = -1;

    /**
     * Your client classes needs to implement this interface to be notified
     * about activity result events
     */
    public interface ActivityListener
    {
            public void onActivityResult(int requestCode, int resultCode, Intent data);
    }


    /**
     * Your client classes needs to implement this interface to be notified
     * about item selection events
     */
	public interface ItemSelectionListener
    {
            public void onItemSelected(Entry entry);
            public void onItemsSelected(List<Entry> entries);
    }

    /**
     * Your client classes needs to implement this interface to build the entries
     */
    public interface EntryFactory
    {
        public List<Entry>	buildEntries();
        public Drawable buildIcon(Entry entry);
        public Drawable buildEndIcon(Entry entry);

    }

    
	/**
	 * This form sets neither the factory nor the two listener lists; only the other constructors
	 * create them.
	 */
	public DefaultListDialog()
	{
		mCustomLayoutId = -1;
	}

	public DefaultListDialog(String title, EntryFactory entryFactory)
	{
       this(title, entryFactory, -1);
	}
	public DefaultListDialog(String title, EntryFactory entryFactory, int customLayoutId)
	{
		super(title);
		mCustomLayoutId = customLayoutId;
		mEntryFactoryPtr = new WeakReference<EntryFactory>(entryFactory);
        mItemSelectionListeners = new WeakArrayList<ItemSelectionListener>();
        mActivityListeners = new WeakArrayList<ActivityListener>();
        setDismissOnSelection(false);
		setShowBackButton(false);
    }
	
	public void addActivityListener(DefaultListDialog.ActivityListener listener)
	{
	    mActivityListeners.addUnique(listener);
	}

	
	public void addItemSelectionListener(DefaultListDialog.ItemSelectionListener listener)
	{
	    mItemSelectionListeners.addUnique(listener);
	}
	
	public int getSelectionMode() {
		return mSelectionMode;
	}


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        
    }

	@Override
	protected ArrayAdapter buildAdapter() {
		
		// The adapter mode follows the selection mode at build time: multiple gives MODE_SELECTION
		// and simple gives MODE_DISPLAY. Any other value keeps the adapter's display default.
		mAdapter = new DefaultListAdapter(getActivity(), mCustomLayoutId);
        mAdapter.setEntryFactory(mEntryFactoryPtr);

		if (getSelectionMode() == SELECTION_MODE_MULTIPLE)
        {
        	mAdapter.setMode(DefaultListAdapter.MODE_SELECTION);
        }
        else if (getSelectionMode() == SELECTION_MODE_SIMPLE)
        {
        	mAdapter .setMode( DefaultListAdapter.MODE_DISPLAY);
        }
		
		return mAdapter;
	}

	@Override
	protected List loadItems() {
		LogHelper.log(TAG, "loadItems");
		
		List<Entry> entries = new ArrayList<Entry>();

		// With no factory, or one already collected, the list stays empty.
		if (mEntryFactoryPtr != null)
		{
			EntryFactory entryFactory = mEntryFactoryPtr.get();
			if (entryFactory != null)
				entries  = entryFactory.buildEntries();
		}

		// Kept so that going back from the first nested level can restore the top list. Cleared on
		// dismiss, with the current parent.
		mRootEntries = entries;
		
		return entries;
	}
	
	
	public void notifyItemSelectionListeners(Entry entry)
    {
        for (DefaultListDialog.ItemSelectionListener listener : mItemSelectionListeners)
            listener.onItemSelected(entry);
    }
	
	public void notifyOnActivityResultListeners(int requestCode, int resultCode, Intent data)
    {
        for (DefaultListDialog.ActivityListener listener : mActivityListeners)
            listener.onActivityResult(requestCode, resultCode, data);
    }
	

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving at this dialog are passed on to every registered ActivityListener after
        // the base handling.
        notifyOnActivityResultListeners(requestCode,resultCode,data);
    }
    

	/**
	 * Climbs one level. For example, with root, then A, then B open: back sets A current and shows
	 * A's children. If A's parent is null, back again shows mRootEntries, hides the back button
	 * and clears the current parent. Back at the root returns false.
	 */
	protected boolean onBackButtonClicked() {
		boolean processed = false;
		
		if (mCurrentParentEntry != null)
		{
			Entry prevParentEntry = mCurrentParentEntry.getParent();
			mAdapter.clear();
			if (prevParentEntry != null)
			{
				setDisplayedTitle(prevParentEntry.getTitle());
				mAdapter.setData(prevParentEntry.getEntries());
				
			}
			else
			{
				setDisplayedTitle(getTitle());
				setShowBackButton(false);
				mAdapter.setData(mRootEntries);
				
				
			}
			mCurrentParentEntry = prevParentEntry;

			processed = true;
			mAdapter.notifyDataSetChanged();
			
		}
		return processed;
	}
	
	/**
	 *	Called when the back button is pressed from within the dialog.
	 * 
	 * @return - true if the button has been processed (i.e. ignored)
	 * 			 false otherwise
	 */
	protected boolean onBackPressed() {
		boolean processed = onBackButtonClicked();

		LogHelper.log("onBackPressed : " + processed);
		
		return processed;
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getTheme is the dialog style set on this fragment.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());

		builder.setCustomTitle(createTitleView());
		builder.setView(createView());



		if (mSelectionMode == SELECTION_MODE_SIMPLE)
		{
			builder.setNegativeButton(R.string.tafDialog_close, null);
		} 
		else if (mSelectionMode == SELECTION_MODE_MULTIPLE)
		{
			builder.setNegativeButton(R.string.tafDialog_cancel, null);
			
			builder.setPositiveButton(R.string.tafDialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					ArrayList<Entry> selectedEntries = mAdapter.getSelectedEntries();

					// OK with nothing selected closes the dialog without notifying any listener.
					if (selectedEntries.size() > 0)
						onItemsSelected(selectedEntries);
				}
			});
		}


		mDialog = builder.create();
		
		mDialog.setOnKeyListener(new Dialog.OnKeyListener(){
			  public boolean onKey( DialogInterface dialog , int keyCode , KeyEvent event ){
			     // Returning true consumes the back key so the dialog stays open while navigating
			     // up. False at the root lets the dialog close normally. Only the key's release
			     // counts, so one press goes up one level.
			     if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
			    	 return  onBackPressed();
			     }
			      return false;
			  }
			});
		return mDialog;
	}

	@Override
    public void onDismiss(DialogInterface dialog)
    {
        LogHelper.log(TAG, "onDismiss");

        // Drops the navigation state so no nested level outlives the dismissal.
        mRootEntries = null;
        mCurrentParentEntry = null;


        super.onDismiss(dialog);

        // Cleared only after super.onDismiss has run.
        mDialog = null;

    }



	@Override
	protected void onItemsSelected(List<Entry> entries) {
        notifyItemSelectionListeners(entries);
        dismiss();
	}

	public void setEntryFactory(EntryFactory entryFactory) {
		mEntryFactoryPtr = new WeakReference<>(entryFactory);

		if (mAdapter != null)
            mAdapter.setEntryFactory(mEntryFactoryPtr);
	}

	@Override
	protected void onItemSelected(Entry entry) {
		// In multiple mode, taps are handled by onRowClicked, so this does nothing there.
		if (mSelectionMode == SELECTION_MODE_SIMPLE)
		{
			// Entries with children open as the next level in place; the dialog stays open and
			// nothing is reported.
			if (entry.hasEntries())
			{
				setShowBackButton(true);
				mAdapter.clear();
				mAdapter.setData(entry.getEntries());
				mAdapter.notifyDataSetChanged();
				mCurrentParentEntry = entry;
				setDisplayedTitle(entry.getTitle());
			}
			else
			{
                notifyItemSelectionListeners(entry);
				dismiss();
			}
		}
		
	}

	@Override
	protected void onRowClicked(int position, View v, Entry entry) {
		if (mSelectionMode == SELECTION_MODE_MULTIPLE)
        {
				// Flips the entry flag, then sets the checkbox in the tapped row directly instead
				// of rebinding the list.
				entry.setSelected(!entry.getSelected());
				CheckBox cb = v.findViewById(R.id.cb_selected);
				cb.setChecked(entry.getSelected());
        }

	}

    public void notifyItemSelectionListeners(List<Entry> entries)
    {
        for (DefaultListDialog.ItemSelectionListener listener : mItemSelectionListeners)
            listener.onItemsSelected(entries);
    }
	

	public void removeActivityListener(ActivityListener listener)
	{
		mActivityListeners.remove(listener);
	}
	
	public void removeItemSelectionListener(ItemSelectionListener listener)
	{
		mItemSelectionListeners.remove(listener);
	}
	
	/**
	 * Read when the adapter and dialog are built, so a change after that does not reach them.
	 */
	public void setSelectionMode(int selectionMode) {
		this.mSelectionMode = selectionMode;
	}



}
