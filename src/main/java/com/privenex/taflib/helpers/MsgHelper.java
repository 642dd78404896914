package com.privenex.taflib.helpers;

import android.content.Context;
import android.widget.Toast;

public class MsgHelper {

    /**
     * Shows the string resource as a long toast.
     */
    public static void toastSlow(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
