/*
 * Keeps the daily word reminders in the alarms table of the active dictionary's database, through
 * DictionaryHelper, and hands them to AlarmManager. initAlarmsFirstTime adds a default reminder
 * once, and fixAlarmsBug fills in a missing dictionary uid. registerAlarms then schedules the
 * enabled reminders and cancels the disabled ones. Each PendingIntent uses the alarm id as its
 * request code, so registering again replaces or cancels the same broadcast.
 */
package com.bravolor.mainmodel.helper.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravolor.mainmodel.helper.DictionaryHelper;
import com.bravolor.mainmodel.helper.Prefs;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;

import java.util.Calendar;

/** The daily word reminders: stored in DictionaryHelper's alarms table, scheduled with AlarmManager. */
public class AlarmController {

    private final Context context;

    public AlarmController(Context context) {
        // Holds the application context, which outlives any screen that builds the controller.
        this.context = context.getApplicationContext();
    }

    public AlarmItem getAlarmItem(int alarmId) {
        return DictionaryHelper.getInstance(context).getAlarm(alarmId);
    }

    /** On the first start, adds one reminder at 10:00 for the active dictionary. */
    public static void initAlarmsFirstTime(Context context) {
        if ((Boolean) Prefs.getPreference(context, "alarms_initialised", false)) return;
        // The flag is set before the table is checked, so this seeding is tried at most once, even
        // when existing alarms make it return early.
        Prefs.setPreference(context, "alarms_initialised", true);
        DictionaryHelper db = DictionaryHelper.getInstance(context);
        if (!db.getAlarms().isEmpty()) return;
        AlarmItem alarm = new AlarmItem();
        // minute keeps its default 0, so the reminder fires at 10:00, and id 0 makes saveAlarm
        // insert a new row.
        alarm.hour = 10;
        alarm.enabled = true;
        alarm.appUnitUid = DictionaryConfiguration.getActiveAppUnit(context).getUid();
        db.saveAlarm(alarm);
    }

    /** Reminders stored without a dictionary get the active one, so their notification opens it. */
    public static void fixAlarmsBug(Context context) {
        DictionaryHelper db = DictionaryHelper.getInstance(context);
        for (AlarmItem alarm : db.getAlarms()) {
            // Catches both a null uid and a blank one such as "  ".
            if (alarm.appUnitUid == null || alarm.appUnitUid.trim().isEmpty()) {
                alarm.appUnitUid = DictionaryConfiguration.getActiveAppUnit(context).getUid();
                db.saveAlarm(alarm);
            }
        }
    }

    /** Schedules every enabled reminder daily at its time and cancels the disabled ones. */
    public static void registerAlarms(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) return;
        for (AlarmItem alarm : DictionaryHelper.getInstance(context).getAlarms()) {
            Intent intent = new Intent(context, AlarmReceiver.class).putExtra(AlarmReceiver.EXTRA_ALARM_ID, alarm.id);
            // The same request code (alarm.id) and the same receiver intent match the
            // PendingIntent made on an earlier run, so cancel and reschedule act on that one, and
            // FLAG_UPDATE_CURRENT refreshes its extras.
            PendingIntent pending = PendingIntent.getBroadcast(context, alarm.id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (!alarm.enabled) {
                manager.cancel(pending);
                continue;
            }
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, alarm.hour);
            next.set(Calendar.MINUTE, alarm.minute);
            next.set(Calendar.SECOND, 0);
            // Example: at 14:30 a 10:00 reminder is already past today, so it first fires tomorrow
            // at 10:00, while an 18:15 reminder stays today.
            if (next.getTimeInMillis() <= System.currentTimeMillis()) next.add(Calendar.DAY_OF_YEAR, 1);
            // Inexact repeating lets the system shift the delivery time; RTC_WAKEUP wakes the
            // device, and the alarm repeats each day.
            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pending);
        }
    }
}
