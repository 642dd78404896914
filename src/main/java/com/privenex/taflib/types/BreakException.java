package com.privenex.taflib.types;

/**
 * Thrown to leave a block of steps early; the message says why. Unchecked, so a catch may stand
 * where nothing throws it yet.
 */
public class BreakException extends RuntimeException {

    public BreakException(String message) {
        super(message);
    }
}
