package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id of this install: made once and kept in the app's preferences (init), so counters
 * keyed by it survive restarts.
 */
public class DeviceId {

    private static final String PREFS = "device_id";
    private static String id;

    /** Reads or makes the id; the host activity calls this before anything reads get(). */
    public static synchronized void init(Context context) {
        // Only the first call reads preferences; later calls keep the id already in memory.
        if (id != null)
            return;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply() writes in the background; the id is already set in memory for get().
            prefs.edit().putString("id", id).apply();
        }
    }

    public String get() {
        synchronized (DeviceId.class) {
            if (id == null)
                id = UUID.randomUUID().toString();
            return id;
        }
    }
}
