/*
 * Dialog that puts a set of item ids into a book. It lists the books stored by DictionaryHelper by
 * label, next to a field for a new book's name. On save, a typed name creates a new book and wins
 * over any checked row. Otherwise the checked book is used, and with neither the dialog closes
 * doing nothing. The host activity, which must be a ComponentBox, receives one AddedToBook event
 * per stored item and saves each entry.
 */
package app.bookmark;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.DictionaryHelper;

import java.util.ArrayList;
import java.util.List;

import app.core.AnalyticsLogger;
import app.core.ComponentBox;
import app.core.Item;

/**
 * Puts the given items in a book: one picked from the list, or a new one named in the text field.
 * Each item put in reports AddedToBook through the host, which stores it and tells the pages.
 */
public class BookmarkDialog extends DialogFragment {

    public enum Mode { ADD_ITEM }

    private static final String ITEM_IDS = "item_ids";
    private static final int NEW_BOOK_COLOR = 0xFF1565C0;

    public static BookmarkDialog newInstance(int[] itemIds, Mode mode) {
        BookmarkDialog dialog = new BookmarkDialog();
        Bundle args = new Bundle();
        // Kept in the arguments bundle so the ids survive the fragment being recreated.
        args.putIntArray(ITEM_IDS, itemIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DictionaryHelper db = DictionaryHelper.getInstance(requireContext(), null);
        List<Bookmark> books = db.getBookmarks();
        List<String> names = new ArrayList<>();
        // names follows the order of books, so a list position indexes both.
        for (Bookmark book : books) {
            names.add(book.label);
        }
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_bookmark, null);
        ListView list = view.findViewById(R.id.book_list);
        list.setAdapter(new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_single_choice, names));
        EditText name = view.findViewById(R.id.book_name);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.book_title)
                .setView(view)
                .setPositiveButton(R.string.dialog_save, (d, which) -> {
                    String newName = name.getText().toString().trim();
                    int checked = list.getCheckedItemPosition();
                    Bookmark book;
                    // Example: name "Verbs" typed and row 2 checked creates a new book "Verbs" and
                    // ignores the row.
                    if (!newName.isEmpty()) {
                        book = new Bookmark(db.addBook(newName, NEW_BOOK_COLOR), newName);
                        book.color = NEW_BOOK_COLOR;
                    } else if (checked >= 0 && checked < books.size()) {
                        book = books.get(checked);
                    } else {
                        return;
                    }
                    addItems(db, book, !newName.isEmpty());
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    private void addItems(DictionaryHelper db, Bookmark book, boolean newBook) {
        // A host that is not a ComponentBox throws ClassCastException here.
        ComponentBox box = (ComponentBox) requireActivity();
        if (newBook) {
            // Sent before the entries so the pages learn of the new book first.
            box.dispatchEvent(new AnalyticsLogger.BooksUpdated(-1));
        }
        for (int itemId : requireArguments().getIntArray(ITEM_IDS)) {
            Item item = db.getItem(itemId, false, false);
            // Ids with no stored item are skipped.
            if (item == null) {
                continue;
            }
            // A fresh Bookmark per item, because ComponentBox.dispatchEvent writes the new entryId
            // into it; one shared object would keep only the last id.
            Bookmark entry = new Bookmark(book.id, book.label);
            entry.color = book.color;
            // Source -1 marks the host, so no page filters this event out as its own.
            box.dispatchEvent(new AnalyticsLogger.AddedToBook(-1, new BookmarkEvent(item, entry)));
        }
        // Shown even when every id was skipped.
        Toast.makeText(box, getString(R.string.book_added, book.label), Toast.LENGTH_SHORT).show();
    }
}
