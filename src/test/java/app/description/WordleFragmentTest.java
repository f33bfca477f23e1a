/*
 * Drives the word game page of MainActivity: it selects the Word game tab, waits until the words
 * have loaded, closes the help dialog and types guesses through the on-screen keys, checking
 * refusals, result colours on the board and on the keyboard, the end-of-game dialog with its
 * countdown and share text, and a tap on a letter that opens the description panel. A second
 * activity then shows the stored statistics and the rewarded-ad offer, and switching the word
 * length shows how the countdown header follows each game's state. The helpers all work on the
 * page field, which openGamePage() sets.
 */
package app.description;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordleFragmentTest {

    /**
     * The labels key() matches for the enter and delete keys; type() sends each one as a single
     * character.
     */
    private static final String ENTER = "\u21B5", DELETE = "\u232B";
    /**
     * The game page's root view, set by openGamePage() and read by every other helper, so
     * openGamePage() must run first and again for each new activity.
     */
    private View page;

    @Test
    public void playsAGameOnTheWordGamePage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openGamePage(controller.get());
        assertEquals("How to play", text(R.id.dialog_title));
        click(R.id.dialog_close);
        // Every key row lies inside the window.
        View enter = key(page.findViewById(R.id.keyboard_container), ENTER);
        int[] at = new int[2];
        enter.getLocationInWindow(at);
        // The enter key's bottom edge, its y position in the window plus its height, must not pass
        // the root view's height.
        assertTrue(at[1] + enter.getHeight() <= enter.getRootView().getHeight());

        // Four letters and enter are refused as too short; HOUSQ is refused as unknown; deleting
        // the Q and typing E gives HOUSE, which is accepted.
        type("HOUS" + ENTER);
        assertEquals("Not enough letters", ShadowToast.getTextOfLatestToast());
        type("Q" + ENTER);
        assertEquals("Not in the word list", ShadowToast.getTextOfLatestToast());
        type(DELETE + "E" + ENTER);
        // The guess fills row 0 with result colours, and each key takes its letter's colour.
        ViewGroup row = (ViewGroup) ((ViewGroup) page.findViewById(R.id.board_container)).getChildAt(0);
        List<Integer> results = Arrays.asList(color(R.color.wordle_correct), color(R.color.wordle_present),
                color(R.color.wordle_absent));
        for (int i = 0; i < 5; i++) {
            TextView cell = (TextView) row.getChildAt(i);
            assertEquals("HOUSE".substring(i, i + 1), cell.getText().toString());
            assertTrue(results.contains(background(cell)));
            assertEquals(background(cell), background(key(page.findViewById(R.id.keyboard_container), cell.getText().toString())));
        }

        // Six guesses at most: the game ends with a win or a loss and its dialog counts down to the next game.
        for (String word : new String[]{"BREAD", "WATER", "APPLE", "RIVER", "STONE"}) {
            // Typing stops once the countdown button exists, which marks the game as over; with
            // HOUSE this makes at most six guesses.
            if (page.findViewById(R.id.button_countdown) == null) type(word + ENTER);
        }
        assertEquals("Next game in " + text(R.id.countdown_text), text(R.id.button_countdown));
        assertTrue(!text(R.id.countdown_text).equals("00:00:00"));
        click(R.id.button_share);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared result holds the guess count out of 6 followed by a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/6\n"));
        // Tapping a letter of a played row opens the description panel.
        row.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("desc_fragment_key"));
        // The activity is torn down, so the next one must read the finished game back instead of
        // finding it in memory.
        controller.pause().stop().destroy();

        // Started again, the page shows the finished game's statistics with the offer of a rewarded ad.
        openGamePage(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("Statistics", text(R.id.dialog_title));
        assertEquals("1", text(R.id.text_total_games));
        click(R.id.button_watch_ad);
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the hint dialog asks for the ad; the toast reports that it is not ready, and
        // the button stays visible for another try.
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("The ad is not ready yet. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.button_watch_ad).getVisibility());

        // The header counts down to the next game for the finished game, and shows 00:00:00 for an open one.
        String left = text(R.id.countdown_text);
        assertTrue(left.matches("\\d\\d:\\d\\d:\\d\\d") && !left.equals("00:00:00"));
        click(R.id.dialog_close);
        chooseLength(6);
        assertEquals("00:00:00", text(R.id.countdown_text));
        chooseLength(5);
        assertTrue(!text(R.id.countdown_text).equals("00:00:00"));
    }

    /** Saves this word length in the settings dialog (its menu lists 4 to 7 letters). */
    private void chooseLength(int letters) throws InterruptedException {
        // The popup's position is letters − 4, so 6 letters picks position 2.
        click(R.id.settings_button);
        click(R.id.button_difficulty_level);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, letters - 4, 0);
        click(R.id.button_save);
        // Waits up to 500 rounds of 10 ms for the title to start with the new length, since the
        // game loads its words off the main thread.
        for (int i = 0; i < 500 && !text(R.id.title_text).startsWith(letters + " letters"); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private void openGamePage(MainActivity activity) throws InterruptedException {
        // The looper is idled before and after the tab is selected, so the tabs exist and the page
        // fragment is created before the lookup.
        shadowOf(getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by their visible text, so the page is found at any position.
            if ("Word game".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        shadowOf(getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WordleFragment) page = f.getView();
        }
        // The words load off the main thread; the keys turn opaque when the game is ready.
        ViewGroup keyboard = page.findViewById(R.id.keyboard_container);
        // The || applies to the whole && pair: either a keyboard whose Q key is fully opaque or
        // the finished-game countdown button ends the wait, which lets the second activity, whose
        // game is already over, get through.
        for (int i = 0; i < 500 && !(keyboard.getChildCount() > 0 && key(keyboard, "Q").getAlpha() == 1f
                || page.findViewById(R.id.button_countdown) != null); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private void type(String keys) {
        // split("") yields one string per character, each used as a key label; an unknown label
        // makes key() return null and performClick throw.
        for (String k : keys.split("")) key(page.findViewById(R.id.keyboard_container), k).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int color(int res) {
        return page.getContext().getColor(res);
    }

    private static int background(View v) {
        // Only ColorDrawable backgrounds can be read; cells and keys are expected to use plain
        // colours.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static View key(View v, String label) {
        // Depth-first over the view tree: the first TextView in child order whose text equals the
        // label, or null.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = key(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }
}
