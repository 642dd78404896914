/*
 * Estimates how light the platform status-bar item background is by drawing that drawable into a
 * bitmap and averaging per-pixel lightness. useDarkThemeNotification turns the average into a
 * dark-or-light choice and answers false on any error.
 */
package com.privenex.scrollo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.privenex.taflib.helpers.LogHelper;

public class NotifyUtil {

    public static String TAG="NotifyUtil";
    public static int  getStatusBarBackgroundLightValue(Context context) {

        Drawable drawable = context.getResources().getDrawable(android.R.drawable.status_bar_item_background);
        // Drawables without an intrinsic size report -1, so both sides are clamped to at least 1
        // pixel for createBitmap.
        int height = Math.max(1, drawable.getIntrinsicHeight());
        int width = Math.max(1, drawable.getIntrinsicWidth());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);



        long totalVal = 0;
        for(int i=0; i<width;i++)
        {
            for(int j=0; j<height; j++)
            {
                int pixel = bitmap.getPixel(i, j);
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                int maxValue = Math.max(r, Math.max(g, b));
                int minValue = Math.min(r, Math.min(g, b));

                // Lightness is the mean of the strongest and weakest channel, with alpha ignored:
                // r=200, g=100, b=50 adds (200+50)/2 = 125.
                totalVal += (maxValue+minValue)/2;
            }

        }

        bitmap.recycle();

        return (int)Math.min(255,Math.max(totalVal/(width*height),0));

    }


    public static boolean useDarkThemeNotification(Context ctx) {
        try {

            boolean dark = false;

                int value = getStatusBarBackgroundLightValue(ctx);

                // Above 125 counts as a light background: an average of 126 gives true, 125 gives
                // false.
                if(value>125) {
                    dark = true;
                }

            return dark;
        } catch(Exception e) {
            LogHelper.logx(e);
        }

        return  false;
    }

}
