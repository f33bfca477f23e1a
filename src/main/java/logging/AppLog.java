package logging;

import android.util.Log;

/** Debug log of the app. */
public class AppLog {

    private static final String TAG = "AppLog";

    public static void log(String message) {
        // Debug level, under the tag AppLog.
        Log.d(TAG, message);
    }
}
