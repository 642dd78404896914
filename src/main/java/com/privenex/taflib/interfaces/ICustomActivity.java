package com.privenex.taflib.interfaces;

/**
 * Implemented by activities hosting CustomFragments.
 */
public interface ICustomActivity {

    /**
     * True once the activity has saved its state, when fragment transactions may no longer be
     * committed.
     */
    boolean isStateSaved();
}
