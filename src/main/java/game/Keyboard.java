/*
 * Builds the key views from the character rows and keeps each key's view under its uppercase name,
 * so updateKey can repaint a key from a letter in any case. The container, inflater, characters
 * and key layout must be set before build. setActive sets every key to half opacity while
 * inactive, and build applies it again after each rebuild.
 */
package game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravolor.mainmodel.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The word game's on-screen keyboard, built in the given container from the language's rows of
 * characters, with an enter and a delete key on the last row. Keys type only while active (it
 * starts inactive). A long press on enter gives the game up, a long press on delete restarts
 * (clears the row, or starts the next game once it is allowed).
 */
public class Keyboard {

    public static final String ENTER = "ENTER";
    public static final String DELETE = "DELETE";

    public enum KeyState { Unused, Absent, Present, Correct }

    public interface Listener {
        void onKeyPressed(String key);

        void onRestart();

        void onGameFinished();
    }

    private final Context context;
    private ViewGroup container;
    private LayoutInflater inflater;
    /**
     * Empty until set, so build with no characters adds no rows.
     */
    private String[] characters = new String[0];
    private int keyLayout;
    private Listener listener;
    /**
     * Checked on every tap and on the enter long press; the delete long press works even while
     * inactive.
     */
    private boolean active;
    /**
     * Keys are stored uppercased, ENTER and DELETE under their own names; a letter repeated across
     * rows keeps only its last view here.
     */
    private final Map<String, TextView> keys = new HashMap<>();

    public Keyboard(Context context) {
        this.context = context;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /** The letters of the keys, one string per row. */
    public void setCharacters(String[] characters) {
        this.characters = characters == null ? new String[0] : characters;
    }

    public void setKeyLayout(int keyLayout) {
        this.keyLayout = keyLayout;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Replaces any earlier keys in the container. */
    public void build() {
        if (container == null) return;
        container.removeAllViews();
        keys.clear();
        LayoutInflater li = inflater != null ? inflater : LayoutInflater.from(context);
        String[] rows = characters;
        for (int r = 0; r < rows.length; r++) {
            LinearLayout row = new LinearLayout(li.getContext());
            // Only the last row gets the enter key, placed before its letters, and the delete key
            // after them.
            if (r == rows.length - 1) addKey(li, row, ENTER, "\u21B5");
            for (String letter : rows[r].split("")) {
                // Splitting on the empty string gives one string per char; an empty row string
                // splits to a single empty string, which this check skips.
                if (!letter.isEmpty()) addKey(li, row, letter.toUpperCase(Locale.ROOT), letter.toUpperCase(Locale.ROOT));
            }
            if (r == rows.length - 1) addKey(li, row, DELETE, "\u232B");
            container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setActive(active);
    }

    private void addKey(LayoutInflater li, LinearLayout row, String key, String label) {
        // The key layout must have a TextView root; with the row as parent its layout params are
        // LinearLayout params, which the weight below relies on.
        TextView view = (TextView) li.inflate(keyLayout, row, false);
        view.setText(label);
        view.setOnClickListener(v -> {
            if (active && listener != null) listener.onKeyPressed(key);
        });
        if (key.equals(ENTER) || key.equals(DELETE)) {
            view.setOnLongClickListener(v -> {
                // Returning false leaves the long press unconsumed.
                if (listener == null || (key.equals(ENTER) && !active)) return false;
                if (key.equals(ENTER)) listener.onGameFinished(); else listener.onRestart();
                return true;
            });
        }
        // ENTER and DELETE get weight 1.5, as does a letter whose uppercase is longer than one
        // char, such as ß becoming SS.
        if (key.length() > 1) ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = 1.5f;
        row.addView(view);
        keys.put(key, view);
        paint(view, KeyState.Unused);
    }

    public void updateKey(KeyState state, String letter) {
        // A letter with no key is ignored.
        TextView view = keys.get(letter.toUpperCase(Locale.ROOT));
        if (view != null) paint(view, state);
    }

    public void setActive(boolean active) {
        this.active = active;
        // Alpha is 1 when active and 0.5 when not; the click handlers read the same flag, so a
        // dimmed key does nothing on tap.
        for (View key : keys.values()) key.setAlpha(active ? 1f : 0.5f);
    }

    private void paint(TextView view, KeyState state) {
        int color;
        switch (state) {
            case Correct: color = R.color.wordle_correct; break;
            case Present: color = R.color.wordle_present; break;
            case Absent: color = R.color.wordle_absent; break;
            default: color = R.color.wordle_key;
        }
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), color));
        view.setTextColor(state == KeyState.Unused ? 0xFF212121 : 0xFFFFFFFF);
    }
}
