/*
 * Robolectric tests of the dialogs MainActivity shows: the word of the day with its buttons and
 * show rule, the app promotion at start and on exit, the donate dialog with and without a test
 * purchase, the restart dialog, and the word generator dialog that sets the source the next-item
 * tool walks through. Each test starts a fresh activity, often dismisses the dialogs shown at
 * start, and then opens dialogs from the drawer, toolbar tools or the Search page. Results are
 * read from fragments found by tag, the visible texts of dialog windows, toasts, started intents,
 * preferences and the static state of the word generator.
 */
package app.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.DictionaryHelper;
import com.bravolor.mainmodel.helper.Prefs;
import com.bravolor.mainmodel.helper.SearchFilter;
import com.bravolor.mainmodel.helper.WordGenerator;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import app.core.MenuItems;
import app.core.ToolbarItem;
import app.util.DeviceId;
import testing.TestMode;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    MainActivity a;

    @Before
    public void setUp() {
        TestMode.setRunning(false);
        SearchFilter.Filters.clear();
        WordGenerator.reset();
        WordGenerator.setMode(WordGenerator.GenerationMode.AUTO);
        BillingClient.clearTestPurchases();
    }

    MainActivity start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    /** Lets the main looper and the background work (coroutines, tasks) run. */
    static void idle() {
        // Unlike the description test's helper, this runs only tasks already due without moving
        // the looper clock, then sleeps 40 ms so coroutines and tasks on other threads can post
        // their results; eight rounds in all.
        for (int i = 0; i < 8; i++) {
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(40); } catch (InterruptedException e) { }
        }
    }

    <T extends Fragment> T frag(String tag) {
        // An unchecked cast to the caller's type; null when no fragment has the tag, and a wrong
        // type fails with a ClassCastException where the result is assigned.
        return (T) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View root(DialogFragment f) {
        return f.getDialog().getWindow().getDecorView();
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // A hidden view drops its whole subtree; each visible TextView adds its text and a '|' in
        // depth-first order, so a visible layout with texts a, a hidden b and c gives "a|c|".
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    void dismissDialogs() {
        // Only the fragments at the top level of the activity's manager are checked, then idle()
        // lets the dismissals finish.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment) ((DialogFragment) f).dismiss();
        idle();
    }

    void drawer(int id) {
        NavigationView nav = a.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void wordOfTheDayAtStartAndItsButtons() {
        start();
        WordDayDialog d = frag("word_of_the_day");
        assertNotNull("shown at start", d);
        View r = root(d);
        assertNotNull(d.getWord());
        assertEquals(d.getWord().title, ((TextView) r.findViewById(R.id.title_text)).getText().toString());

        r.findViewById(R.id.bookmark_button).performClick();
        // The bookmark button toggles the word's status between 1 and 0.
        assertEquals(1, d.getWord().status);
        r.findViewById(R.id.bookmark_button).performClick();
        assertEquals(0, d.getWord().status);

        r.findViewById(R.id.add_to_list_button).performClick();
        idle();
        // The add-to-list dialog is a child of the word dialog, so it is found in the dialog's
        // child fragment manager.
        assertNotNull(d.getChildFragmentManager().findFragmentByTag("bookmark_manager"));

        r.findViewById(R.id.details_button).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The details button shares a text that starts with the title and a newline.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(d.getWord().title + "\n"));

        // display options: "never" is saved and closes the dialog; the next start shows none
        r.findViewById(R.id.status_button).performClick();
        idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(3), 3, 3);
        idle();
        // wd_status is read with the default 1, the setting the show-rule test labels once.
        assertEquals(3, Prefs.getInt(a, "wd_status", 1));
        assertNull(frag("word_of_the_day"));
        start();
        assertNull(frag("word_of_the_day"));
        // a word stored on an earlier day gives way to today's word
        String device = new DeviceId().get();
        Prefs.putInt(a, "wd_" + device + "_day", 0);
        // The stored id d.getWord().id % 40 + 1 differs from today's word for any id from 1 to 40,
        // so 40 becomes 1 and 7 becomes 8; stored with day 0, it must give way, and the drawer
        // shows today's word again.
        Prefs.putInt(a, "wd_" + device + "_id", d.getWord().id % 40 + 1);
        drawer(R.id.im_word_of_the_day);
        assertEquals(d.getWord().id, ((WordDayDialog) frag("word_of_the_day")).getWord().id);
    }

    @Test
    public void wordOfTheDayShowRule() {
        start();
        // The show counter is kept per device id; the showing at start has set it to 1.
        String counter = "wd_show_count_" + new DeviceId().get();
        assertEquals("one showing at start", 1, Prefs.getInt(a, counter, 0));
        assertFalse("once (default)", WordDayDialog.FACTORY.shouldShow(a));
        // wd_status codes as the messages label them: 0 always, the default 1 once, 2 six times
        // (count 5 still shows, count 6 does not), 3 never.
        Prefs.putInt(a, "wd_status", 2);
        Prefs.putInt(a, counter, 5);
        assertTrue(WordDayDialog.FACTORY.shouldShow(a));
        Prefs.putInt(a, counter, 6);
        assertFalse("six times", WordDayDialog.FACTORY.shouldShow(a));
        Prefs.putInt(a, "wd_status", 0);
        assertTrue("always", WordDayDialog.FACTORY.shouldShow(a));
        Prefs.putInt(a, "wd_status", 3);
        assertFalse("never", WordDayDialog.FACTORY.shouldShow(a));
    }

    @Test
    public void promotionAtStartAndOnExit() {
        start();
        PromoteDialog p = frag("app_promote_dialog");
        assertNotNull("start promotion", p);
        RecyclerView list = root(p).findViewById(R.id.recycler_view);
        assertEquals("the featured apps", 2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, root(p).findViewById(R.id.exit_container).getVisibility());
        // A tap on a featured app starts an ACTION_VIEW intent whose data ends with that app's
        // package id.
        list.getChildAt(0).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.example.phrasebook"));
        dismissDialogs();

        // Back does not finish the activity but shows the exit promotion; only its exit button
        // finishes.
        a.onBackPressed();
        idle();
        p = frag("app_promote_dialog");
        assertNotNull("exit promotion", p);
        assertFalse(a.isFinishing());
        // texts() gives the visible texts each followed by '|', so the check matches whole titles
        // and also proves a third app is not visible.
        String shown = texts(root(p));
        assertTrue(shown, shown.contains("Sample Phrasebook|") && shown.contains("Sample Grammar|")
                && !shown.contains("Sample Flashcards"));
        root(p).findViewById(R.id.exit_button).performClick();
        assertTrue(a.isFinishing());

        // the exit entry allows two showings per device (its show count is kept under its uid)
        Prefs.putInt(a, "app_promote_exit1_" + new DeviceId().get(), 2);
        // The second argument picks the entry: with the exit count at 2, entry 0 is refused while
        // entry 1 still shows.
        assertFalse(PromoteDialog.FACTORY.shouldShow(a, 0));
        assertTrue(PromoteDialog.FACTORY.shouldShow(a, 1));
    }

    @Test
    public void donateDialogFromDrawerIsUnpaid() throws Exception {
        start();
        dismissDialogs();
        drawer(R.id.dm_donate);
        DonateDialogFragment d = frag("donate_manager");
        assertNotNull(d);
        // With no billing service the dialog still opens, shows a toast, leaves the price empty
        // and hides the owned marks.
        assertEquals("Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
        View r = root(d);
        assertEquals("", ((TextView) r.findViewById(R.id.tvRemoveAdsPrice)).getText().toString());
        assertFalse(r.findViewById(R.id.ivRemoveAdsPurchased).isShown());
        assertFalse(r.findViewById(R.id.tvTagLine).isShown());

        // billing periods as the price lines show them
        Method period = DonateDialogFragment.class.getDeclaredMethod("formatBillingPeriod", String.class);
        period.setAccessible(true);
        assertEquals("1 day", period.invoke(d, "P1D"));
        assertEquals("3 days", period.invoke(d, "P3D"));
        assertEquals("1 month", period.invoke(d, "P1M"));
        assertEquals("6 months", period.invoke(d, "P6M"));
        assertEquals("year", period.invoke(d, "P1Y"));
        d.dismiss();
        idle();

        // a purchase the test adds is shown as owned
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP,
                new Purchase(Collections.singletonList("remove_ads"), "token", Purchase.PurchaseState.PURCHASED));
        drawer(R.id.dm_donate);
        idle();
        r = root(frag("donate_manager"));
        assertTrue(r.findViewById(R.id.ivRemoveAdsPurchased).isShown());
        assertTrue(r.findViewById(R.id.tvTagLine).isShown());
        BillingClient.clearTestPurchases();
    }

    @Test
    public void restartDialogRelaunchesMainActivity() {
        start();
        dismissDialogs();
        drawer(R.id.dm_donate);
        DonateDialogFragment d = frag("donate_manager");
        // showRestartDialog is a Kotlin top-level function, called from Java through its file
        // class, with the donate dialog as host.
        RestartDialogCoroutineKt.showRestartDialog(d);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each is set while allowing other flags on the
        // intent.
        assertEquals("a new task replaces the old one", flags, next.getFlags() & flags);
    }

    /** Opens the word from the Search page and returns the description's toolbar row of the given id. */
    void open(String word) {
        // The fragment tagged f1 holds the query field and result list; the query is typed, idle()
        // lets the results settle, and the first result is clicked.
        Fragment search = frag("f1");
        ((TextView) search.getView().findViewById(R.id.page_query)).setText(word);
        idle();
        ListView results = search.getView().findViewById(R.id.page_list);
        results.performItemClick(results.getChildAt(0), 0, 0);
        idle();
    }

    View tool(int toolId) {
        RecyclerView toolbar = a.findViewById(app.res.IdRes.toolbar_recycler);
        List items = MenuItems.getItems(a);
        for (int i = 0; i < items.size(); i++) {
            if (((ToolbarItem) items.get(i)).id != toolId) continue;
            // A fresh holder of view type 0 is bound to the tool's position, so the view returned
            // is not the one on screen but carries whatever the adapter sets when binding; this
            // assumes the adapter's positions follow the order of MenuItems.getItems.
            RecyclerView.ViewHolder h = toolbar.getAdapter().createViewHolder(toolbar, 0);
            toolbar.getAdapter().bindViewHolder(h, i);
            return h.itemView;
        }
        throw new AssertionError("no tool " + toolId);
    }

    @Test
    public void wordGeneratorSetsTheSourceOfNext() {
        start();
        dismissDialogs();
        DictionaryHelper db = DictionaryHelper.getInstance(a, null);
        db.toggleBookmark(9, false); // tree
        db.toggleBookmark(6, false); // water
        open("house");
        tool(8).performLongClick();
        idle();
        WordGeneratorDialog g = frag("word_generator_manager");
        View r = root(g);
        assertTrue("AUTO mode from the Search page: all words", ((CheckBox) r.findViewById(R.id.check_all)).isChecked());

        // nothing selected: a message, the dialog stays
        r.findViewById(R.id.row_all).performClick();
        r.findViewById(R.id.button_save).performClick();
        idle();
        assertEquals(a.getString(R.string.no_selection), ShadowToast.getTextOfLatestToast());
        assertNotNull(frag("word_generator_manager"));

        r.findViewById(R.id.row_favorite).performClick();
        r.findViewById(R.id.button_save).performClick();
        idle();
        assertNull(frag("word_generator_manager"));
        // Saving a source switches the generator to MANUAL with that single filter.
        assertEquals(WordGenerator.GenerationMode.MANUAL, WordGenerator.mode);
        assertEquals(Collections.singletonList(new WordGenerator.FilterItem(WordGenerator.FilterSource.FAVORITE)),
                WordGenerator.filters);

        tool(8).performClick(); // the first tap shows the tooltip
        idle();
        tool(8).performClick();
        idle();
        // The next tool now moves only among the favorites, the two bookmarked words in either
        // order, and then reports there is no next item.
        String first = texts(a.findViewById(R.id.description));
        tool(8).performClick();
        idle();
        String second = texts(a.findViewById(R.id.description));
        assertTrue(first + second, first.startsWith("tree|") && second.startsWith("water|")
                || first.startsWith("water|") && second.startsWith("tree|"));
        tool(8).performClick();
        idle();
        assertEquals("the last favorite has no next", a.getString(app.res.ResourceIds.no_next_item), ShadowToast.getTextOfLatestToast());

        // the dialog reopens with the saved source
        tool(8).performLongClick();
        idle();
        r = root(frag("word_generator_manager"));
        assertTrue(((CheckBox) r.findViewById(R.id.check_favorite)).isChecked());
        assertFalse(((CheckBox) r.findViewById(R.id.check_all)).isChecked());
    }

    @Test
    public void wordGeneratorFromACategoryItemKeepsItsCategory() {
        start();
        dismissDialogs();
        open("water");
        a.findViewById(R.id.category_button).performClick();
        idle();
        ListView food = frag("f1").getView().findViewById(R.id.page_list);
        food.performItemClick(food.getChildAt(0), 0, 0); // water, opened from the category Food
        idle();
        tool(8).performLongClick();
        idle();
        View r = root(frag("word_generator_manager"));
        assertTrue(((CheckBox) r.findViewById(R.id.check_category)).isChecked());
        assertEquals("Food", ((TextView) r.findViewById(R.id.text_category)).getText().toString());
        r.findViewById(R.id.button_save).performClick();
        idle();
        // The category filter is saved as a ListFilter whose items are the single value 2.
        assertEquals(Collections.singletonList(2),
                ((WordGenerator.ListFilter) WordGenerator.filters.get(0)).items);
    }
}
