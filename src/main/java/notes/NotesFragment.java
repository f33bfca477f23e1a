/*
 * Lists the items that carry a note, one row per note with the item's id, its title and the note's
 * text, in the order db.getNotes returns them. The page reloads when the notes are updated and
 * when a note is added, edited or deleted, and reports item source type 8.
 */
package notes;

import com.bravolor.mainmodel.helper.DictionaryHelper;

import java.util.ArrayList;
import java.util.List;

import app.core.AnalyticsLogger;
import app.note.Note;
import common.ListPage;

/** Page 5: the items with a note, newest note first, each with its note text. */
public class NotesFragment extends ListPage {

    @Override
    protected List<Row> loadRows(DictionaryHelper db) {
        List<Row> rows = new ArrayList<>();
        for (Note note : db.getNotes())
            rows.add(new Row(note.item.id, note.item.title, note.getText()));
        return rows;
    }

    @Override
    protected boolean isRefreshedBy(AnalyticsLogger event) {
        return event instanceof AnalyticsLogger.NotesUpdated
                || event instanceof AnalyticsLogger.NoteAddedEvent
                || event instanceof AnalyticsLogger.NoteEditedEvent
                || event instanceof AnalyticsLogger.NoteDeletedEvent;
    }

    @Override
    protected int getItemSourceType() {
        return 8;
    }

    @Override
    public int getNavigationId() {
        return 5;
    }
}
