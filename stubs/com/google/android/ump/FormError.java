/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which is not served to
 * this build. Written from this project's caller (scrollo.ad.UMPManager); not Google's code.
 * An error of a consent request or form.
 */
package com.google.android.ump;

public class FormError {
    public interface ErrorCode {
        int INVALID_OPERATION = 3;
    }

    private final int mErrorCode;
    private final String mMessage;

    public FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
