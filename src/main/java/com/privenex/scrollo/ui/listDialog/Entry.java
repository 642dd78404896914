/*
 * Builds a tree of list entries where each node is either a selectable item with an id or a header
 * that carries only a title, so the header constructor leaves the id null. addEntry links a child
 * to its parent in both directions, but the upward link is a WeakReference, so a parent stays
 * reachable only while something else holds it. Each entry also carries a Bundle for caller data
 * and a selected flag.
 */
package com.privenex.scrollo.ui.listDialog;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Entry {
    private List<Entry> mEntries;
    private String mTitle;
    private String mId;
    private Bundle mData;
    private boolean mIsHeader;
    private boolean mSelected;
    /**
     * Weak so a child never keeps its parent alive; getParent returns null once the parent is
     * collected or was never set.
     */
    private WeakReference<Entry> mParentPtr;

    public Entry(String id, String title) {
        init();
        mId = id;
        mTitle = title;
    }

    public Entry(String title) {
        init();
        mIsHeader = true;
        mTitle = title;
    }

    private void init() {
        mEntries = new ArrayList<Entry>();
        mData = new Bundle();
        mIsHeader = false;

    }


    public void addEntry(Entry entry) {
        entry.setParent(this);
        mEntries.add(entry);
    }

    public Bundle data() {
        return mData;
    }

    public String getId() {
        return mId;
    }

    public boolean getIsHeader() {
        return mIsHeader;
    }


    public Entry getParent() {
        if (mParentPtr == null)
            return null;
        return mParentPtr.get();
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public boolean getSelected() {
        return mSelected;
    }
    public String getTitle() {
        return mTitle;
    }


    public boolean hasEntries() {
        return mEntries.size() > 0;
    }
        public boolean hasParent() {
        return  mParentPtr != null && mParentPtr.get() != null;
    }


    public void setIsHeader(boolean isHeader) {
        mIsHeader = isHeader;
    }

    public void setParent(Entry entry) {
        mParentPtr = new WeakReference<Entry>(entry);
    }
    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
