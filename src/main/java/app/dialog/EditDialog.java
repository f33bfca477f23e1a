/*
 * Builds an AlertDialog from dialog_edit, filled from the stored item in UPDATE mode or from the
 * passed word in ADD mode. After the dialog is shown, the Save button's click is replaced, so
 * save() decides whether the dialog closes. A neutral button appears only for an existing item. It
 * either drops earlier edits or removes the item, depending on db.isEdited. Results go to
 * whichever of the two listeners has been set.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.DictionaryHelper;
import com.bravolor.mainmodel.helper.Helper;

import app.core.Item;

/**
 * UPDATE: edits an item's title and description (HTML), or removes the item, or drops earlier
 * edits. ADD: adds the given word as the user's own item, unless an item has that title already.
 */
public class EditDialog extends DialogFragment {

    public enum Mode { UPDATE, ADD }

    public interface EditListener {
        void onItemSelected(Item item);

        void onItemUpdated(Item item);

        void onItemOpened(Item item);

        void onItemRemoved(Item item);

        void onItemReset(Item item);

        void onItemShared(Item item);
    }

    public interface AddListener {
        void onAdded(Item item);

        void onDuplicate(Item item);
    }

    private static final String ITEM_ID = "item_id";
    private static final String WORD = "word";
    private static final String CATEGORY_ID = "category_id";
    private static final String MODE = "mode";

    private EditListener editListener;
    private AddListener addListener;

    /** categoryId is the category of an added word; below 0 means none. */
    public static EditDialog newInstance(int itemId, String word, int categoryId, Mode mode) {
        EditDialog dialog = new EditDialog();
        Bundle args = new Bundle();
        args.putInt(ITEM_ID, itemId);
        args.putString(WORD, word);
        args.putInt(CATEGORY_ID, categoryId);
        args.putString(MODE, mode.name());
        dialog.setArguments(args);
        return dialog;
    }

    public void setEditListener(EditListener listener) {
        this.editListener = listener;
    }

    public void setAddListener(AddListener listener) {
        this.addListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        DictionaryHelper db = DictionaryHelper.getInstance(requireContext(), null);
        boolean add = Mode.valueOf(args.getString(MODE)) == Mode.ADD;
        // In UPDATE mode the item is looked up by id. If it is null, the fields are filled only
        // from the word, if one was given.
        Item item = add ? null : db.getItem(args.getInt(ITEM_ID), false, true);
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_edit, null);
        EditText title = view.findViewById(R.id.edit_title);
        EditText description = view.findViewById(R.id.edit_description);
        if (item != null) {
            title.setText(item.title);
            // The description field is filled from the stored content bytes, decoded here, rather
            // than from item.description.
            description.setText(Helper.decodeContent(item.contentBytes));
        } else if (args.getString(WORD) != null) {
            title.setText(args.getString(WORD).trim());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(add ? R.string.add_word_title : R.string.edit_item)
                .setView(view)
                .setPositiveButton(R.string.dialog_save, null)
                .setNegativeButton(R.string.dialog_cancel, null);
        if (item != null) {
            // The button label is chosen once, when the dialog is built. The click checks isEdited
            // again, so an edited item gets its edits dropped and an unedited one is removed.
            builder.setNeutralButton(db.isEdited(item.id) ? R.string.toolbar_reset : R.string.edit_remove,
                    (d, which) -> {
                        boolean reset = db.isEdited(item.id);
                        if (reset) {
                            db.resetItem(item.id);
                        } else {
                            db.removeItem(item.id);
                        }
                        if (editListener != null) {
                            if (reset) {
                                editListener.onItemReset(item);
                            } else {
                                editListener.onItemRemoved(item);
                            }
                        }
                    });
        }
        // Dialog buttons exist only once the dialog is shown, so Save's own click handler is
        // installed in the show listener. It replaces the default handling, which would close the
        // dialog on every press.
        AlertDialog dialog = builder.create();
        // Save checks the title first, so a duplicate keeps the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> save(db, item, add, title.getText().toString().trim(),
                        description.getText().toString())));
        return dialog;
    }

    /**
     * An empty title after trimming returns without closing the dialog. UPDATE writes the title
     * and HTML and copies the new title into the in-memory item before notifying the listener. It
     * closes the dialog even when the item is null. ADD looks for an existing item with that title
     * first.
     */
    private void save(DictionaryHelper db, Item item, boolean add, String title, String html) {
        if (title.isEmpty()) {
            return;
        }
        if (!add) {
            if (item != null) {
                db.updateItem(item.id, title, html);
                item.title = title;
                if (editListener != null) {
                    editListener.onItemUpdated(item);
                }
            }
            dismiss();
            return;
        }
        Item existing = db.findItem(title, false, false);
        if (existing != null) {
            if (addListener != null) {
                addListener.onDuplicate(existing);
            }
            return;
        }
        // A category below 0 means none and is stored as 0. For example, -1 becomes 0 and 5 stays
        // 5. The dialog closes even if addItem returns null.
        Item added = db.addItem(title, html, 0, Math.max(0, requireArguments().getInt(CATEGORY_ID)));
        if (added != null && addListener != null) {
            addListener.onAdded(added);
        }
        dismiss();
    }
}
