/*
 * String keys naming the automatic and manual gesture modes.
 */
package com.privenex.scrollo.constants;

public interface GestureValues {
    String AUTOMATIC_MODE    = "automaticMode";
    String MANUAL_MODE   = "manualMode";

}
