/*
 * Drives MainActivity under Robolectric through two startup paths. The first is a launch with an
 * older dictionary version stored. The second is the daily reminder alarm, whose notification
 * opens the app on an item. waitFor pumps the main looper until asynchronous startup work shows
 * its result. The description, shown and exitDialog helpers read that result back from the
 * fragment manager and from Robolectric's record of shown dialogs. The reminder test sends the
 * scheduled alarm's PendingIntent, then builds a second activity from the intent saved in the
 * posted notification.
 */
package com.bravolor.mainmodel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.helper.DictionaryHelper;
import com.bravolor.mainmodel.helper.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.description.DescriptionFragment;

/** Startup and the reminder, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupReminderTest {

    /**
     * Polls the condition up to 100 times, idling the main looper and sleeping 30 ms between
     * checks, so background threads that post back to the main thread have time to finish. After
     * about 3 s it gives up without failing and leaves the caller's assertions to report it.
     * Public and static so other test classes can reuse it.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(30);
        }
        // One more idle after the loop drains tasks posted just before the condition turned true.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Looks the item page up by the tag used for the description fragment; null while no item has
     * been opened.
     */
    private static DescriptionFragment description(MainActivity activity) {
        return (DescriptionFragment) activity.getSupportFragmentManager().findFragmentByTag("desc_fragment_key");
    }

    /**
     * Gives the item_id argument of the shown description, or -1 when there is none, so waitFor
     * can compare ids without a null check. requireArguments throws if the fragment carries no
     * arguments.
     */
    private static int shown(MainActivity activity) {
        Fragment f = description(activity);
        return f == null ? -1 : f.requireArguments().getInt("item_id");
    }

    /**
     * Searches every dialog Robolectric recorded as shown for one that is a showing AlertDialog
     * with the exit_message text. Matching by text rather than taking the latest dialog keeps
     * other startup dialogs from being picked. Returns null until it appears.
     */
    private static AlertDialog exitDialog(MainActivity activity) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d instanceof AlertDialog && d.isShowing() && message != null
                    && activity.getString(R.string.exit_message).contentEquals(message.getText()))
                return (AlertDialog) d;
        }
        return null;
    }

    @Test
    public void startSubscribesTopicsRegistersReminderAndUpdatesDictionary() throws Exception {
        // an older dictionary is stored: the shipped one is loaded, then the app asks to close
        DictionaryHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE meta SET value = '0' WHERE key = 'version'");
        // setup() runs create, start and resume. The reload and the US_en preference finish later,
        // so the wait covers both the exit dialog and that flag before the loaded version is
        // checked as 1.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> exitDialog(activity) != null && (Boolean) Prefs.getPreference(activity, "US_en", false));
        assertEquals(1, DictionaryHelper.getInstance(activity).getLoadedVersion());
        // The positive button must finish the activity. The idle lets work posted by the click run
        // before isFinishing is read.
        exitDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        for (String topic : new String[]{"C_US", "L_en"})   // from the remote config defaults
            assertTrue(topic, (Boolean) Prefs.getPreference(activity, topic, false));

        // Exactly one alarm is expected, repeating every AlarmManager.INTERVAL_DAY (86 400 000
        // ms). Its first trigger time, read into a Calendar in the default time zone, must fall in
        // the 10 o'clock hour.
        List<ScheduledAlarm> alarms = shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).triggerAtTime);
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void reminderNotificationOpensItsItem() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sends the next scheduled alarm's PendingIntent the way the alarm would, then idles so
        // the receiver can post its notification.
        shadowOf(first.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();

        List<Notification> posted = shadowOf(first.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification's content PendingIntent keeps the Intent it wraps. Its
        // item_id_from_alarm extra (-1 if missing) and the notification title are what the
        // relaunched activity must show.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        int itemId = open.getIntExtra("item_id_from_alarm", -1);
        String title = posted.get(0).extras.getString(Notification.EXTRA_TITLE);

        // A fresh activity built from that intent must open the item's description with the
        // notification title in title_text, and its intent must no longer carry alarm_id.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        waitFor(() -> shown(activity) == itemId);
        assertEquals(itemId, shown(activity));
        assertEquals(title, ((TextView) activity.findViewById(app.res.IdRes.title_text)).getText().toString());
        assertTrue(!activity.getIntent().hasExtra("alarm_id"));
    }
}
