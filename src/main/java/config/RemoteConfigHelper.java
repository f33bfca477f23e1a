package config;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.bravolor.mainmodel.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import logging.AppLog;

/**
 * The app's remote settings. There is no config service here: the values are the defaults shipped
 * in res/xml/remote_config_defaults.xml (entries of key and value), and fetch completes at once.
 */
public class RemoteConfigHelper {

    public interface FetchListener {
        void onFetched(boolean init);
    }

    /** The values by key; a missing key reads as "", false or 0. */
    public static class Config {
        private final Map<String, String> values;

        Config(Map<String, String> values) {
            this.values = values;
        }

        public String getString(String key) {
            String value = values.get(key);
            return value != null ? value : "";
        }

        public boolean getBoolean(String key) {
            // Only "true", in any case, reads as true; "1" or "yes" read as false.
            return Boolean.parseBoolean(getString(key).trim());
        }

        public long getLong(String key) {
            try {
                return Long.parseLong(getString(key).trim());
            } catch (NumberFormatException e) {
                // Empty or non-numeric text reads as 0.
                return 0;
            }
        }
    }

    private static Config config;

    /**
     * Synchronized and run once: the first context read wins, and later calls return at once.
     */
    public static synchronized void init(Context context) {
        if (config != null)
            return;
        Map<String, String> values = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.remote_config_defaults)) {
            String key = null;
            String tag = null;
            // The parser only tracks the current tag name. Text counts as a key or a value by the
            // tag it sits in.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (type == XmlPullParser.TEXT && "key".equals(tag)) {
                    // Keys are trimmed, values are stored as written.
                    key = parser.getText().trim();
                } else if (type == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    // A value before any key is dropped. A key stays current until the next key,
                    // so a second value overwrites the first.
                    values.put(key, parser.getText());
                } else if (type == XmlPullParser.END_TAG) {
                    // Clearing the tag keeps whitespace between elements from being read as a key
                    // or a value.
                    tag = null;
                }
            }
        } catch (Exception e) {
            // Values parsed before the failure are kept, so a broken file yields a partial map,
            // not none.
            AppLog.log("remote config: defaults not read: " + e);
        }
        config = new Config(values);
    }

    /** The values; before init, with no context, none. */
    public static Config getConfig(Context context) {
        // This empty Config is not cached, so a later call with a context still reads the file.
        if (config == null && context == null)
            return new Config(new HashMap<>());
        init(context);
        return config;
    }

    /** Reports on the main thread, as a fetch would, that the values are ready. */
    public static void fetch(Context context, FetchListener listener) {
        init(context);
        // Always reports init = true, after the work already queued on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> listener.onFetched(true));
    }
}
