/*
 * Handles a reminder broadcast by picking a random word from the active dictionary and showing it
 * as a notification. The alarm id from the broadcast is reused in three places: the request code
 * of the tap intent, the notification id, and an extra passed on to MainActivity. Because of this,
 * each reminder replaces its own earlier notification instead of stacking a new one.
 */
package com.bravolor.mainmodel.helper.Alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.DictionaryHelper;

import app.core.Item;

/**
 * Fires a reminder: shows a notification with a random word of the dictionary; tapping it opens
 * MainActivity with alarm_id and item_id_from_alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String EXTRA_ALARM_ID = "alarm_id";
    public static final String EXTRA_ITEM_ID = "item_id_from_alarm";
    private static final String CHANNEL = "word_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to 0 when the extra is missing.
        int alarmId = intent.getIntExtra(EXTRA_ALARM_ID, 0);
        DictionaryHelper db = DictionaryHelper.getInstance(context);
        // Passing 0 excludes no real item, and -1 means the dictionary is empty, which the itemId
        // > 0 check turns into no notification.
        int itemId = db.getRandomItemId(0);
        Item item = itemId > 0 ? db.getItem(itemId, false, true) : null;
        if (item == null) return;

        // A channel is required from API 26; re-creating one with an existing id keeps it, so this
        // runs on every firing.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is needed to start an activity from a receiver's context.
        Intent open = new Intent(context, MainActivity.class)
                .putExtra(EXTRA_ALARM_ID, alarmId)
                .putExtra(EXTRA_ITEM_ID, item.id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent content = PendingIntent.getActivity(context, alarmId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_language_first)
                .setContentTitle(item.title)
                .setContentText(Html.fromHtml(item.description).toString().trim())
                .setSubText(context.getString(R.string.reminder_title))
                .setContentIntent(content)
                .setAutoCancel(true);
        try {
            NotificationManagerCompat.from(context).notify(alarmId, builder.build());
        } catch (SecurityException e) {
            // notifications not permitted: the reminder is skipped
        }
    }
}
