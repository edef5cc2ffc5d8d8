/*
 * Subclass of NotificationHelper that keeps a title and message and sets them on the builder
 * returned by the parent's getChannelNotification. Everything else about the notification comes
 * from the parent.
 */
package com.zaldanor;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * A NotificationHelper notification with the caller's title and message.
 */
public class show_Notification extends NotificationHelper {
    private String title, message;

    public show_Notification(Context base, String title, String message) {
        super(base);
        this.title = title;
        this.message = message;
    }

    @Override
    public NotificationCompat.Builder getChannelNotification() {
        return super.getChannelNotification().setContentTitle(title).setContentText(message);
    }
}
