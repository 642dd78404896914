package com.privenex.taflib.entities;

/**
 * The outcome of one action: whether it succeeded, the message for that outcome and any detail.
 */
public class ResultMessage {

    public final boolean state;
    public final String message;
    public final String moreInfo;

    public ResultMessage(boolean state, String message, String moreInfo) {
        this.state = state;
        this.message = message;
        this.moreInfo = moreInfo;
    }
}
