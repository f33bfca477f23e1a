/*
 * Drives MainActivity through Robolectric and checks how its tabs, pager, drawer, back handling,
 * incoming intents, sign-in, billing, ads and startup prompts behave. Each test builds a fresh
 * activity with start, which runs the lifecycle to resumed and then drains the main looper so
 * posted UI work has finished before any assertion. Tests steer behaviour by writing Prefs and
 * shared preferences before a start, and by setting the FirebaseAuth user and BillingClient test
 * purchases. setUp resets the user and purchases so one test's state cannot leak into the next.
 * Helpers find views by walking the view tree or reading the navigation drawer menu.
 */
package com.bravolor.mainmodel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bravolor.mainmodel.helper.Prefs;
import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowClipboardManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;

import ads.AdManager;
import ads.InterstitialListener;
import app.core.Item;
import app.util.DeviceId;
import testing.TestMode;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application context, used to resolve strings and to read or write the same Prefs the
     * activity uses.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestMode.setRunning(false);
        // Every test starts signed out and with no recorded purchases, so the header, drawer items
        // and ad decisions begin from the unpaid, anonymous case.
        FirebaseAuth.getInstance().signOut();
        BillingClient.clearTestPurchases();
    }

    private static void idle() {
        // Robolectric's paused main looper leaves posted runnables queued; running them here makes
        // fragment transactions and posted callbacks complete, so helpers call this after every
        // simulated action.
        shadowOf(getMainLooper()).idle();
    }

    private static MainActivity start(Intent intent) {
        // setup() moves the activity through create, start, postCreate, resume and visible in one
        // call, and idle then flushes whatever those callbacks posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    private static void tapDrawer(MainActivity activity, int id) {
        // performIdentifierAction runs the item's selection listener as if it were tapped; flag 0
        // asks for no special behaviour.
        drawer(activity).performIdentifierAction(id, 0);
        idle();
    }

    private static TextView headerName(MainActivity activity) {
        // Reads the name line in the first drawer header view, which shows either the signed-in
        // user or the default title.
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.tv_4);
    }

    @Test
    public void startShowsTabsOfEnabledPages() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTabAt(i).getText()).append('|');
        // Tab titles are joined with a trailing bar so order and count are checked in one
        // comparison; only enabled pages appear.
        assertEquals("Books|Search|Favorites|Notes|History|Study sheet|Word game|", titles.toString());
        // Equal counts mean every tab has exactly one pager page behind it.
        assertEquals(tabs.getTabCount(), ((ViewPager2) activity.findViewById(R.id.view_pager)).getAdapter().getItemCount());
        // the drawer lists the same pages in the same order, the start page (Search) checked
        StringBuilder pages = new StringBuilder();
        Menu menu = drawer(activity);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getGroupId() == R.id.mg_pages) pages.append(menu.getItem(i).getTitle()).append('|');
        assertEquals(titles.toString(), pages.toString());
        // Drawer page ids are not pager positions: id 1 is Search at position 1, while later tests
        // use Notes id 5 at position 3, History id 2 at position 4 and Books id 9 at position 0.
        assertTrue(menu.findItem(1).isChecked());
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.view_pager)).getCurrentItem());
        // header without a user: default title, sign in offered, sign out not
        assertEquals(context.getString(R.string.nav_header_title), headerName(activity).getText().toString());
        assertTrue(menu.findItem(R.id.im_sign_in).isVisible());
        assertFalse(menu.findItem(R.id.im_sign_out).isVisible());
        // The dictionaries entry is visible even without a signed-in user.
        assertTrue(menu.findItem(R.id.im_dictionaries_list).isVisible());
    }

    @Test
    public void pagesSwitchByTabSwipeAndDrawerAndBackGoesToStartPageThenExit() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        // Selecting the tab moves the pager and checks the matching drawer item, so tab, pager and
        // drawer stay in step.
        tabs.getTabAt(3).select();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(drawer(activity).findItem(5).isChecked()); // Notes
        // setCurrentItem without smooth scrolling stands for a finished swipe, which must also
        // update the drawer check.
        pager.setCurrentItem(4, false); // swipe
        idle();
        assertTrue(drawer(activity).findItem(2).isChecked()); // History
        tapDrawer(activity, 9); // Books from the drawer
        assertEquals(0, pager.getCurrentItem());

        // back: first the default start page, then the exit promotion, then (promotion used up) close
        activity.onBackPressed();
        idle();
        // From Books, the first back press returns to the start page at position 1 instead of
        // closing.
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        // On the start page, back shows the promotion dialog and the activity stays open.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("app_promote_dialog"));
        assertFalse(activity.isFinishing());
        // Writes 3 into the per-device exit promotion counter, which the activity treats as used
        // up, so the next back press finishes.
        Prefs.putInt(context, "app_promote_exit1_" + new DeviceId().get(), 3);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSwitchedOffStartPageLeavesSearchAsTheStartPage() {
        // Start page 11 is a page switched off, so the activity falls back to Search at position
        // 1, and the first back already counts as being on the start page.
        Prefs.setDefaultStartPage(context, 11); // Quiz, switched off
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.view_pager)).getCurrentItem());
        activity.onBackPressed();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("app_promote_dialog"));
    }

    @Test
    public void sharedTextSelectsSearchAndWidgetExtraOpensTheItem() throws Exception {
        Prefs.setDefaultStartPage(context, 3);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Exactly one activity must accept plain-text sends, which confirms the manifest filter
        // this test relies on.
        assertEquals(1, context.getPackageManager().queryIntentActivities(send, 0).size());
        // The shared text overrides the default start page 3 and selects Search.
        MainActivity shared = start(send.putExtra(Intent.EXTRA_TEXT, "agua"));
        assertEquals(1, ((ViewPager2) shared.findViewById(R.id.view_pager)).getCurrentItem());
        // FragmentStateAdapter tags its fragments "f" plus the item id, so "f1" is the Search page
        // fragment.
        View search = shared.getSupportFragmentManager().findFragmentByTag("f1").requireView();
        assertEquals("agua", ((TextView) search.findViewById(R.id.page_query)).getText().toString());
        ListView results = search.findViewById(R.id.page_list);
        assertEquals(1, results.getAdapter().getCount());
        // The search runs on the shared word and yields one matching result.
        assertEquals("agua", results.getAdapter().getItem(0).toString());

        MainActivity widget = start(new Intent(Intent.ACTION_MAIN).putExtra(Item.EXTRA_ITEM_ID, 3));
        // With the default start page still 3, the pager lands on position 2, Favorites.
        assertEquals(2, ((ViewPager2) widget.findViewById(R.id.view_pager)).getCurrentItem()); // Favorites
        // The item opens asynchronously, so this polls up to 100 times at 50 ms (at most about 5
        // s), draining posted work after each sleep.
        for (int i = 0; i < 100 && !widget.isDescriptionVisible(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(widget.isDescriptionVisible());
        assertNotNull(widget.getSupportFragmentManager().findFragmentByTag("desc_fragment_key"));
        // The extra is removed once handled, so a recreated activity does not open the item again.
        assertFalse(widget.getIntent().hasExtra(Item.EXTRA_ITEM_ID)); // handled once
    }

    @Test
    public void drawerItemsOpenTheirScreensAndIntents() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        ShadowActivity shadow = shadowOf(activity);
        tapDrawer(activity, R.id.im_support);
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        tapDrawer(activity, R.id.im_share_app);
        // Sharing goes through a chooser; EXTRA_INTENT carries the inner send intent whose text
        // holds the package name.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(context.getPackageName()));
        tapDrawer(activity, R.id.im_rate);
        assertEquals("market://details?id=" + context.getPackageName(), shadow.getNextStartedActivity().getDataString());
        tapDrawer(activity, R.id.im_appstore);
        assertTrue(shadow.getNextStartedActivity().getDataString().startsWith("https://play.google.com/"));
        tapDrawer(activity, R.id.im_help);
        // Help opens a dialog in place rather than starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapDrawer(activity, R.id.im_settings);
        assertEquals(SettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        tapDrawer(activity, R.id.im_dictionaries_list);
        Intent list = shadow.getNextStartedActivity();
        assertEquals(DictionaryListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("enable_back_button", false));
        tapDrawer(activity, R.id.im_info);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("sdsdsd"));
        // Counting fragments before and after shows the word of the day adds exactly one fragment.
        int before = activity.getSupportFragmentManager().getFragments().size();
        tapDrawer(activity, R.id.im_word_of_the_day);
        assertEquals(before + 1, activity.getSupportFragmentManager().getFragments().size());

        // the dictionary list: choosing a dictionary makes it active and asks for a restart
        DictionaryListActivity dictionaries = Robolectric.buildActivity(DictionaryListActivity.class, list).setup().get();
        // Clicks position 0 with id 0 and no view, choosing the first dictionary in the list.
        findList(dictionaries.getWindow().getDecorView()).performItemClick(null, 0, 0);
        // Choosing a dictionary sets the restart flag and closes the list.
        assertTrue(Prefs.isRestartRequired(context));
        assertTrue(dictionaries.isFinishing());
    }

    /**
     * Depth-first search for the first ListView under view; returns null when none is found.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Depth-first search for a SwitchCompat whose label equals text; contentEquals compares
     * against the CharSequence label without converting it first.
     */
    private static SwitchCompat findSwitch(View view, String text) {
        if (view instanceof SwitchCompat && text.contentEquals(((SwitchCompat) view).getText())) return (SwitchCompat) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SwitchCompat found = findSwitch(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void settingsChangeRestartsMainActivityWithIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        MainActivity activity = controller.get();
        tapDrawer(activity, R.id.im_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Pausing and stopping mirrors the main activity being covered by the settings screen.
        controller.pause().stop();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        View root = settings.getWindow().getDecorView();
        // Turns off the tab bar and the Notes page, either of which needs a restart.
        findSwitch(root, context.getString(R.string.main_settings_tab_bar)).performClick();
        findSwitch(root, context.getString(R.string.page_title_notes)).performClick();
        assertTrue(Prefs.isRestartRequired(context));

        // restart() runs onRestart and onStart; seeing the flag, the activity finishes and
        // launches a new copy of itself.
        controller.restart();
        assertTrue(activity.isFinishing());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        controller.resume();
        // Resuming clears the flag, so the new copy does not restart again.
        assertFalse(Prefs.isRestartRequired(context));
        // the finished activity leaves no clipboard listener behind
        controller.pause().stop().destroy();
        // Reads the shadow's private static listener collection; empty means the activity removed
        // its clipboard listener when destroyed.
        assertTrue(ReflectionHelpers.<Collection<?>>getStaticField(ShadowClipboardManager.class, "listeners").isEmpty());
        MainActivity restarted = start(relaunch);
        TabLayout tabs = restarted.findViewById(R.id.tab_layout);
        // After the restart the tab bar is hidden and only 6 of the original 7 pages remain, and
        // drawer id 5 (Notes) is gone.
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(6, tabs.getTabCount());
        assertNull(drawer(restarted).findItem(5));
    }

    @Test
    public void signInComesBackCancelledAndSignOutClearsTheHeader() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        tapDrawer(activity, R.id.im_sign_in);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // tv_2 in the chooser dialog closes it and starts the sign-in screen for a result.
        chooser.findViewById(R.id.tv_2).performClick();
        idle();
        assertFalse(chooser.isShowing());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), request.intent.getComponent().getClassName());
        // the stand-in sign-in screen finishes at once, cancelled, with its error
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        // The toast begins with the failure text; the error detail follows it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.sign_in_failed)));
        assertEquals(context.getString(R.string.nav_header_title), headerName(activity).getText().toString());

        // A user set before the start is read during creation, so the header shows the display
        // name and the drawer swaps sign-in for sign-out.
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("Ann", "ann@example.org"));
        MainActivity signedIn = start(new Intent(Intent.ACTION_MAIN));
        assertEquals("Ann", headerName(signedIn).getText().toString());
        assertTrue(drawer(signedIn).findItem(R.id.im_sign_out).isVisible());
        assertFalse(drawer(signedIn).findItem(R.id.im_sign_in).isVisible());
        tapDrawer(signedIn, R.id.im_sign_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(context.getString(R.string.sign_out_success), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.nav_header_title), headerName(signedIn).getText().toString());
        assertTrue(drawer(signedIn).findItem(R.id.im_sign_in).isVisible());
    }

    /**
     * Opens the debug list dialog and clicks the entry at position which.
     */
    private static void debugChoice(MainActivity activity, int which) {
        tapDrawer(activity, R.id.im_debug);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    @Test
    public void debugMenuAndNightModeToggle() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        debugChoice(activity, 2); // ad inspector: reports itself unavailable, nothing opens
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Entry 3 opens the system screen for the exact-alarm permission.
        debugChoice(activity, 3);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.iv_1).performClick();
        assertTrue(Prefs.isNightMode(context));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void billingCheckDecidesOnAds() {
        MainActivity unpaid = start(new Intent(Intent.ACTION_MAIN));
        // Without a purchase the activity is not ad free and creates an ad manager.
        assertFalse(unpaid.isAdFree());
        AdManager ads = unpaid.getAdManager();
        assertNotNull(ads);
        assertFalse(ads.isBannerLoaded()); // no ad network: the banner fails and stays hidden
        assertEquals(View.GONE, unpaid.findViewById(R.id.ad_container).getVisibility());
        assertEquals(context.getString(R.string.donate_menu_title), drawer(unpaid).findItem(R.id.dm_donate).getTitle());

        // A recorded purchase of donate_1 makes the next start ad free, with no ad manager and the
        // alternate donate title.
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP,
                new Purchase(Collections.singletonList("donate_1"), "token", Purchase.PurchaseState.PURCHASED));
        MainActivity paid = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(paid.isAdFree());
        assertNull(paid.getAdManager());
        assertEquals(context.getString(R.string.donate_menu_title_alt), drawer(paid).findItem(R.id.dm_donate).getTitle());

        // With ads switched off in preferences, no ad manager is created even without a purchase.
        Prefs.setPreference(context, "ads_enabled", false);
        BillingClient.clearTestPurchases();
        assertNull(start(new Intent(Intent.ACTION_MAIN)).getAdManager());
    }

    /** Records the interstitial requests instead of asking the ad network. */
    private static class RecordingAds extends AdManager {
        /**
         * Counts of showInterstitial and loadInterstitial calls the activity makes.
         */
        int shown;
        int loaded;

        RecordingAds(Activity activity) {
            super("test", activity);
        }

        @Override
        public void showInterstitial(InterstitialListener listener) {
            shown++;
            // Reports success at once, so the activity continues as if the ad had closed.
            listener.onSuccess();
        }

        @Override
        public void loadInterstitial() {
            loaded++;
        }
    }

    /**
     * Writes the tap count and a last-shown time ageMs in the past straight into the preference
     * file; commit writes synchronously, so the next call reads the values.
     */
    private void interstitialState(int count, long ageMs) {
        context.getSharedPreferences("app_prefs", 0).edit().putInt("interstitial_count", count)
                .putLong("interstitial_time", System.currentTimeMillis() - ageMs).commit();
    }

    @Test
    public void interstitialOnDescriptionCloseFollowsCountAndTimeThresholds() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        RecordingAds ads = new RecordingAds(activity);
        // Replaces the activity's private adManager by reflection so requests reach the recorder.
        ReflectionHelpers.setField(activity, "adManager", ads);

        interstitialState(4, 61_000); // above 3 taps and 60 s: shown, counters start over
        // Count 4 is above 3 and 61 s is above 60 s, so the ad shows, the count resets to 0 and
        // the time becomes now.
        activity.hideDescriptionPanel(null, true);
        assertEquals(1, ads.shown);
        assertEquals(0, Prefs.getInterstitialCount(context));
        assertTrue(System.currentTimeMillis() - Prefs.getLastInterstitialTime(context) < 10_000);

        activity.hideDescriptionPanel(null, true); // just shown: neither
        assertEquals(1, ads.shown);
        assertEquals(0, ads.loaded);
        // The count goes from 0 to 1 and no threshold is met.
        assertEquals(1, Prefs.getInterstitialCount(context));

        interstitialState(3, 45_000); // not above 3: preloaded only (above 2 and 30 s)
        activity.hideDescriptionPanel(null, true);
        interstitialState(9, 45_000); // not 60 s yet: preloaded only
        activity.hideDescriptionPanel(null, true);
        assertEquals(1, ads.shown);
        assertEquals(2, ads.loaded);
        // Thresholds use the stored count: 3 only reaches the preload rule (above 2, over 30 s),
        // and 9 passes the count but 45 s is under 60 s; the second call raises 9 to 10.
        assertEquals(10, Prefs.getInterstitialCount(context));

        activity.hideDescriptionPanel(null, false); // closing without showFullOrFinish never counts
        assertEquals(10, Prefs.getInterstitialCount(context));

        activity.showInterstitialAd(); // the direct request counts and shows without thresholds
        assertEquals(2, ads.shown);
        // After the purchase is reported the activity is ad free: neither call shows an ad and the
        // stored count stays 4.
        activity.onPurchaseStateChanged(new billing.PurchaseState.Purchased("donate_1"));
        interstitialState(4, 61_000);
        activity.hideDescriptionPanel(null, true);
        activity.showInterstitialAd();
        assertEquals(2, ads.shown);
        assertEquals(4, Prefs.getInterstitialCount(context));
    }

    @Test
    public void rateDialogWhenDueTakesThePlaceOfTheWordOfTheDay() {
        // Days since the epoch, 86,400,000 ms per day.
        int today = (int) (System.currentTimeMillis() / 86_400_000L);
        Prefs.putInt(context, "rate_first_day", today - 3);
        Prefs.putInt(context, "rate_launches", 3);
        // First day 3 days ago with 3 earlier launches makes this start the fourth, too early for
        // the rating prompt, so the word of the day appears.
        MainActivity notYet = start(new Intent(Intent.ACTION_MAIN)); // fourth launch: not due
        assertNotNull(notYet.getSupportFragmentManager().findFragmentByTag("word_of_the_day"));
        // Clearing the startup dialog day and the word-of-the-day count allows another startup
        // dialog today.
        Prefs.putInt(context, "startup_dialog_day", 0);
        Prefs.putInt(context, "wd_show_count_" + new DeviceId().get(), 0);
        // The rating prompt's own record says installed 3 days ago with 4 launches, so the fifth
        // launch makes it due.
        context.getSharedPreferences("rate_dialog", 0).edit()
                .putLong("install_time", System.currentTimeMillis() - 3 * 86_400_000L).putInt("launches", 4).commit();

        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)); // fifth launch, installed 3 days ago
        // Takes the last AlertDialog shown, which is the rating prompt.
        AlertDialog rate = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog).reduce((a, b) -> b).orElse(null);
        assertNotNull(rate);
        assertTrue(rate.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("word_of_the_day"));
        ShadowLog.clear();
        // Declining logs the analytics event under the AppLog tag.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream().anyMatch(l -> l.msg.equals("analytics: rate_this_app: no")));
    }

    @Test
    public void inAppReviewIsRequestedOnlyEveryTenthStartWithoutOtherDialogs() {
        Prefs.putInt(context, "wd_status", 3); // no word of the day
        start(new Intent(Intent.ACTION_MAIN));
        // The first start with no other dialog counts one review opportunity.
        assertEquals(1, Prefs.getInt(context, "in_app_review_request_count", 0));
        // the start promotion was shown today: no count on the next start
        start(new Intent(Intent.ACTION_MAIN));
        assertEquals(1, Prefs.getInt(context, "in_app_review_request_count", 0));
        // the tenth: the review flow is requested; with no Play Store it fails and the count stays
        Prefs.putInt(context, "startup_dialog_day", 0);
        Prefs.putInt(context, "in_app_review_request_count", 10);
        ShadowLog.clear();
        start(new Intent(Intent.ACTION_MAIN));
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream().anyMatch(l -> l.msg.endsWith("isSuccessful:false")));
        // When the request fails the count is left at 10.
        assertEquals(10, Prefs.getInt(context, "in_app_review_request_count", 0));
    }
}
