/*
 * Broadcast receiver that posts a notification asking the user to open the app; any failure is
 * sent through ReportError with suffix _01.
 */
package com.zaldanor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class AutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            show_Notification notification = new show_Notification(context, "Subliminal mobile app...",
                    "Please open the app and start it to display emphatic messages and phrases");

            NotificationCompat.Builder builder = notification.getChannelNotification();

            // The fixed id 1 makes a repeated broadcast replace the same notification instead of
            // adding another.
            notification.getManager().notify(1, builder.build());
        } catch (Exception ex) {
            ReportError errorReport = new ReportError(context);
            errorReport.sendError("Your Error : " + ex + " _01");
        }
    }
}
