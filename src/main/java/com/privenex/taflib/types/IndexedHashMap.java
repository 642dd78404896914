/*
 * Lets values be fetched by key or by position, keeping the positions in the mTags list beside the
 * map. Each mutating method updates both, so index i names key mTags.get(i) in order of first
 * insertion.
 */
package com.privenex.taflib.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IndexedHashMap<K,V> extends LinkedHashMap<K,V> {
    private ArrayList<K> mTags;

    public IndexedHashMap() {
        init();
    }

    public IndexedHashMap(  ArrayList<K> tags) {
        mTags = tags;
    }


    private void init(){
        mTags = new ArrayList<>();
    }

    public V getByIndex(int index) {
        return super.get(mTags.get(index));
    }

    public V get(int index) {
        return super.get(mTags.get(index));
    }

    public V getByKey(K tag) {
        return super.get(tag);
    }

    @Override
    public V put(K key, V value) {
        // Only new keys get an index, so replacing a value, or putting a key given to the
        // constructor, keeps the key's position.
        if (!mTags.contains(key))
            mTags.add(key);
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Each key goes through put so that it gets its index.
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet())
            put(entry.getKey(), entry.getValue());
    }

    @Override
    public void clear() {
        mTags.clear();
        super.clear();
    }

    @Override
    public V remove(Object key) {
        mTags.remove(key);
        return super.remove(key);
    }

    /**
     * Takes the key by position before removing it from the list, since after mTags.remove(index)
     * every later key shifts down by one.
     */
    public V remove(int index) {
        V value = super.remove(mTags.get(index));
        mTags.remove(index);
        return value;
    }

    /**
     * Scans positions in order and compares by identity, so an equal but distinct value gives -1;
     * for example, with values a, b and c it returns 1 for b itself.
     */
    public int indexOf(Object value){
        for (int i=0; i < size() ; i ++){
            if (get(i) == value)
                return i;
        }
        return -1;
    }

    public int getKeyIndex(K key){
        return mTags.indexOf(key);
    }

    public K getKey(int index){
        return mTags.get(index);
    }

}
