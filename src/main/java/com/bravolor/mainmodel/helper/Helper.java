package com.bravolor.mainmodel.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.bravolor.mainmodel.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Locale;

/** Small UI and text helpers shared by the screens. */
public class Helper {

    /** This build shows ads and offers purchases; an ad-free edition would set it. */
    private static final boolean AD_FREE_VERSION = false;

    /** Receives the target of a tapped link: a web address or the title of an item. */
    public interface LinkListener {
        void onLinkClick(String link);
    }

    /**
     * Whether a startup dialog (rate, word of the day, review) was shown. A persistent state
     * remembers it for the rest of the day, so one startup dialog at most is shown each day.
     */
    public static class DialogState {
        private final boolean persistent;
        private boolean shown;
        private Context context;

        public DialogState(boolean persistent) {
            this.persistent = persistent;
        }

        public boolean isDialogShown() {
            return shown;
        }

        public void setDialogShown(boolean shown) {
            this.shown = shown;
            if (persistent && context != null) {
                // Only a persistent state is saved. Writing 0 clears the stored day, and 0 never
                // matches today() after the epoch's first day.
                Prefs.putInt(context, "startup_dialog_day", shown ? today() : 0);
            }
        }
    }

    private static int today() {
        // Whole days since the Unix epoch in UTC, so the day changes at UTC midnight and not local
        // midnight. For example, 1,700,000,000,000 ms / 86,400,000 gives day 19675.
        return (int) (System.currentTimeMillis() / 86_400_000L);
    }

    public static void loadDialogState(Context context, DialogState state) {
        // The application context is kept so that the state holds no Activity. It has to be set
        // before setDialogShown can write anything.
        state.context = context.getApplicationContext();
        // A non-persistent state always starts as not shown. A persistent one counts as shown only
        // if the stored day is today.
        state.shown = state.persistent && Prefs.getInt(context, "startup_dialog_day", 0) == today();
    }

    public static boolean isAdFreeVersion() {
        return AD_FREE_VERSION;
    }

    /**
     * The rate prompt is due once the app was installed at least installDays ago and launched at
     * least launchTimes times since the last prompt. Each call counts one launch.
     */
    public static boolean shouldShowRateDialog(Context context, int installDays, int launchTimes) {
        // 0 means no install day has been recorded yet, so the first call stamps it once and later
        // calls keep it.
        if (Prefs.getInt(context, "rate_first_day", 0) == 0) {
            Prefs.putInt(context, "rate_first_day", today());
        }
        // The counter goes up on every call, so calling this more than once per launch makes the
        // prompt come sooner.
        int launches = Prefs.getInt(context, "rate_launches", 0) + 1;
        Prefs.putInt(context, "rate_launches", launches);
        // For example, with installDays 3, first day 19675 and today 19678, the gap is 3 and meets
        // the day limit.
        boolean due = today() - Prefs.getInt(context, "rate_first_day", 0) >= installDays
                && launches >= launchTimes;
        if (due) {
            // Only the launch count resets; the first day is kept. After the first prompt, only
            // the launches decide when the next one comes.
            Prefs.putInt(context, "rate_launches", 0);
        }
        return due;
    }

    // ---- text

    /** The stored description bytes as text (UTF-8, a leading byte order mark dropped). */
    public static String decodeContent(byte[] content) {
        String text = new String(content, StandardCharsets.UTF_8);
        // A UTF-8 byte order mark decodes to the single char U+FEFF, which would otherwise lead
        // the text.
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }

    /** Keeps letters, digits, apostrophes and single spaces. */
    public static String cleanWord(String word, Context context) {
        // Every other char becomes a space, then runs of spaces collapse. For example,
        // "don't—stop!!" becomes "don't stop".
        return word.replaceAll("[^\\p{L}\\p{N}' ]", " ").replaceAll("\\s+", " ").trim();
    }

