/*
 * Turns each alarm broadcast into a notification with the fixed id 2, so a reminder that is still
 * showing is replaced instead of stacked. Any exception goes to ReportError tagged _Alert1 and
 * does not crash the receiver.
 */
package com.zaldanor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The daily reminder scheduled by infoMyDB.onTimeSet and SettingActivity: posts NotificationHelper's
 * reminder text.
 */
public class AlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationHelper helper = new NotificationHelper(context);
            helper.getManager().notify(2, helper.getChannelNotification().build());
        } catch (Exception ex) {
            new ReportError(context).sendError("Your Error : " + ex + " _Alert1");
        }
    }
}
