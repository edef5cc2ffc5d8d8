/*
 * Builds reminder notifications on one high-importance channel; tapping one brings MainActivity to
 * the front. The constructor chooses the message text from the top activity reported by
 * MyDeviceInfo and, on Android O and later, registers the channel that the builder targets through
 * channelID. getManager fetches the NotificationManager once and caches it. getChannelNotification
 * returns a builder with title, text, bell icon and tap intent already set.
 */
package com.zaldanor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class NotificationHelper extends ContextWrapper {

    public final String channelID="channelID";
    public final String channelName="Channel Name";
    private String message="Open the subconscious mind change app and use emphatic messages and phrases according to your pattern and needs";

    private NotificationManager mManager;

    public NotificationHelper(Context base) {
        super(base);

        String PakageName = new MyDeviceInfo(base).getTopActivity();
        // The message changes only when the reported top activity equals
        // "com.zaldanor.abundance".
        if(PakageName.equals("com.zaldanor.abundance"))
        {
            message="Daily reminders of many games in the subconscious mind change application";

        }
        // Channels exist only from API 26. Creating a channel with an existing ID does not add a
        // second one, so repeating this on each construction is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createChannel();

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {

        NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
        getManager().createNotificationChannel(channel);
    }

    public NotificationManager getManager() {

        // Lazily fetched on first use, then reused.
        if (mManager == null)
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        return mManager;
    }




    public NotificationCompat.Builder getChannelNotification() {

        Intent homeIntent = new Intent(this,MainActivity.class);
        homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        homeIntent.setAction(Intent.ACTION_MAIN);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new one;
        // ACTION_MAIN with LAUNCHER matches a launcher start.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, homeIntent, 0);

        return new NotificationCompat.Builder(this, channelID)
                .setContentTitle("Subliminal mobile app")
                .setContentText(message)
                .setSmallIcon(R.drawable.alarm_bell)
                .setContentIntent(pendingIntent);

    }

}
