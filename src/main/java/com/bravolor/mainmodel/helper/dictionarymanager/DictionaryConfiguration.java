package com.bravolor.mainmodel.helper.dictionarymanager;

import android.content.Context;

import com.bravolor.mainmodel.helper.Prefs;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The dictionaries (AppUnits) the app ships and which one is active. */
public class DictionaryConfiguration {

    private static final List<AppUnit> UNITS = Collections.unmodifiableList(Arrays.asList(
            new AppUnit("en_es", "English - Spanish", "English", "en-US", "Spanish", "es-ES",
                    "dictionary_en_es.json")
    ));

    public static List<AppUnit> getAppUnits(Context context) {
        return UNITS;
    }

    /** The unit with this uid (case-insensitive), or null. */
    public static AppUnit getAppUnit(String uid, Context context) {
        for (AppUnit unit : UNITS) {
            // A null uid compares as an empty string. Other uids are trimmed and matched
            // case-insensitively.
            if (unit.getUid().equalsIgnoreCase(uid == null ? "" : uid.trim())) return unit;
        }
        return null;
    }

    /** The active unit; the first one until another is chosen. */
    public static AppUnit getActiveAppUnit(Context context) {
        // The cast assumes the stored value is a String. The first unit's uid is the default.
        String uid = (String) Prefs.getPreference(context, "active_app_unit", UNITS.get(0).getUid());
        AppUnit unit = getAppUnit(uid, context);
        // A saved uid that matches no shipped unit falls back to the first unit.
        return unit != null ? unit : UNITS.get(0);
    }

    /** Makes the unit active. The caller restarts the screen so its data is opened. */
    public static void init(Context context, AppUnit unit) {
        if (unit == null) return;
        Prefs.setPreference(context, "active_app_unit", unit.getUid());
        // Called only after the new uid is stored.
        Prefs.clearCache();
    }
}
