/*
 * Builds the service's minimum-priority notification. buildNotification makes sure the channel
 * exists on O and later, sets a tap action that reopens MainActivity, and can add an exit button
 * that sends ACTION_STOP to AppService; buildEmptyNotification leaves the button out.
 * updateNotification posts under NOTIFICATION_ID, the same id AppService gives to startForeground,
 * so it replaces the foreground notification.
 */
package com.privenex.scrollo.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.privenex.scrollo.App;
import com.privenex.scrollo.MainActivity;
import com.privenex.scrollo.R;
import com.privenex.scrollo.utils.NotifyUtil;
import com.privenex.taflib.helpers.LogHelper;

public class NotificationUtil {
    public static String TAG = "NotificationUtil";
    /**
     * Computed once per process from the clock, in the range 100 to 10099; for example, millis
     * ending in 4321 give 4421. It stays fixed until the process restarts.
     */
    public static final int NOTIFICATION_ID = 100 + (int)(System.currentTimeMillis()%10000);

    /**
     * The content intent uses 1001 and the exit intents use 1003 and 1004, because ++code
     * pre-increments from 1002; distinct codes keep these PendingIntents separate.
     */
    static int REQUEST_CODE_BASE = 1000;

    public static Notification buildNotification(Context context){
        return  buildNotification(context, true);
    }

    public static Notification buildNotification(Context context, boolean addListeners){
        Notification notification = null ;
        NotificationCompat.Builder builder = null ;
        Intent notificationIntent = new Intent(context, MainActivity.class);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        PendingIntent pendingIntent ;
        // Android S and later require a PendingIntent to declare whether it is mutable, so
        // FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_BASE + 1, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_BASE + 1, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        try {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Runs on every build; creating a channel id that already exists does not create a
                // duplicate.
                createChannel();
            }

            builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notif_app_icon)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setColor(ContextCompat.getColor(context, R.color.lightTheme_accent))
                    .setContentIntent(pendingIntent)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setAutoCancel(false);


            if (addListeners)
                setupListeners(context, builder, AppService.class);
            notification = builder.build();

            // The lights flag is cleared on the built notification, matching the channel's
            // disabled lights.
            notification.flags &= ~Notification.FLAG_SHOW_LIGHTS;


        } catch (Exception e) {
            LogHelper.logx(e);
            // On failure callers receive null instead of a notification.
            return null;
        }

        return notification;
    }

    public static Notification buildEmptyNotification(Context context){
       return  buildNotification(context, false);

    }




    private static final String CHANNEL_ID = "my_channel_01";

    @RequiresApi(Build.VERSION_CODES.O)
    private static void createChannel() {
        // Uses the application context, not the caller's, so the channel name follows that
        // context's resources.
        Context context = App.getContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String name = context.getResources().getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_MIN;

        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

        // Configure the notification channel.
        channel.setShowBadge(false);

        channel.enableLights(false);


        channel.enableVibration(false);

        notificationManager.createNotificationChannel(channel);
    }


    public static void cancelAll(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Returns true when the status-bar background light value is above 125 (for example 200);
     * errors are logged and give false.
     */
    private static boolean useDarkThemeNotification(Context context) {
        boolean result = false;
        try {
                int statusBarLightValue = NotifyUtil.getStatusBarBackgroundLightValue(context);
                result = statusBarLightValue > 125;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return result;
    }

    /**
     * Adds a single exit action that starts serviceClass with ACTION_STOP and the
     * from-notification marker.
     */
    private static void setupListeners(Context context, NotificationCompat.Builder builder, Class serviceClass) {

        int code;
        code = REQUEST_CODE_BASE + 2;

        int intentFlag = PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intentFlag = PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE;
        }

        Intent intent;
        PendingIntent pendingIntent;
        PendingIntent pendingIntentForeground;

        intent = new Intent(context,  serviceClass);
        intent.setAction(AppService.ACTION_STOP);
        intent.putExtra(AppService.KEY_FROM_NOTIFICATION, true);
        pendingIntent = PendingIntent.getService(context, ++code, intent, intentFlag);

        // From Android O the stop action is delivered as a foreground service start
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // AppService calls startForeground at the top of onStartCommand, which this kind of
            // start requires.
            pendingIntentForeground = PendingIntent.getForegroundService(context, ++code, intent, intentFlag);
        }else{
            pendingIntentForeground = pendingIntent;
        }

        // Only the foreground variant is attached; before O it is the same object as the plain
        // service intent.
        builder.addAction(R.drawable.ic_notif_exit_dark,
                context.getResources().getString(R.string.notif_exit),
                pendingIntentForeground);

    }


    /**
     * notify with the fixed id replaces the notification currently shown for the foreground
     * service.
     */
    public static void updateNotification(Context context, Notification notification) {

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID,notification);

    }

}
