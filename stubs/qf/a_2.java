// Stand-in for an obfuscated logging library class (printf-style debug log, error log), written from its callers.
package qf;

import android.util.Log;

public final class a_2 {
    private static final String TAG = "App";

    public static void f(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
