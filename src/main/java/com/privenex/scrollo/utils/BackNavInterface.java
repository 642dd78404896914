package com.privenex.scrollo.utils;

/**
 * Implemented by fragments that can refuse a back press.
 */
public interface BackNavInterface {
    /**
     * allows a fragment to decide if back press requests is allowed
     * @return true if allowed, false otherwise.
     */
    public boolean allowBackPress();
}
