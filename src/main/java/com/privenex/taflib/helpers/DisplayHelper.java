package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.privenex.taflib.types.Size;

public class DisplayHelper {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * The area available to apps in the current orientation, without system decorations.
     */
    public static Size getScreenSize(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return new Size(size);
    }

    /**
     * The whole display in the current orientation, system decorations included.
     */
    public static Size getScreenRawSize(Context context) {
        Point size = new Point();
        getDisplay(context).getRealSize(size);
        return new Size(size);
    }

    /**
     * The current orientation as an ActivityInfo.SCREEN_ORIENTATION_* value, suitable to lock a
     * window to it.
     */
    public static int getScreenOrientation(Context context) {
        int rotation = getDisplay(context).getRotation();
        Size size = getScreenRawSize(context);
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean naturalPortrait = turned ? size.width > size.height : size.height > size.width;
        switch (rotation) {
            case Surface.ROTATION_90:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_180:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            default:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * The display rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getScreenOrientationAngle(Context context) {
        return getDisplay(context).getRotation() * 90;
    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    /**
     * Converts a point of the current rotation's frame to the natural (rotation 0) frame, so a
     * stored position stays on the same physical spot whatever the rotation. With rotation 90 on a
     * 1920x1080 frame, (100, 200) becomes (880, 100).
     */
    public static Point toNativePos(Context context, Point pos) {
        Size size = getScreenRawSize(context);
        switch (getDisplay(context).getRotation()) {
            case Surface.ROTATION_90:
                return new Point(size.height - pos.y, pos.x);
            case Surface.ROTATION_180:
                return new Point(size.width - pos.x, size.height - pos.y);
            case Surface.ROTATION_270:
                return new Point(pos.y, size.width - pos.x);
            default:
                return new Point(pos);
        }
    }

    /**
     * The inverse of toNativePos for the same rotation: fromNativePos(toNativePos(p)) equals p.
     */
    public static Point fromNativePos(Context context, Point pos) {
        Size size = getScreenRawSize(context);
        switch (getDisplay(context).getRotation()) {
            case Surface.ROTATION_90:
                return new Point(pos.y, size.height - pos.x);
            case Surface.ROTATION_180:
                return new Point(size.width - pos.x, size.height - pos.y);
            case Surface.ROTATION_270:
                return new Point(size.width - pos.y, pos.x);
            default:
                return new Point(pos);
        }
    }
}
