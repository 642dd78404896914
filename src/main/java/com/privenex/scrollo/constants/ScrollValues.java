/*
 * String keys naming the smooth and recycling scroll styles and variable or constant speed.
 */
package com.privenex.scrollo.constants;

public interface ScrollValues {
    String SMOOTH = "smooth";
    String RECYCLING = "recycling";
    String SPEED_VARIABLE = "speedVariable";
    String SPEED_CONSTANT    = "speedConstant";

}
