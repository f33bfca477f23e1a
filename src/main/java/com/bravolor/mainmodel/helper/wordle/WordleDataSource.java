package com.bravolor.mainmodel.helper.wordle;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravolor.mainmodel.helper.DictionaryHelper;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import app.util.DeviceId;

/**
 * The word game's data: its words (table wordle_words of the dictionary) with their item ids, and
 * its settings, saved games and statistics (preferences "wordle_game_data").
 */
public class WordleDataSource {

    private final DictionaryHelper db;
    private final DeviceId deviceId;
    private final SharedPreferences prefs;

    public WordleDataSource(Context context, DictionaryHelper db, DeviceId deviceId) {
        this.db = db;
        this.deviceId = deviceId;
        // The application context is used, so this object keeps no activity alive.
        this.prefs = context.getApplicationContext().getSharedPreferences("wordle_game_data", Context.MODE_PRIVATE);
    }

    /** The words of this length in this language (upper case, sorted), each with its item id. */
    public Map<String, Integer> loadWords(int length, int language) {
        Map<String, Integer> words = new LinkedHashMap<>();
        SQLiteDatabase database = db.getReadableDatabase();
        try (Cursor c = database.rawQuery(
                "SELECT word, item_id FROM wordle_words WHERE language = ? AND length(word) = CAST(? AS INTEGER) ORDER BY word",
                new String[]{String.valueOf(language), String.valueOf(length)})) {
            while (c.moveToNext()) {
                // Locale.ROOT keeps upper-casing the same on every device locale. Words equal
                // after upper-casing share one key: the later item id wins and the first position
                // stays.
                words.put(c.getString(0).toUpperCase(Locale.ROOT), c.getInt(1));
            }
        }
        return words;
    }

    public int getInt(String key, int def) {
        // Settings and statistics are not prefixed by device id; every device id shares them.
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        // apply() writes in the background and returns at once.
        prefs.edit().putInt(key, value).apply();
    }

    /** Saved games are kept per device, since the device id picks their words. */
    public String getString(String key) {
        // The key is the device id, an underscore, then the key.
        return prefs.getString(deviceId.get() + "_" + key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(deviceId.get() + "_" + key, value).apply();
    }
}
