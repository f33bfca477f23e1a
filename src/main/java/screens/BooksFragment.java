/*
 * One list page with two levels chosen by bookId: below 0 it lists the bookmarks, otherwise the
 * items of that book under a header that leads back. showBook sets the level and refreshes; a tap
 * on a book, the header and back all go through it. bookId and bookLabel are kept in the instance
 * state, so a recreated page reopens the same level. Changes to books, their items, highlights or
 * bookmarks reload it.
 */
package screens;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.DictionaryHelper;
import com.bravolor.mainmodel.helper.Prefs;

import java.util.ArrayList;
import java.util.List;

import app.bookmark.Bookmark;
import app.core.AnalyticsLogger;
import common.ListPage;

/**
 * Page 9: the books; a tap on a book lists its items, and back (or the header) returns to the
 * books.
 */
public class BooksFragment extends ListPage {

    /** The book whose items are shown, -1 while the books are listed. */
    private int bookId = -1;
    private String bookLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key keeps the page at the books level.
            bookId = savedInstanceState.getInt("book_id", -1);
            bookLabel = savedInstanceState.getString("book_label");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The header returns to the books; loadRows shows it only inside a book.
        header.setOnClickListener(v -> showBook(-1, null));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("book_id", bookId);
        outState.putString("book_label", bookLabel);
    }

    private void showBook(int id, String label) {
        bookId = id;
        bookLabel = label;
        refresh();
    }

    @Override
    protected List<Row> loadRows(DictionaryHelper db) {
        // Inside a book the header names the book and leads back; at the books level it is hidden.
        header.setVisibility(bookId < 0 ? View.GONE : View.VISIBLE);
        if (bookId >= 0) {
            header.setText(getString(R.string.pages_back_to_books, bookLabel));
            return itemRows(db.getBookItems(bookId));
        }
        List<Row> rows = new ArrayList<>();
        for (Bookmark book : db.getBookmarks())
            rows.add(new Row(book.id, book.label, null));
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        if (bookId < 0) {
            // A tap at the books level opens that book; inside a book it opens the item through
            // the base page.
            showBook(row.id, String.valueOf(row.title));
            return;
        }
        super.onRowClick(row);
        // The generator's AUTO mode draws from the book the item was opened from.
        Prefs.setLastItemId(requireContext(), bookId);
    }

    /** Back from a book's items returns to the books. */
    @Override
    public boolean allowBackPress() {
        if (bookId < 0)
            return true;
        showBook(-1, null);
        return false;
    }

    @Override
    protected boolean isRefreshedBy(AnalyticsLogger event) {
        return event instanceof AnalyticsLogger.BooksUpdated
                || event instanceof AnalyticsLogger.BookItemsUpdated
                || event instanceof AnalyticsLogger.AddedToBook
                || event instanceof AnalyticsLogger.RemovedFromBook
                || event instanceof AnalyticsLogger.HighlightRemoved
                || event instanceof AnalyticsLogger.BookmarkUpdated
                || event instanceof AnalyticsLogger.BookmarkDeleted
                || event instanceof AnalyticsLogger.BookmarksCleared;
    }

    @Override
    protected int getItemSourceType() {
        return 5;
    }

    @Override
    public int getNavigationId() {
        return 9;
    }
}