    /** Lower case without accents, the form DictionaryHelper searches titles by. */
    public static String normalizeWord(String word, Context context) {
        if (word == null) return "";
        // NFD splits "é" into "e" plus a combining accent, which the next line strips. For
        // example, " Café " becomes "cafe".
        String decomposed = Normalizer.normalize(word.trim(), Normalizer.Form.NFD);
        // Locale.ROOT keeps the lower-casing the same on every device locale.
        return decomposed.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /**
     * Turns every link of the text into a coloured clickable span that reports its target to the
     * listener. The text view needs a LinkMovementMethod for the taps.
     */
    public static SpannableString linkify(TextView view, Spanned text, int color, LinkListener listener) {
        SpannableString result = new SpannableString(text);
        for (URLSpan span : result.getSpans(0, result.length(), URLSpan.class)) {
            final String target = span.getURL();
            // Start and end must be read before removeSpan. Once the span is removed, its
            // positions read as -1.
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            // The URLSpan is replaced so a tap reaches the listener instead of opening the
            // address. With no listener, taps do nothing.
            result.removeSpan(span);
            result.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) listener.onLinkClick(target);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    paint.setColor(color);
                    paint.setUnderlineText(true);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    // ---- views

    /** Shows the message in the container for a few seconds; a given action makes it tappable. */
    public static void showMessage(LinearLayout container, String message, View.OnClickListener action) {
        if (container == null) return;
        container.removeAllViews();
        TextView text = new TextView(container.getContext());
        text.setText(message);
        // setPadding takes pixels, so the gap shrinks on dense screens.
        text.setPadding(16, 16, 16, 16);
        if (action != null) text.setOnClickListener(action);
        container.addView(text);
        container.setVisibility(View.VISIBLE);
        // Each message removes only its own view. A newer message stays, and the container hides
        // only once nothing is left in it.
        container.postDelayed(() -> {
            container.removeView(text);
            if (container.getChildCount() == 0) container.setVisibility(View.GONE);
        }, 4000);
    }

    /** Shows the icons of a popup menu's items, which are hidden by default. */
    public static void forceShowIcons(PopupMenu popupMenu) {
        try {
            // This reads a private appcompat field by name. If the field or method is absent, the
            // catch below leaves the menu without icons.
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object helper = field.get(popupMenu);
            Method method = helper.getClass().getMethod("setForceShowIcon", boolean.class);
            method.invoke(helper, true);
        } catch (Exception ignored) {
            // the menu stays without icons
        }
    }

    /**
     * A yes / no dialog. titleRes 0 shows no title; withCancel adds the "no" button; onYes runs on
     * the positive button.
     */
    public static void showConfirmDialog(int messageRes, int titleRes, Context context, boolean withCancel,
                                         boolean cancelable, DialogInterface.OnClickListener onYes) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                .setMessage(messageRes)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.yes, onYes);
        // 0 is never a resource id, so it means no title.
        if (titleRes != 0) builder.setTitle(titleRes);
        // A null listener lets the "no" button just close the dialog.
        if (withCancel) builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    // ---- intents

    /** Shares text[start, end), or the whole text when the range is -1, -1. */
    public static void share(String text, int start, int end, Activity activity) {
        if (text == null || activity == null) return;
        // An invalid range, including -1, -1, falls through and shares the whole text.
        if (start >= 0 && end > start && end <= text.length()) {
            text = text.substring(start, end);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(activity, Intent.createChooser(intent, null));
    }

    public static void contactUs(Context context, String subject) {
        // The mailto: data limits the choice to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.contact_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + subject);
        start(context, intent);
    }

    public static void shareApp(Context context, String source) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text,
                storeUrl(context) + "&referrer=" + source));
        start(context, Intent.createChooser(intent, null));
    }

    /** Opens the app's store page, in the store app when there is one. */
    public static void rateApp(Context context) {
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            // The market: scheme needs a store app. Without one, the web store page opens instead.
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            openUrl(context, storeUrl(context));
        }
    }

    public static void openHelp(Context context) {
        new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.help_title)
                .setMessage(R.string.help_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Opens a web address outside the app. */
    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static String storeUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The toast is posted to the main looper so it also works when called from another
            // thread.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, R.string.no_app_for_action, Toast.LENGTH_SHORT).show());
        }
    }
}
