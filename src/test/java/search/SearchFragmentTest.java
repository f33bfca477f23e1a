/*
 * Checks that the category button on an item's description opens the Search page filtered to that
 * category, even when the Search page has not been created yet. Filters is reached statically, so
 * it is cleared before each test to drop filters left by earlier ones. start launches MainActivity
 * with the given intent and idles. search returns the first SearchFragment among the current
 * fragments, or null.
 */
package search;

import static android.os.Looper.getMainLooper;
import static common.ListPageTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.StartupReminderTest;
import com.bravolor.mainmodel.helper.Prefs;
import com.bravolor.mainmodel.helper.SearchFilter.Filters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.core.Item;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private MainActivity activity;

    @Before
    public void clearFilters() {
        Filters.clear();
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // Advances the main looper clock three times by 100 ms so delayed UI work also runs.
        for (int i = 0; i < 3; i++) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private SearchFragment search() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof SearchFragment) return (SearchFragment) f;
        return null;
    }

    /** The category button of an item opened while the Search page was never created yet. */
    @Test
    public void categoryButtonFiltersSearchPageUntilHeaderTapped() throws InterruptedException {
        // Start page 14 plus an intent for item 5 show the description first, with no
        // SearchFragment created yet.
        Prefs.setDefaultStartPage(RuntimeEnvironment.getApplication(), 14);
        start(new Intent().putExtra(Item.EXTRA_ITEM_ID, 5));
        // Polls through StartupReminderTest.waitFor until the description is visible, since it
        // appears asynchronously.
        StartupReminderTest.waitFor(activity::isDescriptionVisible);
        assertNull(search());
        Fragment description = activity.getSupportFragmentManager().findFragmentByTag("desc_fragment_key");
        // The click must create the Search page and make it the pager's current page, matching its
        // "f"+position tag.
        description.requireView().findViewById(R.id.category_button).performClick();
        idle();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        SearchFragment page = search();
        assertEquals(page.getTag(), "f" + pager.getCurrentItem());
        TextView header = page.requireView().findViewById(R.id.page_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The header names the Food filter, and the rows list that category's eight items. Tapping
        // the header hides it and brings back all 40 items.
        assertEquals("Category: Food (tap to show all)", header.getText().toString());
        assertEquals("|apple|bread|cheese|water|agua|manzana|pan|queso|", rows(page));
        header.performClick();
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(40, ((ListView) page.requireView().findViewById(R.id.page_list)).getAdapter().getCount());
    }
}
