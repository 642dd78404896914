/*
 * Shows Entry objects as rows, each either a header or an item with a title, an optional checkbox
 * and two icons. Row views are reused through a ViewHolder kept in the row tag. Icons are built in
 * the background by LoadIconTask from a weakly held EntryFactory. The running task is tagged on
 * the start icon view, so reusing a row cancels its earlier load. Selection state lives on the
 * Entry objects: the checkbox listener, selectAll and deselectAll write it, and getSelectedEntries
 * reads it.
 */
package com.privenex.scrollo.ui.listDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.scrollo.R;
import com.privenex.scrollo.ui.listDialog.DefaultListDialog.EntryFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DefaultListAdapter extends ArrayAdapter<Entry> {
	   /**
	    * getView compares mMode only with MODE_DISPLAY, so any other value shows the checkboxes.
	    */
	   public static int MODE_DISPLAY = 0;
	   public static int MODE_SELECTION = 1;

	private Context mContext;
	/**
	 * The activity is held weakly. Once it is gone, getView returns a blank View built on the
	 * application context.
	 */
	private WeakReference<Activity> mActivityPtr;

	private int mMode;
	private int mLayoutId;

	private WeakReference<EntryFactory> mEntryFactoryPtr;

	/**
	 * -1 picks the default row layout. Any custom layout must contain every view id that getView
	 * looks up, since they are used without checks.
	 */
	public DefaultListAdapter(Activity activity, int customLayoutId){
        // Use dummy layout, we won't use it anyway
        super(activity.getApplicationContext(), android.R.layout.simple_list_item_checked);
		mContext = activity.getApplicationContext();

		mActivityPtr = new WeakReference<Activity>(activity);
        mMode = MODE_DISPLAY;
		if(customLayoutId != -1)
			mLayoutId = customLayoutId;
		else
			mLayoutId = R.layout.bean_default_list_dialog_item;
    }

    public void deselectAll(){
        for (int i =0; i < getCount(); i++){
            getItem(i).setSelected(false);
        }
        // Redraws the visible rows so their checkboxes match the cleared flags; the same holds in
        // selectAll.
        notifyDataSetChanged();
    }

    /**
     * Scans in adapter order, so results keep display order; nothing selected gives an empty list.
     */
    public ArrayList<Entry> getSelectedEntries(){
        ArrayList<Entry> result = new ArrayList<Entry>();
        Entry item;
        
        for (int i =0; i < getCount(); i++){
        	item = getItem(i);
        	if (item.getSelected())
        		result.add(item);
        }
        return result;
    }

	static class ViewHolder {
		private ViewGroup headerView;
		private ViewGroup itemView;
		public ImageView startIcon;
		public ImageView endIcon;
		public TextView title;
		public TextView headerTitle;
		public CheckBox selected;
	}




    @Override
	public View getView(int position, View convertView, ViewGroup parent) { 
    	Activity activity = mActivityPtr.get();
    	if (activity == null)
    		return new View(mContext);

    	ViewHolder viewHolder;
    	
		if (convertView == null) {

			// inflate the layout
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mLayoutId, parent, false);

			// well set up the ViewHolder
			viewHolder = new ViewHolder();

			viewHolder.headerView = convertView.findViewById(R.id.layout_header);
			viewHolder.startIcon = convertView.findViewById(R.id.start_icon);
			viewHolder.endIcon = convertView.findViewById(R.id.end_icon);
			viewHolder.title = convertView.findViewById(R.id.tv_title);
			viewHolder.selected = convertView.findViewById(R.id.cb_selected);

			viewHolder.itemView = convertView.findViewById(R.id.layout_item);
			viewHolder.headerTitle = convertView.findViewById(R.id.header_title);
			
			// Set once per inflated row. It reads the Entry from the checkbox tag, which binding
			// updates in selection mode, so a click writes to whichever entry the row shows now.
			viewHolder.selected.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					CheckBox cb = (CheckBox ) v;
					Entry entry = (Entry) cb.getTag();
					entry.setSelected(cb.isChecked());
				}
			});

			// store the holder with the view.
			convertView.setTag(viewHolder);

		} else {
			// we've just avoided calling findViewById() on resource everytime
			// just use the viewHolder
			viewHolder = (ViewHolder) convertView.getTag();
			
			// A reused row may still have a load running for its old entry. Cancelling it means
			// its onPostExecute never runs, so it cannot paint stale icons over the new entry.
			LoadIconTask task = (LoadIconTask) viewHolder.startIcon.getTag(R.id.start_icon);
			if (task != null)
			    task.cancel(true);
			viewHolder.startIcon.setTag(R.id.start_icon, null);

		}

		Entry entry = getItem(position);

		// Every reused row holds both a header part and an item part, so each bind must hide the
		// one it does not use.
		if (entry.getIsHeader())
		{
			viewHolder.headerView.setVisibility(View.VISIBLE);
			viewHolder.itemView.setVisibility(View.GONE);
			viewHolder.headerTitle.setText(entry.getTitle());
		}
		else
		{
			viewHolder.itemView.setVisibility(View.VISIBLE);
			viewHolder.headerView.setVisibility(View.GONE);

			if (mEntryFactoryPtr != null)
			{
				// Blanks the old start icon so the previous entry's image does not show while the
				// new task runs.
				viewHolder.startIcon.setImageBitmap(null);

				LoadIconTask task = new LoadIconTask( viewHolder.startIcon,  viewHolder.endIcon,mEntryFactoryPtr);
				// execute uses AsyncTask's default executor, which runs these loads one after
				// another in start order.
				task.execute(entry);
				viewHolder.startIcon.setTag(R.id.start_icon, task);
			}

			viewHolder.title.setText(entry.getTitle());

			if (mMode == MODE_DISPLAY) {
				viewHolder.selected.setVisibility(View.GONE);;
			} else {
				// setChecked does not fire the OnClickListener, so binding a row never writes back
				// to its entry.
				viewHolder.selected.setChecked(entry.getSelected());
				viewHolder.selected.setTag(entry);
				viewHolder.selected.setVisibility(View.VISIBLE);;
			}
		}


		return convertView;
	}

	/**
	 * Static and holding only weak references, so a pending task keeps neither the row views nor
	 * the factory alive.
	 */
	public static class LoadIconTask extends AsyncTask<Entry, Void, List<Drawable>>
	{

		public WeakReference<ImageView> mStartIconViewPtr;
		public WeakReference<ImageView> mEndIconViewPtr;
		WeakReference<EntryFactory> mEntryFactoryPtr;

		public LoadIconTask(ImageView startIconView,ImageView endIconView, WeakReference<EntryFactory> entryFactoryPtr)
		{
			mStartIconViewPtr = new WeakReference<ImageView>(startIconView);
			mEndIconViewPtr = new WeakReference<ImageView>(endIconView);
			mEntryFactoryPtr = entryFactoryPtr;

		}


		@Override
		protected List<Drawable> doInBackground(Entry... params) {
			EntryFactory entryFactory = mEntryFactoryPtr.get();
			if (entryFactory == null)
				return null;

			List<Drawable> icons = new ArrayList<>();

			// Cancellation is checked only here. A cancel during buildIcon still discards the
			// result, because onPostExecute is skipped for cancelled tasks.
			if (isCancelled())
				return null;

			Entry entry = params[0];
			// Index 0 is the start icon and index 1 the end icon; onPostExecute reads them back by
			// these indexes.
			icons.add(0,entryFactory.buildIcon(entry));
			icons.add(1,entryFactory.buildEndIcon(entry));

			return icons;
		}

		@Override
		protected void onPostExecute(List<Drawable> icons) {

			// Null means the factory was collected or the task was cancelled before building.
			if (icons == null)
				return;

			ImageView startIconView = mStartIconViewPtr.get();
			ImageView endIconView = mEndIconViewPtr.get();

			if (startIconView != null)
		      startIconView.setImageDrawable(icons.get(0));

			if (endIconView != null)
				endIconView.setImageDrawable(icons.get(1));
		}
	}
	   
	   
	   public void selectAll(){
		   for (int i =0; i < getCount(); i++){
	            getItem(i).setSelected(true);
	        }
	        notifyDataSetChanged();
	    }
	  

		/**
		 * Replaces all rows; null leaves the adapter empty. Each add also notifies observers while
		 * notifyOnChange is on, which is its default.
		 */
		public void setData(List<Entry> data) {
			clear();
			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					add(data.get(i));
				}
			}
		}
	    
	    /**
	     * This is the dialog's own reference object. getView reads it per row, so rows bound
	     * before this call start no icon loads.
	     */
	    public void setEntryFactory(WeakReference<EntryFactory> entryFactoryPtr)
	    {
	    	mEntryFactoryPtr = entryFactoryPtr;
	    }
	    
	    public void setMode(int mode)
	    {
	    	mMode = mode;
	    }
	}
