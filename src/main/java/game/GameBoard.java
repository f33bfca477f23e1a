/*
 * Builds and repaints the word game grid. Once the word length, container and inflater are set,
 * build creates MAX_ATTEMPTS rows of wordLength cells and keeps the rows in a list. The show and
 * update methods then repaint single cells by row and column through setCell, which ignores
 * positions outside the grid. paint maps each Mode to a background color and a dark or white text
 * color.
 */
package game;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravolor.mainmodel.R;

import java.util.ArrayList;
import java.util.List;

/** The word game's grid: one row of cells per attempt, built as views in the given container. */
public class GameBoard {

    /**
     * Empty and Input exist only on the board; the other three match LetterState by name.
     */
    public enum Mode { Empty, Input, Absent, Present, Correct }

    public interface OnItemClickListener {
        void onItemClick(int row, int column, String text);
    }

    private final Context context;
    /**
     * Read by build and by showCurrentRow; a change reaches the grid only after the next build.
     */
    private int wordLength = 5;
    private ViewGroup container;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private final List<LinearLayout> rows = new ArrayList<>();

    public GameBoard(Context context) {
        this.context = context;
    }

    public void setWordLength(int wordLength) {
        this.wordLength = wordLength;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Replaces any earlier grid in the container with an empty one. */
    public void build() {
        if (container == null) return;
        container.removeAllViews();
        rows.clear();
        Context c = inflater != null ? inflater.getContext() : context;
        // Each cell is 44 dp: at density 2.0 that is 88 px, with a margin of 88 / 16 = 5 px on
        // each side.
        int size = (int) (44 * c.getResources().getDisplayMetrics().density);
        int margin = size / 16;
        for (int r = 0; r < WordleViewModel.MAX_ATTEMPTS; r++) {
            LinearLayout row = new LinearLayout(c);
            row.setGravity(Gravity.CENTER);
            for (int i = 0; i < wordLength; i++) {
                TextView cell = new TextView(c);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(20);
                cell.setTypeface(Typeface.DEFAULT_BOLD);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(margin, margin, margin, margin);
                final int rowIndex = r, column = i;
                cell.setOnClickListener(v -> {
                    // The text is read at click time, so the listener gets the letter the cell
                    // shows at that moment.
                    if (listener != null) listener.onItemClick(rowIndex, column, cell.getText().toString());
                });
                row.addView(cell, lp);
                paint(cell, "", Mode.Empty);
            }
            container.addView(row);
            rows.add(row);
        }
    }

    /** Draws the typed letters of the input row; the cells after them are emptied. */
    public void showCurrentRow(List<String> letters, int rowIndex, Mode mode) {
        for (int i = 0; i < wordLength; i++) {
            // With 3 letters and a word length of 5, cells 0 to 2 get the letters in the given
            // mode and cells 3 and 4 are cleared.
            boolean typed = i < letters.size();
            setCell(rowIndex, i, typed ? letters.get(i) : "", typed ? mode : Mode.Empty, false);
        }
    }

    public void showAttempt(String word, int rowIndex, List<Mode> modes) {
        // Splitting on the empty string gives one string per char, so "CRANE" yields five letters;
        // the loop stops at the shorter of letters and modes.
        String[] letters = word.split("");
        for (int i = 0; i < modes.size() && i < letters.length; i++) {
            setCell(rowIndex, i, letters[i], modes.get(i), false);
        }
    }

    public void updateCell(int row, String letter, int index, Mode mode, boolean animate) {
        setCell(row, index, letter, mode, animate);
    }

    /** Shows the letter just typed, which is the last of the `length` letters of the input row. */
    public void showTyping(String text, int rowIndex, int length, Mode mode, boolean animate) {
        // With length 3 the letter goes into cell 2.
        setCell(rowIndex, length - 1, text, mode, animate);
    }

    public void shakeRow(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= rows.size()) return;
        // The row moves 24 px right, 24 left, then 12 each way and back to 0, over 300 ms.
        ObjectAnimator.ofFloat(rows.get(rowIndex), "translationX", 0, 24, -24, 12, -12, 0)
                .setDuration(300).start();
    }

    private void setCell(int row, int index, String letter, Mode mode, boolean animate) {
        if (row < 0 || row >= rows.size() || index < 0 || index >= rows.get(row).getChildCount()) return;
        TextView cell = (TextView) rows.get(row).getChildAt(index);
        paint(cell, letter, mode);
        if (animate) {
            cell.setScaleY(0.2f);
            // Non-input cells flip in one after another, cell 4 starting 480 ms after cell 0; an
            // Input cell scales up at once.
            cell.animate().scaleY(1f).setStartDelay(mode == Mode.Input ? 0 : index * 120L).setDuration(200).start();
        }
    }

    private void paint(TextView cell, String letter, Mode mode) {
        int color;
        switch (mode) {
            case Correct: color = R.color.wordle_correct; break;
            case Present: color = R.color.wordle_present; break;
            case Absent: color = R.color.wordle_absent; break;
            case Input: color = R.color.wordle_input; break;
            default: color = R.color.wordle_empty;
        }
        cell.setText(letter);
        cell.setBackgroundColor(ContextCompat.getColor(cell.getContext(), color));
        // The text is dark on blank and input cells and white on the colored ones.
        cell.setTextColor(mode == Mode.Empty || mode == Mode.Input ? 0xFF212121 : 0xFFFFFFFF);
    }
}
