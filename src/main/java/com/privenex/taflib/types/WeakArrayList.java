/*
 * Keeps a list of objects without stopping them from being garbage collected, storing each as a
 * WeakReference in a CopyOnWriteArrayList. Lookups compare by identity, and entries whose object
 * has been collected stay in the list until iteration drops them, so size can count dead entries.
 */
package com.privenex.taflib.types;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeakArrayList<T> implements Iterable<T> {
    private CopyOnWriteArrayList<WeakReference<T>> mList;

    public WeakArrayList() {
        init();
    }

    public WeakArrayList(CopyOnWriteArrayList<WeakReference<T>> list) {
        mList = list;
    }


    private void init(){
        mList = new CopyOnWriteArrayList<WeakReference<T>>();
    }

    /**
     * Returns null when the object at this index has been collected.
     */
    public synchronized T get(int index) {
        return mList.get(index).get();
    }


    public synchronized  void  add(T obj) {
        mList.add(new WeakReference<T>(obj));
    }

    public synchronized  void  addUnique(T obj) {
        if (!contains(obj))
            mList.add(new WeakReference<T>(obj));
    }

    public synchronized WeakReference<T> remove(int index) {
        return mList.remove(index);
    }

    /**
     * Loops over the list's snapshot, so removing inside the loop is allowed; only the first
     * identical entry goes.
     */
    public synchronized boolean remove(T obj) {
        for (WeakReference<T> tmp : mList){
            if (tmp.get() == obj){
                mList.remove(tmp);
                return true;
            }
        }
        return false;
    }

    public synchronized boolean contains(T obj) {
        for (WeakReference<T> tmp : mList){
            if (tmp.get() == obj){
                return true;
            }
        }
        return false;
    }


    public synchronized int size() {
        return mList.size();
    }

    public synchronized void clear() {
        mList.clear();
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            int pos = -1;
            T nextItem = null;

            @Override
            public boolean hasNext() {
                nextItem = null;
                while (pos < mList.size()-1) {
                    nextItem = mList.get(pos+1).get();
                    if (nextItem != null)
                        return true;
                    else
                        mList.remove(pos+1);
                }
                return false;
            }

            @Override
            public T next() {
                // Reads the entry after pos with no check of its own; hasNext is what moves past
                // cleared entries.
                pos++;
                T obj = mList.get(pos).get();
                nextItem = null;
                return obj;
            }

            @Override
            public void remove() {
            }
        };
    }
}
