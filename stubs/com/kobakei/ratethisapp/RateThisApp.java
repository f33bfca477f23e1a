// Stand-in for the RateThisApp library (not available here): counts launches and days since install
// in SharedPreferences, shows a yes / no / later dialog when due and reports the answer to its
// callback. "Yes" opens the app's store page; "yes" and "no" end the prompts, "later" starts the
// count again.
package com.kobakei.ratethisapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public final class RateThisApp {

    private static final String PREFS = "rate_dialog";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static Config config;
    private static Callback callback;
    private static long installTime;
    private static int launches;
    private static boolean optOut;

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }

    public static class Config {
        final int installDays;
        final int launchTimes;
        int title;
        int message;
        int yesText = android.R.string.ok;
        int noText = android.R.string.no;
        int cancelText = android.R.string.cancel;
        boolean cancelable = true;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }

        public void setTitle(int title) {
            this.title = title;
        }

        public void setMessage(int message) {
            this.message = message;
        }

        public void setYesButtonText(int text) {
            yesText = text;
        }

        public void setNoButtonText(int text) {
            noText = text;
        }

        public void setCancelButtonText(int text) {
            cancelText = text;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }
    }

    private RateThisApp() {
    }

    public static void init(Config c) {
        config = c;
    }

    public static void setCallback(Callback c) {
        callback = c;
    }

    /** Counts one launch; the first launch records the install time. */
    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        installTime = prefs.getLong(KEY_INSTALL_TIME, 0);
        if (installTime == 0)
            installTime = System.currentTimeMillis();
        launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
        optOut = prefs.getBoolean(KEY_OPT_OUT, false);
        prefs.edit().putLong(KEY_INSTALL_TIME, installTime).putInt(KEY_LAUNCHES, launches).apply();
    }

    /** Whether the dialog is due: not answered yes or no, enough launches and days since install. */
    public static boolean shouldShowRateDialog() {
        // Both the launch count and the days since install must be reached in this stub, while the
        // library shows the dialog once either one is; with Config(7, 10), ten launches on the
        // first day are due in the library and not here.
        return config != null && !optOut && launches >= config.launchTimes
                && System.currentTimeMillis() - installTime >= config.installDays * DAY_MS;
    }

    /** Shows the dialog if it is due. */
    public static void showRateDialog(Context context) {
        // The due check is made here, so an early call shows nothing; the library's showRateDialog
        // shows at once and leaves the check to showRateDialogIfNeeded.
        if (!shouldShowRateDialog())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(config.cancelable)
                .setPositiveButton(config.yesText, (d, w) -> {
                    setOptOut(context);
                    openStorePage(context);
                    if (callback != null)
                        callback.onYesClicked();
                })
                .setNegativeButton(config.noText, (d, w) -> {
                    setOptOut(context);
                    if (callback != null)
                        callback.onNoClicked();
                })
                .setNeutralButton(config.cancelText, (d, w) -> {
                    remindLater(context);
                    if (callback != null)
                        callback.onCancelClicked();
                });
        if (config.title != 0)
            builder.setTitle(config.title);
        if (config.message != 0)
            builder.setMessage(config.message);
        builder.show();
    }

    private static void setOptOut(Context context) {
        optOut = true;
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static void remindLater(Context context) {
        installTime = System.currentTimeMillis();
        launches = 0;
        prefs(context).edit().putLong(KEY_INSTALL_TIME, installTime).putInt(KEY_LAUNCHES, 0).apply();
    }

    private static void openStorePage(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
