/*
 * Robolectric tests that start MainActivity with an item id in the intent, wait for the
 * description panel fragment to appear, and then use it as a user would: tapping toolbar rows,
 * choosing overflow popup entries, filling and confirming dialogs, selecting words in the
 * description text and following links. The helpers share the activity field set by start(), and
 * the helpers that act on the UI end with idle(), so posted work and worker-thread results reach
 * the views before the next assertion. Results are read back from the fragment's fields, the
 * clipboard, the share chooser, the speech engine shadow, toasts and stored preferences.
 */
package app.description;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.DictionaryHelper;
import com.bravolor.mainmodel.helper.Prefs;
import com.bravolor.mainmodel.helper.WordGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import app.core.Item;
import app.core.ToolbarItem;
import app.tts.MyTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class DescriptionFragmentTest {

    /**
     * A base64 PNG data URI that the edit test places in an img tag, so the rendered description
     * should carry it as an ImageSpan with a bitmap drawable.
     */
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR4"
            + "nGP4z8AARAwoFABE0AX7pM/egAAAAABJRU5ErkJggg==";

    /**
     * Set by start() and read by every other instance helper; each test builds its own activity,
     * and each open() call replaces it.
     */
    private MainActivity activity;

    /**
     * The speech engine, the word generator and the AsyncTask executor keep static state, so all
     * of them are put back before each test: the speech shadow and the app's speech singleton are
     * cleared, and the generator returns to AUTO mode.
     */
    @Before
    public void reset() {
        ShadowTextToSpeech.reset();
        MyTextToSpeech.Companion.get().shutdown();
        WordGenerator.reset();
        WordGenerator.setMode(WordGenerator.GenerationMode.AUTO);
        // With Runnable::run as the executor, an AsyncTask's work runs synchronously on the thread
        // that executes it, so tests need not wait for a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Eight rounds of a 30 ms sleep, which gives worker threads time to post their results,
     * followed by moving the paused main looper clock forward 200 ms, which also runs delayed
     * posts; one call covers 1.6 s of looper time.
     */
    private static void idle() {
        for (int i = 0; i < 8; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Lets the main looper run until the condition holds (a worker thread reports back). */
    private static void until(java.util.function.BooleanSupplier condition) {
        // Gives up without failing after 50 idle() rounds, about 80 s of looper time, so a
        // condition that never holds shows up as a null or a failed assertion after the call.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) idle();
    }

    private MainActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before idle() lets deferred fragment work settle.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private DescriptionFragment open(int itemId) {
        start(new Intent(Intent.ACTION_MAIN).putExtra(Item.EXTRA_ITEM_ID, itemId));
        // The fragment appears only after the deferred work runs, so open() waits until the tag
        // lookup finds it; it returns null if it never does.
        until(() -> current() != null);
        return current();
    }

    private DescriptionFragment current() {
        // Looked up by tag on every call rather than cached, because closing the panel removes the
        // fragment (this then returns null) and later steps must see the instance attached now.
        return (DescriptionFragment) activity.getSupportFragmentManager().findFragmentByTag("desc_fragment_key");
    }

    private View row(int id) {
        DescriptionFragment f = current();
        RecyclerView list = f.recyclerView;
        // A RecyclerView binds holders only during layout, so the list is measured and laid out
        // 4000 px wide to bind as many toolbar rows as it can; an unbound row, or an id not in
        // items (indexOf gives -1), yields a null holder and the test fails with an exception
        // here.
        list.measure(0, 0);
        list.layout(0, 0, 4000, 200);
        return list.findViewHolderForAdapterPosition(f.items.indexOf(new ToolbarItem(id))).itemView;
    }

    private void tap(int id) {
        row(id).performClick();
        idle();
    }

    private void popup(int id) {
        // The menu button is clicked before popupMenu is read, and the entry is chosen by its menu
        // item id rather than its position in the popup.
        current().menuButton.performClick();
        current().popupMenu.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private Dialog dialog(String tag) {
        // A tag with no fragment makes this throw rather than return null.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void save(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String clip() {
        ClipboardManager m = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when nothing has been copied yet, which the tooltip test relies on to show that the
        // first tap copies nothing.
        return m.hasPrimaryClip() ? m.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    private String shared() {
        // getNextStartedActivity also takes the intent off the shadow's queue, so each share is
        // read once; the real share intent travels inside the chooser as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static PopupWindow latestPopup() {
        // The last popup window the application shadow recorded, such as a tooltip or the search
        // suggestion list.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void select(String word, int action) {
        TextView t = current().descriptionText;
        // Selects the first occurrence of the word in the rendered text, then starts the action
        // mode with the text view's own selection callback and runs the menu entry by id.
        int s = t.getText().toString().indexOf(word);
        Selection.setSelection((Spannable) t.getText(), s, s + word.length());
        ActionMode mode = t.startActionMode(t.getCustomSelectionActionModeCallback());
        mode.getMenu().performIdentifierAction(action, 0);
        idle();
    }

    private static void voices(String... languages) {
        // Each tag becomes an available language of the shadow engine; tests add a voice only when
        // they need it, so without one the app reports the language as unsupported.
        for (String l : languages) ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag(l));
    }

    /** Tells the speech engine it has started; the text it spoke last. */
    private static String spoken() {
        // The init callback is fired only for a live engine that has spoken nothing yet,
        // simulating the engine's start-up so queued speech goes out; a repeat call does not fire
        // it again, and the result stays null when nothing was spoken.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (!shadowOf(tts).isShutdown() && shadowOf(tts).getLastSpokenText() == null)
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return shadowOf(tts).getLastSpokenText();
    }

    private search.SearchFragment search() {
        // A linear scan of the attached fragments; null when the Search page fragment has not been
        // created.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof search.SearchFragment) return (search.SearchFragment) f;
        return null;
    }

    private boolean onSearchPage() {
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        // The page id comes from the adapter at the pager's current position; id 1 is the one this
        // test treats as the Search page.
        return ((adapters.PagesAdapter) pager.getAdapter()).getPageId(pager.getCurrentItem()) == 1;
    }

    @Test
    public void openShowsItemLinksCategoryAndBackCloses() {
        // Set before open() so it is in place when the activity is built.
        Prefs.setDefaultStartPage(RuntimeEnvironment.getApplication(), 3);
        DescriptionFragment f = open(3);
        View v = f.requireView();
        assertTrue(activity.isDescriptionVisible());
        assertEquals("window", text(v, R.id.title_text));
        assertTrue(text(v, R.id.description_text).contains("Abertura en la pared"));
        assertEquals("Home", text(v, R.id.category_text));
        assertNotNull(((ImageView) v.findViewById(R.id.ads_icon)).getDrawable());
        assertEquals(View.VISIBLE, v.findViewById(R.id.category_button).getVisibility());

        // a link to another item opens it
        Spanned s = (Spanned) f.descriptionText.getText();
        // The second clickable span is expected to cover the word door; its onClick gets the text
        // view, as a real tap would.
        ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals("door", s.subSequence(s.getSpanStart(links[1]), s.getSpanEnd(links[1])).toString());
        links[1].onClick(f.descriptionText);
        idle();
        assertEquals("door", current().item.title);

        // the house-ad block shows after the policy dialog, a tap shows the next app
        v = current().requireView();
        v.findViewById(R.id.ads_info).performClick();
        // The latest dialog is the ads policy dialog; accepting it is what lets the house-ad block
        // appear.
        save(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, v.findViewById(R.id.app_ads_layout).getVisibility());
        String app = text(v, R.id.ads_title);
        assertTrue(app.startsWith("Sample"));
        v.findViewById(R.id.app_ads_layout).performClick();
        assertNotEquals(app, text(v, R.id.ads_title));

        // the category button closes the panel and shows the category on the Search page
        v.findViewById(R.id.category_button).performClick();
        idle();
        assertFalse(activity.isDescriptionVisible());
        assertTrue(onSearchPage());
        View page = search().requireView();
        assertTrue(text(page, R.id.page_header).contains("Home"));

        // an item of the page list opens; back closes the panel
        ListView list = page.findViewById(R.id.page_list);
        // Position 0 of the category list must open an item of category id 1, the category the
        // page header named.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(1, current().item.category.id);
        assertTrue(activity.isDescriptionVisible());
        // Back closes the panel and removes its fragment, so current() then returns null.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isDescriptionVisible());
        assertNull(current());
    }

    @Test
    public void toolbarDialogsDownloadAndTextSize() {
        DescriptionFragment f = open(3);
        // Tool 1 toggles a download: the file named by the item id under downloads/ exists while
        // downloadStatus is 1 and is gone once it is back to 0; until() waits because the result
        // comes from a worker thread.
        File file = new File(activity.getFilesDir(), "downloads/3.html");
        tap(1);
        until(() -> current().item.downloadStatus == 1);
        assertTrue(file.exists());
        tap(1);
        until(() -> current().item.downloadStatus == 0);
        assertFalse(file.exists());

        tap(2);
        Dialog books = dialog("bookmark_dialog");
        ((EditText) books.findViewById(R.id.book_name)).setText("Trip");
        save(books);
        // The related bar label shows the saved list name with (1) after it.
        assertEquals("Trip (1)", current().relatedBar.getLabel(activity).toString());

        tap(3);
        Dialog note = dialog("note_manager");
        ((EditText) note.findViewById(R.id.note_text)).setText("my note");
        save(note);
        assertEquals("my note", text(f.requireView(), R.id.note_first_text));
        // The note is stored as well as shown: the database returns a note for item 3.
        assertNotNull(DictionaryHelper.getInstance(activity).getNote(3));

        tap(4);
        // The shared text is the title, a newline, the category, a blank line and then the
        // description.
        assertTrue(shared().startsWith("window\nHome\n\nsustantivo"));

        // Tool 12 grows and tool 13 shrinks the text by one unit per tap: one step up and two down
        // leave size − 1, checked against the stored preference, so the change must be saved and
        // not only applied to the view.
        float size = f.descriptionText.getTextSize();
        tap(12);
        assertEquals(size + 1, f.descriptionText.getTextSize(), 0.01);
        tap(13);
        tap(13);
        assertEquals(size - 1, Prefs.getTextSize(activity), 0.01);

        tap(14);
        assertNotEquals(activity.getString(R.string.history_empty),
                text(dialog("history_manager").getWindow().getDecorView(), R.id.history_text));

        // the overflow popup lists every entry but the manager, which it opens under its own id
        current().menuButton.performClick();
        assertNull(f.popupMenu.getMenu().findItem(15));
        assertNotNull(f.popupMenu.getMenu().findItem(16));
        popup(R.id.toolbar_manager);
        Dialog manager = dialog("description_toolbar_manager");
        ((android.widget.CheckBox) manager.findViewById(R.id.toolbar_check)).setChecked(false);
        save(manager);
        assertEquals(14, current().items.size());
        assertFalse(current().items.contains(new ToolbarItem(1)));

        // the edit dialog changes the description: title highlighted, inline image shown
        tap(10);
        Dialog edit = dialog("show_edit_manager");
        ((EditText) edit.findViewById(R.id.edit_description)).setText(
                "<p>A window pane <img src=\"" + PNG + "\"> here.</p>");
        save(edit);
        Spanned s = (Spanned) current().descriptionText.getText();
        assertTrue(s.toString().startsWith("A window pane"));
        // The first colour span is expected to mark window, the item's title, inside the new text.
        ForegroundColorSpan[] marks = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        assertEquals("window", s.subSequence(s.getSpanStart(marks[0]), s.getSpanEnd(marks[0])).toString());
        // The img tag's data URI must become a BitmapDrawable, and the test expects bounds 2 wide
        // and 3 high.
        ImageSpan image = s.getSpans(0, s.length(), ImageSpan.class)[0];
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertEquals(2, image.getDrawable().getBounds().width());
        assertEquals(3, image.getDrawable().getBounds().height());
    }

    @Test
    public void tooltipThenCopyInTheChosenFormat() {
        DescriptionFragment f = open(3);
        // The first tap on tool 16 only shows the long-press tooltip and leaves the clipboard
        // empty; later taps copy.
        tap(16);
        assertEquals(activity.getString(R.string.tooltip_long_press),
                ((TextView) latestPopup().getContentView()).getText().toString());
        assertNull(clip());
        tap(16);
        // The default copy format is the category, a blank line and the share text.
        assertEquals("Home\n\n" + f.item.shareText, clip());

        row(16).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(Prefs.COPY_FORMAT_TITLE_AND_TEXT, Prefs.getCopyFormat(activity));
        tap(16);
        assertEquals("window\nHome\n\n" + f.item.shareText, clip());

        // Setting the preference directly is enough, since the next copy must follow it.
        Prefs.setCopyFormat(Prefs.COPY_FORMAT_TITLE_ONLY, activity);
        tap(16);
        assertEquals("window", clip());
    }

    @Test
    public void nextPreviousAndRandomItems() {
        open(3);
        // The first tap of tool 8 and of tool 9 leaves the item where it is, which is why each is
        // tapped twice before it moves.
        tap(8);
        assertEquals(3, current().item.id);
        tap(8);
        assertEquals(4, current().item.id);
        tap(9);
        tap(9);
        assertEquals(3, current().item.id);
        tap(8);
        assertEquals(4, current().item.id);
        // Item 40 has no next and item 1 no previous: the item stays and a toast says so.
        activity.openItem(40);
        idle();
        tap(8);
        assertEquals(40, current().item.id);
        assertEquals(activity.getString(R.string.no_next_item), ShadowToast.getTextOfLatestToast());
        activity.openItem(1);
        idle();
        tap(9);
        assertEquals(1, current().item.id);
        assertEquals(activity.getString(R.string.no_previous_item), ShadowToast.getTextOfLatestToast());
        tap(6);
        tap(6);
        // Tool 6 is tapped twice and must then show an item other than 1.
        assertNotEquals(1, current().item.id);

        // an edit reloads the item in place: closing the panel leaves no description behind
        open(34);
        tap(9);
        tap(10);
        save(dialog("show_edit_manager"));
        activity.onBackPressed();
        idle();
        // After the edit is saved, one back press still shows item 34 and only the second closes
        // the panel.
        assertEquals(34, current().item.id);
        activity.onBackPressed();
        idle();
        assertFalse(activity.isDescriptionVisible());
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            assertFalse(f instanceof DescriptionFragment);
    }

    @Test
    public void speakTitleAndDescription() {
        DescriptionFragment f = open(3);
        voices("en-US");
        // the description is spoken in the other language, which needs its voice
        popup(7);
        // With only an English voice nothing is spoken: the panel shows an unsupported-language
        // message and the speak-description entry turns inactive.
        assertNull(spoken());
        assertEquals("Spanish is not supported by the speech engine",
                ((TextView) f.messageLayout.getChildAt(0)).getText().toString());
        assertFalse(f.speakDescriptionItem.isActive());

        tap(5);
        assertEquals("window", spoken());
        // The title is spoken with an English locale.
        assertEquals("en", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage().getLanguage());
        voices("es-ES");
        // the row of "Speak text" scrolled off the toolbar: the popup still speaks it
        f.recyclerView.layout(0, 0, 1, 200);
        popup(7);
        // The whole rendered description is spoken, now with a Spanish locale since that voice was
        // added.
        assertEquals(f.descriptionText.getText().toString(), spoken());
        assertEquals("es", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage().getLanguage());
    }

    @Test
    public void selectionAddShareSearchAndSpeak() {
        open(3);
        // Adding a selected word that is not in the dictionary creates an item and marks it as a
        // favorite.
        select("cristal", R.id.action_add);
        save(dialog("show_add_manager"));
        DictionaryHelper db = DictionaryHelper.getInstance(activity);
        Item added = db.findItem("cristal", false, false);
        assertTrue(db.isFavorite(added.id));

        // a word already in the dictionary is offered for editing instead
        select("door", R.id.action_add);
        save(dialog("show_add_manager"));
        assertEquals(activity.getString(R.string.item_exists),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // Confirming the message opens the edit dialog of the existing item.
        save(ShadowDialog.getLatestDialog());
        assertEquals("door", ((EditText) dialog("edit_dialog").findViewById(R.id.edit_title)).getText().toString());
        // The edit dialog is dismissed before the next selection.
        dialog("edit_dialog").dismiss();

        select("cristal", R.id.action_share);
        // Sharing a selection sends only the selected word.
        assertEquals("cristal", shared());

        voices("en-US", "es-ES");
        select("door", R.id.action_speak_first);
        assertEquals("door", spoken());
        select("luz", R.id.action_speak_second);
        assertEquals("luz", spoken());
        assertEquals("es", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage().getLanguage());

        select("pared", R.id.action_search);
        // A word with no match only shows a toast; a match opens its item and leaves the panel
        // unlocked.
        assertEquals(activity.getString(R.string.word_not_found), ShadowToast.getTextOfLatestToast());
        select("door", R.id.action_search);
        assertEquals("door", current().item.title);
        assertFalse(activity.isDescriptionLocked());

        // a part of a word offers the items it starts
        select("puert", R.id.action_search);
        // The suggestion popup's content is a ListView whose first entry is the item the fragment
        // of the word starts.
        ListView suggestions = (ListView) latestPopup().getContentView();
        assertEquals("puerta", suggestions.getAdapter().getItem(0).toString());
        suggestions.performItemClick(null, 0, 0);
        idle();
        assertEquals("puerta", current().item.title);
    }
}
