/*
 * Gives a 25 ms vibration through the system vibrator service; any exception, including one from a
 * null service, is logged and swallowed.
 */
package com.privenex.scrollo.utils;

import android.content.Context;
import android.os.Vibrator;

import com.privenex.taflib.helpers.LogHelper;

public class FeedbackUtil {

    public static void vibrate(Context context){
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(25);
        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
    }


}
