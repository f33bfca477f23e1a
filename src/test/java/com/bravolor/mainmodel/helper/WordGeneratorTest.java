/*
 * Checks WordGenerator in MANUAL mode, where next, previous and random steps run over the union of
 * the added filters. WordGenerator keeps its mode and filters in static state. setUp therefore
 * resets it and sets AUTO before each test, and the test calls reset between scenarios. generate
 * takes the current item id and a GeneratorType and returns the chosen item id, or -1 in the
 * random case at the end.
 */
package com.bravolor.mainmodel.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.core.HistoryItem;
import app.dialog.WordGeneratorDialog.GeneratorType;
import app.note.Note;
import com.bravolor.mainmodel.helper.WordGenerator.FilterSource;

/** Next, previous and random items from the saved filters (MANUAL). */
@RunWith(RobolectricTestRunner.class)
public class WordGeneratorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DictionaryHelper db;

    @Before
    public void setUp() {
        db = DictionaryHelper.getInstance(context);
        WordGenerator.reset();
        WordGenerator.setMode(WordGenerator.GenerationMode.AUTO);
    }

    /**
     * Shorthand so each assertion reads as a start id and a direction.
     */
    private int go(int id, GeneratorType type) {
        return WordGenerator.generate(context, id, type);
    }

    @Test
    public void manualUsesTheUnionOfTheSavedFilters() {
        WordGenerator.setMode(WordGenerator.GenerationMode.MANUAL);
        // Favorites hold item 3, and notes hold items 20 and 3.
        db.toggleBookmark(3, false);
        db.saveNote(new Note(20, 0, "n"));
        db.saveNote(new Note(3, 0, "n"));
        WordGenerator.addFilter(new WordGenerator.FilterItem(FilterSource.FAVORITE));
        WordGenerator.addFilter(new WordGenerator.FilterItem(FilterSource.NOTE));
        assertEquals(20, go(3, GeneratorType.TYPE_NEXT));   // 3 (favorite and note, once), 20

        WordGenerator.reset();
        // addBook returns the book id that addToBook needs. A ListFilter's items are ids within
        // its source: book ids, where -1 means every book, or category ids.
        db.addToBook(db.addBook("B", 0), 17);
        WordGenerator.ListFilter books = new WordGenerator.ListFilter(FilterSource.BOOKMARK);
        books.items = Arrays.asList(-1);                    // every book
        WordGenerator.addFilter(books);
        WordGenerator.ListFilter people = new WordGenerator.ListFilter(FilterSource.CATEGORY);
        people.items = Arrays.asList(5);
        WordGenerator.addFilter(people);
        assertEquals(37, go(17, GeneratorType.TYPE_NEXT));  // 17, then People by title: amigo...
        // Previous from 37 goes back to 17, so both directions walk the same combined list.
        assertEquals(17, go(37, GeneratorType.TYPE_PREVIOUS));

        WordGenerator.reset();
        HistoryItem old = new HistoryItem();
        old.itemId = 12;
        // The older lookup is stamped two hours back in Unix seconds (7200 s).
        old.timestamp = (int) (System.currentTimeMillis() / 1000 - 7200);
        db.addHistory(old);
        HistoryItem recent = new HistoryItem();
        recent.itemId = 14;
        db.addHistory(recent);
        WordGenerator.HistoryFilter history = new WordGenerator.HistoryFilter();
        WordGenerator.addFilter(history);
        assertEquals(12, go(14, GeneratorType.TYPE_NEXT));  // newest lookup first
        // Limited to the last hour, the filter no longer offers item 12; with only the current
        // item 14 left, random returns -1.
        history.range = WordGenerator.HistoryRange.HOUR;
        assertEquals(-1, go(14, GeneratorType.TYPE_RANDOM));
    }
}
