package com.privenex.taflib.types;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TypesTest {

    /** Positions follow insertion; a replaced value keeps its place; removal by key or index shifts the rest. */
    @Test
    public void indexedHashMapKeepsOrder() {
        IndexedHashMap<String, Integer> map = new IndexedHashMap<>();
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        map.put("a", 10);
        assertEquals(0, map.getKeyIndex("a"));
        assertEquals(Integer.valueOf(10), map.get(0));

        map.remove("a");
        assertEquals("b", map.getKey(0));
        assertEquals(Integer.valueOf(3), map.get(1));
        assertEquals(Integer.valueOf(2), map.remove(0));
        assertEquals("c", map.getKey(0));
        assertEquals(1, map.size());
        assertEquals(-1, map.indexOf(2));
    }

    /** After clear and putAll, positions follow the new keys. */
    @Test
    public void indexedHashMapClearAndPutAll() {
        IndexedHashMap<String, Integer> map = new IndexedHashMap<>();
        map.put("a", 1);
        map.clear();
        Map<String, Integer> more = new LinkedHashMap<>();
        more.put("b", 2);
        more.put("c", 3);
        map.putAll(more);
        assertEquals("b", map.getKey(0));
        assertEquals(Integer.valueOf(3), map.get(1));
        assertEquals(1, map.indexOf(3));
    }

    /** A collected item is skipped and dropped by iteration; a held one stays. */
    @Test
    public void weakArrayListDropsCollected() throws Exception {
        WeakArrayList<Object> list = new WeakArrayList<>();
        Object held = new Object();
        list.add(new Object());
        list.add(held);
        List<Object> seen = new ArrayList<>();
        for (int i = 0; i < 50 && list.size() > 1; i++) {
            System.gc();
            Thread.sleep(20);
            seen.clear();
            for (Object o : list)
                seen.add(o);
        }
        assertEquals(1, list.size());
        assertEquals(1, seen.size());
        assertSame(held, seen.get(0));
    }

    /** toString reads back through fromString; Point's form too; a malformed string gives null. */
    @Test
    public void point2RoundTrip() {
        Point2 p = Point2.fromString(new Point2(540, -20).toString());
        assertEquals(540, p.x);
        assertEquals(-20, p.y);
        assertEquals(7, Point2.fromString("Point(3, 7)").y);
        assertNull(Point2.fromString("Point2(1)"));
        assertNull(Point2.fromString("Point2(a, b)"));
        assertNull(Point2.fromString(null));
    }
}
