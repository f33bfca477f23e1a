/*
 * Edits the single note of one item and reports the outcome through NoteListener instead of
 * writing it. The item id travels in the fragment arguments. onCreateDialog loads the current note
 * through DictionaryHelper and fills in its text and the second-area checkbox. The button handlers
 * compare the trimmed text with that loaded note to choose which callback to fire. With no
 * listener set, every button just closes the dialog.
 */
package app.note;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.DictionaryHelper;

/**
 * Writes, changes or deletes the note of one item. The result goes to the NoteListener, which
 * reports it (the host stores notes from the events).
 */
public class NoteDialog extends DialogFragment {

    public interface NoteListener {
        void onNoteAdded(Note note);

        void onNoteEdited(Note note);

        void onNoteDeleted(Note note);

        /** The note left the item without a report. */
        void onNoteRemoved(Note note);

        /** The item has no note any more. */
        void onNoteCleared();
    }

    private static final String ITEM_ID = "item_id";

    private NoteListener listener;

    /**
     * Keeping the id in the arguments lets it survive fragment recreation, which a constructor
     * parameter would not.
     */
    public static NoteDialog newInstance(int itemId) {
        NoteDialog dialog = new NoteDialog();
        Bundle args = new Bundle();
        args.putInt(ITEM_ID, itemId);
        dialog.setArguments(args);
        return dialog;
    }

    public void setNoteListener(NoteListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int itemId = requireArguments().getInt(ITEM_ID);
        Note note = DictionaryHelper.getInstance(requireContext(), null).getNote(itemId);
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_note, null);
        EditText text = view.findViewById(R.id.note_text);
        CheckBox second = view.findViewById(R.id.note_second);
        if (note != null) {
            text.setText(note.getText());
            // Kind 0 leaves the box clear; any other kind, not just 1, checks it.
            second.setChecked(note.getKind() != 0);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.note_title)
                .setView(view)
                .setPositiveButton(R.string.dialog_save, (d, which) -> {
                    // Trimmed so a note made only of spaces counts as empty.
                    String value = text.getText().toString().trim();
                    if (listener == null) {
                        return;
                    }
                    // Blank text means delete: onNoteDeleted fires for an existing note, and
                    // nothing fires when there was none.
                    if (value.isEmpty()) {
                        if (note != null) {
                            listener.onNoteDeleted(note);
                        }
                        return;
                    }
                    // The result carries only itemId, kind and text, and its id stays 0. A checked
                    // box always gives kind 1.
                    Note result = new Note(itemId, second.isChecked() ? 1 : 0, value);
                    if (note == null) {
                        listener.onNoteAdded(result);
                    } else {
                        listener.onNoteEdited(result);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null);
        // Delete is offered only when a note was loaded at creation.
        if (note != null) {
            builder.setNeutralButton(R.string.dialog_delete, (d, which) -> {
                if (listener != null) {
                    listener.onNoteDeleted(note);
                }
            });
        }
        return builder.create();
    }
}
