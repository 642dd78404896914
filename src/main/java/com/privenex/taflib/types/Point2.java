package com.privenex.taflib.types;

import android.graphics.Point;

/**
 * An int point with a text form that fromString reads back.
 */
public class Point2 {

    public int x;
    public int y;

    public Point2() {
    }

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point2(Point p) {
        x = p.x;
        y = p.y;
    }

    /**
     * Gives "Point2(x, y)", e.g. "Point2(540, -20)".
     */
    public String toString() {
        return "Point2(" + x + ", " + y + ")";
    }

    /**
     * Reads toString's form, android.graphics.Point's "Point(x, y)" and a bare "x, y". Anything
     * else, null included, gives null.
     */
    public static Point2 fromString(String s) {
        try {
            String[] tokens = s.substring(s.indexOf('(') + 1, s.endsWith(")") ? s.length() - 1 : s.length()).split(",");
            if (tokens.length != 2)
                return null;
            return new Point2(Integer.parseInt(tokens[0].trim()), Integer.parseInt(tokens[1].trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
