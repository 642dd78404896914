package com.privenex.taflib.types;

/**
 * Mutable int width and height, 0 by 0 when created.
 */
public class Dimension {

    public int width;
    public int height;
}
