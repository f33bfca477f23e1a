/*
 * UI tests for MainActivity's tabbed list pages: Study sheet, History, Favorites, Notes, Books and
 * the plain pages. start builds and resumes the activity. open selects a tab by its visible title
 * and fetches the page fragment by the pager's "f"+position tag. rows, count and tap read and
 * click the page's ListView. Nearly every step ends in idle, which advances the main looper clock
 * three times by 100 ms so posted and delayed UI work settles before an assertion.
 */
package common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.Prefs;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.bookmark.BookmarkDialog;
import app.core.AnalyticsLogger;
import app.note.Note;

@RunWith(RobolectricTestRunner.class)
public class ListPageTest {

    /**
     * The controller is kept so a test can drive the lifecycle later, as with pause and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // idleFor moves the Robolectric clock forward, so runnables delayed by up to 300 ms in
        // total also run.
        for (int i = 0; i < 3; i++) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the tab with this title and returns the page it shows. */
    private <T extends Fragment> T open(String title) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The last tab whose text matches wins. If none matches, position stays -1 and selecting
        // the tab fails.
        int position = -1;
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (title.contentEquals(tabs.getTabAt(i).getText())) position = i;
        tabs.getTabAt(position).select();
        idle();
        // Relies on the pager tagging each page "f" plus its position. The cast is unchecked, so a
        // wrong T fails only where the result is used.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /**
     * Joins the adapter items' toString values between bars. Three rows give "|house|door|window|"
     * and an empty list gives "|". Public so SearchFragmentTest can reuse it.
     */
    public static String rows(ListPage page) {
        ListView list = page.requireView().findViewById(R.id.page_list);
        StringBuilder s = new StringBuilder("|");
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(list.getAdapter().getItem(i)).append('|');
        return s.toString();
    }

    private static int count(ListPage page) {
        return ((ListView) page.requireView().findViewById(R.id.page_list)).getAdapter().getCount();
    }

    /**
     * performItemClick with a null view, using the position as the id too, reaches the list's item
     * click listener.
     */
    private static void tap(ListPage page, int position) {
        ListView list = page.requireView().findViewById(R.id.page_list);
        list.performItemClick(null, position, position);
        idle();
    }

    private Fragment description() {
        return activity.getSupportFragmentManager().findFragmentByTag("desc_fragment_key");
    }

    @Test
    public void openedItemAddedFavoriteAndNoteShowOnTheirPages() {
        start();
        ListPage study = open("Study sheet");
        // The Study sheet lists all 40 sample items, starting in sample order.
        assertEquals(40, count(study));
        assertTrue(rows(study).startsWith("|house|door|window|"));
        // Tapping the third row opens window's description and records a lookup, which History
        // then lists.
        tap(study, 2);
        assertNotNull(description());
        assertEquals("|window|", rows(open("History")));
        ListPage favorites = open("Favorites");
        assertEquals("|", rows(favorites));
        // addBookmark updates the Favorites page already created, without reopening the tab.
        activity.addBookmark(5, -1);
        assertEquals("|bread|", rows(favorites));
        ListPage notes = open("Notes");
        assertEquals(View.VISIBLE, notes.requireView().findViewById(R.id.page_empty).getVisibility());
        open("Study sheet"); // the note arrives while the Notes list is off screen
        // Reopening Notes must return the same fragment instance, now listing water with the note
        // text as its row subtitle and the empty view hidden.
        activity.dispatchEvent(new AnalyticsLogger.NoteAddedEvent(-1, new Note(6, 0, "drink it")));
        assertEquals(notes, open("Notes"));
        assertEquals("|water|", rows(notes));
        assertEquals(View.GONE, notes.requireView().findViewById(R.id.page_empty).getVisibility());
        assertEquals("drink it", ((ListPage.Row) ((ListView) notes.requireView().findViewById(R.id.page_list))
                .getAdapter().getItem(0)).subtitle.toString());
    }

    /** The debug menu's additions are flagged; MainActivity's onResume dispatches the updates. */
    @Test
    public void debugMenuAdditionsShowAfterResume() {
        start();
        ListPage favorites = open("Favorites");
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        // Opens the debug menu twice and picks its first and then its second list entry. Favorites
        // stay empty until pause and resume, after which Favorites and History each hold 200 rows.
        for (int which = 0; which < 2; which++) {
            activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.im_debug));
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
            idle();
        }
        assertEquals(0, count(favorites));
        controller.pause().resume();
        idle();
        assertEquals(200, count(favorites));
        assertEquals(200, count(open("History")));
    }

    @Test
    public void booksThenBookItemsAndBackReturnsToBooks() {
        start();
        ListPage books = open("Books");
        assertEquals("|", rows(books));
        // In ADD_ITEM mode the dialog puts items 1 and 2 into a new book named from the book_name
        // field when the positive button is clicked.
        BookmarkDialog dialog = BookmarkDialog.newInstance(new int[]{1, 2}, BookmarkDialog.Mode.ADD_ITEM);
        dialog.show(activity.getSupportFragmentManager(), "book");
        idle();
        Dialog d = dialog.getDialog();
        ((EditText) d.findViewById(R.id.book_name)).setText("Travel");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("|Travel|", rows(books));
        // Tapping a book switches the same page to its items (door, house) without opening a
        // description. Back returns to the book list instead of finishing the activity. A tap on
        // an item row inside the book then opens its description.
        tap(books, 0);
        assertEquals("|door|house|", rows(books));
        assertNull(description());
        activity.onBackPressed();
        idle();
        assertEquals("|Travel|", rows(books));
        assertFalse(activity.isFinishing());
        tap(books, 0);
        tap(books, 1);
        assertNotNull(description());
    }

    @Test
    public void enabledPlainPagesShowTheirTitles() {
        // Pages 7, 10 and 11 are enabled before start so their tabs exist. Each plain page's root
        // view is a TextView showing its own title.
        for (int id : new int[]{7, 10, 11})
            Prefs.setPageEnabled(RuntimeEnvironment.getApplication(), id, true);
        start();
        for (String title : new String[]{"Quiz", "Training", "Practice"}) {
            Fragment page = open(title);
            assertEquals(title, ((TextView) page.requireView()).getText().toString());
        }
    }
}
