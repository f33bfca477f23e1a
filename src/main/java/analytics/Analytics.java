package analytics;

import android.content.Context;

import logging.AppLog;

/**
 * The app's analytics calls: screen and event pairs and user properties. There is no analytics
 * service here, so they go to the app log.
 */
public class Analytics {

    public enum Screen {
        MAIN, RATE_THIS_APP, PAGE_WIDGET, PAGE_REMINDER, PAGE_DESCRIPTION, WORD_GENERATOR, SEARCH_SETTINGS
    }

    public enum Event {
        LAUNCH, OPEN, SAVE, RESET, CANCEL, YES, NO, OPEN_WIDGET, OPEN_NOTIFICATION, CONTACT, SHARE_APP, RATE,
        TTS, TTS_FROM_TLBR, NEXT, PREVIOUS, RANDOM, ADD, COPY, SEARCH, SHARE_TEXT, OPEN_LINK,
        BOOKMARK_MANAGER, NOTE_MANAGER, TOOLBAR_MANAGER, COPYING_MANAGER
    }

    public enum UserProperty {
        BANNER_AD_CLICKED, NIGHT_MODE, APP_COLOR, DEFAULT_START_PAGE, RECENT_SEARCH_ENABLED
    }

    public static void log(Screen screen, Event event, Context context) {
        // Names are lowercased. For example, MAIN and OPEN log "analytics: main: open".
        AppLog.log("analytics: " + screen.name().toLowerCase() + ": " + event.name().toLowerCase());
    }

    public static void setUserProperty(Context context, UserProperty property, String value) {
        // A null value is logged as "null" by the string concatenation.
        AppLog.log("analytics: property " + property.name().toLowerCase() + " = " + value);
    }
}
