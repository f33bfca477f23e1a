package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The locale the app shows its texts in: the language tag saved under "app_locale" in the
 * default preferences, or the system locale when none is saved.
 */
public class LocaleHelper {

    public static final String KEY_LOCALE = "app_locale";

    private static Locale locale;

    public static void init(Context context) {
        // This is the file that the default shared preferences use, so the locale set from the
        // settings screen is read here.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        String tag = prefs.getString(KEY_LOCALE, null);
        // A missing or empty tag means the system locale. Otherwise a tag such as "pt-BR" gives
        // that language and region.
        locale = TextUtils.isEmpty(tag) ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    public static Locale getLocale(Context context) {
        // Cached after the first read. A later change of the saved tag takes effect only when init
        // runs again.
        if (locale == null) {
            if (context == null)
                return Locale.getDefault();
            init(context);
        }
        return locale;
    }
}
