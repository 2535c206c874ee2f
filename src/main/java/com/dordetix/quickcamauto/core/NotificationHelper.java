/*
 * Static helper that posts one ongoing notification, which opens a chosen activity when tapped.
 * showNotification records the target class, builds a launch intent and hands it to
 * postNotification. showActiveNotification reposts the notification with the current session
 * count, but only while the active flag is set, and it reuses the class from the last
 * showNotification call. The NotificationManager is looked up once and cached.
 */
package com.dordetix.quickcamauto.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationHelper {
    
    /**
     * Gate for showActiveNotification; false until setActive(true) is called.
     */
    private static boolean active = false;

    private static NotificationManager notificationManager = null;
    private static int iconResId = 
        R.drawable.ic_launcher;
    private static Notification notification = null;
    
    /**
     * Set by each showNotification call and reused by showActiveNotification; it is null until
     * showNotification first runs.
     */
    private static Class targetClass = null;
 
    public static NotificationManager getNotificationManager(
            Context context) {
        // Cached after the first lookup; later calls ignore the context they receive.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) 
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
    
    public static void cancelAll(Context context) {
        NotificationManager nm = getNotificationManager(context);
        
        nm.cancelAll();
    }

    public static void showActiveNotification(Context context) {
        // When the helper is inactive, the call does nothing and the existing notification is left
        // as it is.
        if (!isActive()) {            
            return;
        }
        
        // Shows the session count from UserData at the moment of the call; it is not refreshed
        // until this method runs again.
        String msg = "Active. Current Count: " + 
                UserData.getSessionCount();

        String title = context.getString(
            R.string.app_name);

        // The null ticker text means a repost shows no ticker.
        NotificationHelper.showNotification(
            context, null, title, 
            msg, targetClass);
    }

    
    /**
     * Shows the notification that opens the given activity class.
     */
    public static void showNotification(
            Context context, 
            String preNotificatioText, 
            String title, String text,
            Class targetClass) {
        
        NotificationHelper.targetClass = targetClass;
        
        // The fixed tag and id make every post replace the same notification instead of adding a
        // new one.
        final int NOTIFY_ID = 1;
        final String NOTIFY_TAG = "QCA_NOTIFY";

        Log.d("quickcamauto.NotificationHelper", "we have NOTIFY_ID [" + NOTIFY_ID + "] " + targetClass);
        
        //Show Notification
        Intent launchIntent = new Intent(context, targetClass);            
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target activity at the
        // top of the stack instead of stacking a new copy.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP   
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        postNotification(context, preNotificatioText, 
                title, text, 
                NOTIFY_TAG, NOTIFY_ID, launchIntent);    
    }
 
    private static void postNotification(
            Context context, 
            String preNotificatioText, 
            String title, String text,
            String tag, int notifyId, Intent i){        
        
        // Request code 0 and FLAG_CANCEL_CURRENT replace any earlier matching PendingIntent, so
        // the tap always uses the newest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(
            context,
            0,
            i,
            PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new
            NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(
            iconResId);
        if (preNotificatioText != null) {
            builder.setTicker(preNotificatioText);
        }
        
        builder.setContentTitle(title).setContentText(text);
        // Ongoing, so the user cannot swipe it away; it goes only through cancelAll or by being
        // replaced.
        builder.setOngoing(true);

        notification = builder.build();

        NotificationManager nm = getNotificationManager(context);
        nm.notify(tag, notifyId, notification);
    }

    /**
     * @return the active
     */
    public static boolean isActive() {
        return active;
    }

    /**
     * @param aActive the active to set
     */
    public static void setActive(boolean aActive) {
        active = aActive;
    }
}
