/*
 * Holds a float width and height pair and converts it to and from an Android PointF, mapping x to
 * width and y to height.
 */
package com.privenex.taflib.types;

import android.graphics.PointF;

public class DimensionF {

    public float width;
    public float height;

    public DimensionF(){
        width =  0;
        height =  0;
    }

    public DimensionF(float w, float h){
        width = w;
        height = h;
    }

    public DimensionF(DimensionF dim){
        width = dim.width;
        height = dim.height;
    }


    public DimensionF(PointF p){
        width = p.x;
        height = p.y;
    }

    public void importFrom(PointF p){
        width = p.x;
        height = p.y;
    }


    public PointF toPoint(){
        return new PointF(width, height);
    }

    /**
     * Overloads Object.equals instead of overriding it, so collections and hashCode ignore it; the
     * floats compare with exact ==.
     */
    public boolean equals(DimensionF dim){
        return ((width == dim.width) && (height == dim.height));
    }
}
