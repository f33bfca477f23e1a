/*
 * Exercises DictionaryHelper, the SQLite layer reached through getInstance, against the sample
 * dictionary it loads on first open. The areas covered are lookup, favorites, notes, history,
 * books, user edits and the word of the day. Expected numbers such as 40 items and 5 categories
 * assume each test starts from the untouched sample. Several checks read a preference flag or set
 * one, so the database and Prefs are tested together.
 */
package com.bravolor.mainmodel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.core.HistoryItem;
import app.core.Item;
import app.note.Note;

/** The SQLite repository over the sample dictionary. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryHelperTest {

    private Context context;
    private DictionaryHelper db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = DictionaryHelper.getInstance(context);
    }

    /**
     * Maps items to their titles so both content and order can be compared with a single
     * assertEquals.
     */
    private static List<String> titles(List<Item> items) {
        List<String> result = new ArrayList<>();
        for (Item item : items) result.add(item.title);
        return result;
    }

    @Test
    public void firstOpenLoadsTheSampleAndFindsItemsIgnoringCaseAndAccents() {
        assertEquals(40, db.getAllItems().size());
        assertEquals(5, db.getCategories(null).size());
        // "ARBOL" finds item 29, and " Casa " with surrounding spaces still finds item 21. The
        // description keeps its raw HTML link markup.
        assertEquals(29, db.findItem("ARBOL", false, false).id);
        Item casa = db.findItem(" Casa ", true, true);
        assertEquals(21, casa.id);
        assertTrue(casa.description.contains("<a href=\"house\">"));
        // ids runs raw SQL and returns the first column as integers in query order. With word
        // DESC, 'house' comes before 'fish', giving item ids 1 then 0.
        assertEquals(Arrays.asList(1, 0), db.ids("SELECT item_id FROM wordle_words WHERE word IN ('house', 'fish') ORDER BY word DESC"));
    }

    @Test
    public void favoritesNotesAndHistory() {
        // toggleBookmark reports whether the call added or removed the favorite. Favorites come
        // back as tree (item 9) before window (item 3), not in the order they were added.
        assertEquals(Integer.valueOf(DictionaryHelper.BOOKMARK_ADDED), db.toggleBookmark(3, true));
        db.toggleBookmark(9, false);
        assertEquals(Arrays.asList("tree", "window"), titles(db.getFavorites()));
        // The same call on item 3 now removes it, so the result depends on the earlier state, not
        // only on the arguments.
        assertEquals(Integer.valueOf(DictionaryHelper.BOOKMARK_REMOVED), db.toggleBookmark(3, false));
        // The favorite changes raise key_up_fav. consumeFlag returns it once and clears it, so the
        // second read is false.
        assertTrue(Prefs.consumeFlag(context, "key_up_fav"));
        assertFalse(Prefs.consumeFlag(context, "key_up_fav"));

        // Notes are kept one per item: the second save for item 4 replaces the first, leaving one
        // note whose text is "second".
        db.saveNote(new Note(4, 0, "first"));
        db.saveNote(new Note(4, 1, "second"));
        assertEquals(1, db.getNotes().size());
        assertEquals("second", db.getNote(4).text);

        // Two lookups of item 6 give a lookup count of 2, while each history row carries its own
        // lookupCount of 1.
        HistoryItem first = new HistoryItem();
        first.itemId = 6;
        db.addHistory(first);
        HistoryItem second = new HistoryItem();
        second.itemId = 6;
        db.addHistory(second);
        assertEquals(2, db.getLookupCount(6));
        assertEquals(1, db.getItemHistory(6).get(0).lookupCount);
        Prefs.putInt(context, "history_mode", 1);           // only the latest lookup of an item
        // A third lookup of item 6 under mode 1 leaves the count at 1 instead of raising it to 3.
        db.addHistory(first);
        assertEquals(1, db.getLookupCount(6));
    }

    @Test
    public void booksHoldEachItemOnceAndDeleteWithTheirEntries() {
        // addBook and addToBook return new ids. Adding item 5 to Food again returns the same entry
        // instead of a duplicate. Book id -1 lists the items of all books once each, here cheese
        // (8) then bread (5).
        int verbs = db.addBook("Verbs", 1);
        int food = db.addBook("Food", 2);
        int entry = db.addToBook(food, 5);
        assertEquals(entry, db.addToBook(food, 5));
        db.addToBook(verbs, 5);
        db.addToBook(verbs, 8);
        assertEquals(Collections.singletonList("bread"), titles(db.getBookItems(food)));
        assertEquals(Arrays.asList("cheese", "bread"), titles(db.getBookItems(-1)));
        // Removing by entry id takes item 5 out of Food only; the Verbs copy is a separate entry.
        db.removeBookEntry(entry);
        assertTrue(db.getBookItems(food).isEmpty());
    }

    @Test
    public void editsRemovalsAndOwnItems() {
        // The edited title becomes searchable, and resetItem brings back the sample title "door".
        db.updateItem(2, "Front door", "<p>edited</p>");
        assertEquals(2, db.findItem("front door", false, false).id);
        db.resetItem(2);
        assertEquals("door", db.getItem(2, false, false).title);

        // Removing a sample item hides it, so getItem returns null, and resetItem restores it as
        // "window".
        db.removeItem(3);
        assertNull(db.getItem(3, false, false));
        db.resetItem(3);
        assertEquals("window", db.getItem(3, false, false).title);

        // A blank title yields null. A user item is found case-insensitively and survives
        // reloadDictionary, so the total goes from 40 to 41 and back to 40 when it is removed.
        assertNull(db.addItem("  ", "x", 0, 0));
        Item own = db.addItem("sofa", "<p>seat</p>", 0, 1);
        assertEquals(own.id, db.findItem("Sofa", false, false).id);
        db.reloadDictionary();                              // the user's own items stay
        assertEquals(41, db.getAllItems().size());
        db.removeItem(own.id);
        assertEquals(40, db.getAllItems().size());
    }

    @Test
    public void wordOfTheDayStaysForTheDay() {
        // Two different device strings get the same item on the same day.
        assertEquals(db.getWordOfDay("device-a", context).id, db.getWordOfDay("device-b", context).id);
    }
}
