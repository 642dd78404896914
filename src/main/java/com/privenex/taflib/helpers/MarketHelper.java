package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketHelper {

    /**
     * Opens the app store page of this app.
     */
    public static void showProductPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // Outside an activity, Android requires FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
