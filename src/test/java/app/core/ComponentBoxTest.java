/*
 * Robolectric tests that drive a set-up MainActivity. The first checks that dispatched note and
 * book events are written to DictionaryHelper, and that a page's onEvent routes download,
 * data-updated and removed-from-book events to its callbacks but skips an event from its own
 * navigation id. The second checks that action mode keeps the description panel open, and that
 * while paused only actions asked to run at once run, the others waiting for resume.
 */
package app.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.StartupReminderTest;
import com.bravolor.mainmodel.helper.DictionaryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.bookmark.Bookmark;
import app.bookmark.BookmarkEvent;
import app.note.Note;

/** The host stores what events carry; routing; the panel lock; actions held while paused. */
@RunWith(RobolectricTestRunner.class)
public class ComponentBoxTest {

    @Test
    public void eventsStoreTheUsersDataAndReachFragmentsOfOtherSources() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DictionaryHelper db = DictionaryHelper.getInstance(activity);
        activity.openItem(5);                               // opening an item logs one lookup
        // The lookup is not written at once, so the test waits for it before checking the history.
        StartupReminderTest.waitFor(() -> db.getLookupCount(5) > 0);
        assertEquals(1, db.getHistory().size());

        Item item = db.getItem(7, false, false);
        Note note = new Note(7, 0, "a");
        activity.dispatchEvent(new AnalyticsLogger.NoteAddedEvent(-1, note));
        // Adding the note through an event stores its text for item 7; the delete event removes it
        // again.
        assertEquals("a", db.getNote(7).text);
        activity.dispatchEvent(new AnalyticsLogger.NoteDeletedEvent(-1, note));
        assertNull(db.getNote(7));
        Bookmark entry = new Bookmark(db.addBook("Food", 0), "Food");
        activity.dispatchEvent(new AnalyticsLogger.AddedToBook(-1, new BookmarkEvent(item, entry)));
        // The book holds item 7 after AddedToBook, and is empty after RemovedFromBook.
        assertEquals(7, db.getBookItems(entry.id).get(0).id);
        activity.dispatchEvent(new AnalyticsLogger.RemovedFromBook(-1, entry.entryId, 7));
        assertTrue(db.getBookItems(entry.id).isEmpty());

        List<String> seen = new ArrayList<>();
        BaseFragment page = new BaseFragment() {
            @Override public int getNavigationId() { return 3; }
            @Override public void onItemDownloaded(Item i) { seen.add("download " + i.id); }
            @Override public void onSettingsChanged() { seen.add("settings"); }
            @Override public void onRemoveBookmarkMatch(int entryId, int itemId) { seen.add("removed " + entryId + "/" + itemId); }
        };
        page.onEvent(new AnalyticsLogger.DownloadEvent(3, item));   // its own event: not handed back
        page.onEvent(new AnalyticsLogger.DownloadEvent(2, item));
        // DataUpdated reaches the page as onSettingsChanged.
        page.onEvent(new AnalyticsLogger.DataUpdated());
        page.onEvent(new AnalyticsLogger.RemovedFromBook(-1, 4, 7));
        // Only the download from source 2 is recorded, showing the event from the page's own id 3
        // was dropped.
        assertEquals("[download 7, settings, removed 4/7]", seen.toString());
    }

    @Test
    public void selectionLocksThePanelAndActionsWaitForResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.openItem(3);
        StartupReminderTest.waitFor(activity::isDescriptionVisible);
        // With action mode on, closing the panel is refused and it stays visible.
        activity.setActionMode(true);
        activity.closeDescriptionPanel(null);
        assertTrue(activity.isDescriptionVisible());
        activity.setActionMode(false);
        activity.closeDescriptionPanel(null);
        assertFalse(activity.isDescriptionVisible());

        controller.pause();
        List<String> ran = new ArrayList<>();
        // While paused, the action passed false is held and the one passed true runs at once.
        activity.runAction(() -> ran.add("later"), false);
        activity.runAction(() -> ran.add("now"), true);
        // Running the main looper's pending tasks still leaves the held action waiting.
        shadowOf(getMainLooper()).idle();
        assertEquals("[now]", ran.toString());
        // Resuming runs the held action, after the one that ran at once.
        controller.resume();
        assertEquals("[now, later]", ran.toString());
    }
}
