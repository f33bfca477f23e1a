/*
 * Runs the app's main screen: a ViewPager2 of page fragments with tabs, a navigation drawer, and a
 * sliding description panel that shows one item's DescriptionFragment above the word list.
 * onCreate builds the binding and pagerAdapter first, because almost every other method reads
 * them. It then starts a chain: remote config fetch, then setupAfterConsent, then the billing
 * check, then ad setup in initAds. Events go through dispatchEvent to every page fragment and the
 * description fragment. Shared flags (stateSaved, inNewIntent, isResumed, currentItemId,
 * appRateState) decide when fragment transactions, dialogs, ads and item reopening are allowed.
 */
package com.bravolor.mainmodel;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import androidx.activity.result.ActivityResultLauncher;

import adapters.PagesAdapter;

import ads.AdListener;
import ads.AdManager;
import ads.AdManagerFactory;
import ads.InterstitialListener;

import analytics.Analytics;

import billing.BillingManager;
import billing.PurchaseState;

import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.DictionaryHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Prefs;
import com.bravolor.mainmodel.helper.WordGenerator;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.Manager;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.screen.training.TrainingFragment;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.kobakei.ratethisapp.RateThisApp;

import common.MenuPage;
import app.util.TaskBase;

import config.RemoteConfigHelper;

import app.core.AnalyticsLogger;
import app.core.BaseFragment;
import app.core.Category;
import app.core.ComponentBox;
import app.core.Item;
import app.core.LocaleContextWrapper;
import app.core.LocaleHelper;

import databinding.ActivityMainBinding;

import app.dialog.DonateDialogFragment;
import app.dialog.PromoteDialog;
import app.dialog.WordDayDialog;

import favorites.FavoritesFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import live.LiveController;

import logging.AppLog;

import media.MediaHelper;

import modules.ModuleManager;

import notes.NotesFragment;

import screens.BooksFragment;
import app.description.DescriptionFragment;
import app.description.HistoryFragment;
import screens.InfoSheet;
import screens.MeaningsFragment;
import screens.PracticeFragment;
import screens.QuizFragment;
import app.description.WordleFragment;

import search.SearchFragment;

import studysheet.StudySheetFragment;

import sync.SyncHelper;

import testing.IdlingHelper;
import testing.TestMode;

/**
 * Hosts the page fragments and the description panel through the ComponentBox callbacks (openItem,
 * expandDescription, hideDescriptionPanel and others), handles drawer item clicks, and receives
 * module changes as the ModuleManager listener.
 */
public class MainActivity extends ComponentBox implements NavigationView.OnNavigationItemSelectedListener, ModuleManager.Listener {

    /**
     * Inflated in onCreate before anything else touches views, so every method that reads it
     * assumes onCreate has already run.
     */
    private ActivityMainBinding binding;
    /**
     * Stays null until initAds runs with ads enabled, and it is only assigned there, so every use
     * checks for null first.
     */
    private AdManager adManager;
    /**
     * Created in onCreate before setupPageList and before the clipboard listener is registered;
     * dispatchEvent loops over it, so events can only be dispatched after onCreate assigns it.
     */
    private PagesAdapter pagerAdapter;
    /**
     * Id of the item last shown in the description panel, with -1 meaning none yet;
     * openItemWithTransition compares against it to skip reopening the same item.
     */
    int currentItemId = -1;
    /**
     * True from onSaveInstanceState until the next onResume; while it is set,
     * showDescriptionFragment and the close cleanup in hideDescriptionPanel skip fragment
     * transactions, since committing after state is saved throws.
     */
    boolean stateSaved = false;
    /**
     * Shared "a dialog was shown" flag, loaded in setupRateDialog and set by the rate,
     * word-of-the-day and promote dialogs; showWordOfTheDay and requestInAppReview return early
     * once it is set, so at most one prompt follows on a launch. It stays null in the ad-free
     * build, because setupRateDialog returns before creating it.
     */
    Helper.DialogState appRateState = null;
    private FirebaseAuth firebaseAuth;
    private FirebaseStorage firebaseStorage;
    private StorageReference storageRef;
    ActionBarDrawerToggle drawerToggle;

    /**
     * Registered as a field initializer because the Activity Result API needs the launcher
     * registered before the activity is started; every sign-in result is passed to
     * handleSignInResult.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(new FirebaseAuthUIActivityResultContract(), result -> {
        handleSignInResult(result);
    });

    /**
     * Kept as one instance so onDestroy can remove the same listener object that
     * registerClipboardListener added; a fresh method reference would be a different object.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener clipboardListener = this::onClipboardChanged;

    private static String descLayMaxedKey = "desc_lay_maxed";
    private static String descLayVisibilityKey = "desc_lay_visibility";
    /**
     * Checked only by the older onActivityResult sign-in path; the launcher above does not use it.
     */
    private static int signInRequestCode = 1223;

    /**
     * Set through DictionaryHelper's exitCallback; showExitConfirmDialog does nothing unless this
     * is true.
     */
    private boolean exitPending = false;
    /**
     * True only while onNewIntent handles alarm and widget extras, so showDescriptionFragment
     * commits its transaction even if stateSaved is still true.
     */
    boolean inNewIntent = false;

    /**
     * True between onResume and onStop, so it stays true while the activity is only paused; the
     * banner retry and the exit dialog depend on it.
     */
    private boolean isResumed;

    /**
     * Does nothing when ads are disabled in Prefs, so adManager stays null. Otherwise it builds
     * the manager from the provider name in remote config, initializes it, asks it to show the
     * banner, registers a listener that toggles the banner container and retries failed loads, and
     * then attaches the banner view on the UI thread.
     */
    public void initAds() {
        AppLog.log("Init Ads");

        AppLog.log("jordan initAds");

        if (!Prefs.isAdsEnabled(this))
            return;

        String provider = RemoteConfigHelper.getConfig(this)
                .getString("app_ad_provider");

        this.adManager = new AdManagerFactory(provider, this).create();

        adManager.initialize();
        adManager.showBanner();

        // The listener drives the container's visibility: onShowBanner and onHideBanner switch
        // adContainer between VISIBLE and GONE, and refreshAdsVisibility triggers them through
        // showBanner and hideBanner.
        adManager.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                AppLog.log("onAdClicked");
                Analytics.setUserProperty(MainActivity.this, Analytics.UserProperty.BANNER_AD_CLICKED, "true");

            }

            @Override
            public void onAdLoadFailed(int i) {
                AppLog.log("jordan Ads: " + adManager.providerName + " onAdLoadFailed: " + i);

                // retry the banner later while the activity is still in front
                if (i == 2) {

                    // Only error code 2 schedules a retry, and only if the activity was resumed
                    // when the load failed; the retry runs 100000 ms (100 s) later through
                    // reloadBanner, which checks again because ad-free status or the loaded state
                    // may change during the wait.
                    if (isResumed)
                        new Handler().postDelayed(this::reloadBanner, 100000L);
                }

            }

            @Override
            public void onShowBanner() {
                binding.adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideBanner() {
                binding.adContainer.setVisibility(View.GONE);
            }

            private void reloadBanner() {

                if (isAdFree())
                    return;

                if (adManager != null && !adManager.isBannerLoaded())
                    adManager.loadBanner();
            }
        });

        // Adding the banner view to adContainer must happen on the UI thread; runOnUiThread runs
        // it at once when already there and posts it otherwise.
        runOnUiThread(this::attachBannerAd);

    }

    @Override
    public void showInterstitialAd() {

        if (RemoteConfigHelper.getConfig(this).getBoolean("interstitial_count_interval_apply_all")) {
            showInterstitialIfReady();
            return;
        }
        if (!Prefs.isAdsEnabled(this))
            return;

        if (!Prefs.isInterstitialEnabled(this))
            return;

        if (isAdFree())
            return;
        Prefs.incrementInterstitialCount(this);

        if (adManager != null)
            adManager.showInterstitial(new InterstitialListener() {
                @Override
                public void onSuccess() {
                    refreshSettings();
                }
            });

    }

    /**
     * Grows the description panel from its minimum weight to full height while the word list
     * shrinks from its top weight to zero, both over 600 ms. On landscape with API 21 or lower, or
     * on large screens, the list keeps a share equal to getHeightRatio. For example, a ratio of
     * 0.12 gives the description 0.88 and the list 0.12.
     */
    @Override
    public void expandDescription() {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.boards_desc_layout_min_y_weight, typedValue, true);
        float min_y_weight = typedValue.getFloat();

        getResources().getValue(R.dimen.boards_desc_weight_of_top_layout, typedValue, true);
        float top_weight = typedValue.getFloat();

        float des_y_weight = 1f;
        float rv_y_weight = 0f;

        if ((isLandscapeMode() && (Build.VERSION.SDK_INT <= 21)) || isLargeScreen()) {
            // Multiplying by 100, rounding and dividing by 100 keeps two decimals, so both weights
            // still add up to 1; with a ratio of 0.13 the description gets 0.87.
            des_y_weight = Math.round((1 - getHeightRatio()) * 100f) / 100f;

            rv_y_weight = getHeightRatio();
        }

        // ObjectAnimator finds setYWeight on the view by the property name "yWeight", so that
        // setter must exist on both the description root and wordList.
        ObjectAnimator animation_1 = ObjectAnimator.ofFloat(binding.content.board.description.getRoot(), "yWeight", min_y_weight, des_y_weight);
        animation_1.setInterpolator(new DecelerateInterpolator(3f));

        ObjectAnimator animation_2 = ObjectAnimator.ofFloat(binding.content.board.wordList, "yWeight", top_weight, rv_y_weight);
        animation_2.setInterpolator(new DecelerateInterpolator(3f));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(600);

        animatorSet.playTogether(animation_1, animation_2);
        animatorSet.start();
    }

    @Override
    public void minimizeDescription() {

        if (!isDescriptionMaximized())
            return;

        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.boards_desc_layout_min_y_weight, typedValue, true);
        float min_y_weight = typedValue.getFloat();

        getResources().getValue(R.dimen.boards_desc_weight_of_top_layout, typedValue, true);
        float top_weight = typedValue.getFloat();

        float current_y_weight = binding.content.board.description.getRoot().getYWeight();
        float current_rv_y_weight = binding.content.board.wordList.getYWeight();

        ObjectAnimator animation_1 = ObjectAnimator.ofFloat(binding.content.board.description.getRoot(), "yWeight", current_y_weight, min_y_weight);
        animation_1.setInterpolator(new DecelerateInterpolator(2f));

        ObjectAnimator animation_2 = ObjectAnimator.ofFloat(binding.content.board.wordList, "yWeight", current_rv_y_weight, top_weight);
        animation_2.setInterpolator(new DecelerateInterpolator(2f));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(600);

        animatorSet.playTogether(animation_1, animation_2);
        animatorSet.start();

    }

    @Override
    public void maximizeDescription() {

        if (!isDescriptionMaximized())
            return;

        float current_y_weight = binding.content.board.description.getRoot().getYWeight();
        float current_rv_y_weight = binding.content.board.wordList.getYWeight();

        float des_y_weight = 1f;
        float rv_y_weight = 0f;

        if ((isLandscapeMode() && (Build.VERSION.SDK_INT <= 21)) || isLargeScreen()) {
            des_y_weight = Math.round((1 - getHeightRatio()) * 100f) / 100f;

            rv_y_weight = getHeightRatio();
        }

        ObjectAnimator animation_1 = ObjectAnimator.ofFloat(binding.content.board.description.getRoot(), "yWeight", current_y_weight, des_y_weight);
        animation_1.setInterpolator(new DecelerateInterpolator(2f));

        ObjectAnimator animation_2 = ObjectAnimator.ofFloat(binding.content.board.wordList, "yWeight", current_rv_y_weight, rv_y_weight);
        animation_2.setInterpolator(new DecelerateInterpolator(2f));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(600);

        animatorSet.playTogether(animation_1, animation_2);
        animatorSet.start();

    }

    @Override
    public AdManager getAdManager() {
        return this.adManager;
    }

    @Override
    public FrameLayout getDialogContainer() {
        return binding.content.dialogContainer;
    }

    /**
     * onBackPressed looks up a fragment with this tag and lets it veto the back press through
     * allowBackPress.
     */
    @Override
    public String getDialogFragmentTag() {
        return "dialog_fragment_layout_tag";
    }

    @Override
    public void closeDescriptionPanel(DescriptionCloseListener listener) {
        hideDescriptionPanel(listener, true);
    }

    @Override
    public void hideDescriptionPanel(DescriptionCloseListener listener, boolean showFullOrFinish) {

        if (isDescriptionLocked())
            return;

        dispatchEvent(new AnalyticsLogger.DescriptionClosed());

        WordGenerator.stop();

        // The flag is cleared before the slide starts, so isDescriptionVisible already reports
        // hidden during the 400 ms animation and a second back press or page change does not start
        // another close.
        setDescriptionVisible(false);

        ObjectAnimator animation_2 = ObjectAnimator.ofFloat(binding.content.board.getRoot(), "yFraction",
                binding.content.board.getRoot().getYFraction(), 1f);

        animation_2.setDuration(400);

        animation_2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                binding.content.board.getRoot().setVisibility(View.INVISIBLE);

                // Removing the fragment after onSaveInstanceState would throw, so the removal is
                // skipped in that state and any other failure is swallowed.
                if (!stateSaved) {
                    try {
                        Fragment fragment = getSupportFragmentManager()
                                .findFragmentByTag("desc_fragment_key");
                        if (fragment != null)
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .remove(fragment)
                                    .commit();
                    } catch (Exception ignored) {
                    }
                }

                // Pops the entries that showDescriptionFragment and showItemWithDirection pushed
                // under "desc_pop_stack", so stacked items do not come back on a later back press.
                if (!stateSaved && getSupportFragmentManager() != null
                        && (getSupportFragmentManager().getBackStackEntryCount() > 0))
                    try {
                        getSupportFragmentManager()
                                .popBackStack("desc_pop_stack", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (Exception ignored) {
                    }

                // Runs only after the fragment cleanup, so a listener that opens a new item gets a
                // fresh container.
                if (listener != null)
                    listener.onAnimationEnd();
            }
        });

        animation_2.start();

        if (!showFullOrFinish)
            return;

        // The interstitial check runs right after the slide starts rather than after it ends, and
        // only when showFullOrFinish is true and the remote flag is on.
        if (RemoteConfigHelper.getConfig(this).getBoolean("interstitial_ad_show_on_description_close"))
            showInterstitialIfReady();
    }

    /**
     * Callback that hideDescriptionPanel calls once the close animation and fragment cleanup have
     * finished.
     */
    public interface DescriptionCloseListener {
        void onAnimationEnd();
    }

    /**
     * Chooses the enter and exit animations in showItemWithDirection; any value other than
     * ENTER_FROM_LEFT, null included, slides in from the right.
     */
    public enum SlideDirection {
        ENTER_FROM_RIGHT,
        ENTER_FROM_LEFT
    }

    /**
     * Sets the donate drawer item back to its default title; onPermissionResult calls this first
     * and switches to the alternative title only when products are returned.
     */
    private static void resetItemTitle(final MenuItem
                                               menuItem) {

        menuItem.setTitle(R.string.donate_menu_title);

    }

    private static void setItemTitleAlt(final MenuItem
                                                menuItem) {

        menuItem.setTitle(R.string.donate_menu_title_alt);

    }

    /**
     * Reads the country and language codes from remote config and subscribes to three messaging
     * topics built from them. For country "US" and language "en" the topics are C_US, L_en and
     * US_en.
     */
    private void logUserProperties() {

        String country_code = RemoteConfigHelper.getConfig(this).getString("country_code");
        String target_language_code = RemoteConfigHelper.getConfig(this).getString("language_code");

        AppLog.log("firebase: country code: " + country_code);
        AppLog.log("firebase: language code: " + target_language_code);

        subscribeTopic(String.format("C_%s", country_code));

        subscribeTopic(String.format("L_%s", target_language_code));

        subscribeTopic(String.format("%s_%s", country_code, target_language_code));

        AppUnit appUnit = DictionaryConfiguration.getActiveAppUnit(this);

        if (appUnit != null)
            AppLog.log("firebase: " + appUnit.toString());
    }

    /**
     * Sorts pages in ascending order by their stored order, with the larger order placed after the
     * smaller.
     */
    private static int compareByOrder(PagesAdapter.Page first, PagesAdapter.Page second) {

        return first.getOrder() > second.getOrder() ? 1 : -1;
    }

    /**
     * The topic name itself is the preference key, and the flag is written only in the success
     * listener, so a failed subscription is tried again on the next setupAfterConsent.
     */
    private void subscribeTopic(String topic) {

        // each topic is subscribed only once, the flag is stored after success
        if (!(Boolean) Prefs.getPreference(this, topic, Boolean.FALSE)) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnSuccessListener(result -> {
                        Prefs.setPreference(MainActivity.this, topic, Boolean.TRUE);
                    });
        }
    }

    /**
     * Toolbar height divided by the combined heights of the description panel and word list,
     * rounded to two decimals. For example, a 56 px toolbar over 400 px of panels gives 0.14.
     */
    private float getHeightRatio() {
        int total = binding.content.board.description.getRoot().getViewHeight() + binding.content.board.wordList.getViewHeight();
        return binding != null ? Math.round((float) (binding.content.toolbar
                .getHeight()) / total * 100f) / 100f : 0.1f;
    }

    /**
     * Hides the active-account group. Shows the donate group only when billing is enabled and the
     * user is not premium, and the dictionary list item only in Single dictionary mode. Builds the
     * pages group from the enabled pages sorted by their stored order. Then it either removes the
     * account groups and header or fills them through refreshNavHeader. Pages are appended with
     * Menu.add, so each call adds a new copy of every page item.
     */
    private void setupNavigationMenu() {

        if (binding.navigationView == null)
            return;

        binding.navigationView.getMenu().setGroupVisible(R.id.am_active_account, false);

        binding.navigationView.getMenu().setGroupVisible(R.id.am_4, Prefs.isBillingEnabled(this) && !Prefs.isPremium(this));
        binding.navigationView.getMenu().findItem(R.id.im_dictionaries_list).setVisible(Prefs.getDictionaryMode(this) == Prefs.DictionaryMode.Single);

        if (!Prefs.isPagesMenuEnabled(this))
            binding.navigationView.getMenu().setGroupVisible(R.id.mg_pages, false);

        else {
            List<MenuPage> arrayList = new ArrayList<>();

            if (Prefs.isPageEnabled(this, 9))
                arrayList.add(new MenuPage(9, R.string.page_title_books, R.drawable.ic_menu_books));

            // The search page (id 1) is always listed, matching setupPageList, where search is the
            // one page with no enable check.
            arrayList.add(new MenuPage(1, R.string.page_title_search, R.drawable.ic_menu_search));

            if (Prefs.isPageEnabled(this, 3))
                arrayList.add(new MenuPage(3, R.string.page_title_favorites, R.drawable.ic_menu_favorites));

            if (Prefs.isPageEnabled(this, 5))
                arrayList.add(new MenuPage(5, R.string.page_title_notes, R.drawable.ic_menu_notes));

            if (Prefs.isPageEnabled(this, 8))
                arrayList.add(new MenuPage(8, R.string.page_title_study_sheet, R.drawable.ic_menu_study_sheet));

            if (Prefs.isPageEnabled(this, 2))
                arrayList.add(new MenuPage(2, R.string.page_title_history, R.drawable.ic_menu_history));

            // The training entry uses id 16 but is enabled by any of pages 10, 12 or 17;
            // setupPageList uses the same id, so selecting this item finds the training tab.
            if (Prefs.isPageEnabled(this, 10) || Prefs.isPageEnabled(this, 12) || Prefs.isPageEnabled(this, 17))
                arrayList.add(new MenuPage(16, R.string.page_title_training, R.drawable.ic_training));

            if (Prefs.isPageEnabled(this, 11))
                arrayList.add(new MenuPage(11, R.string.page_title_quiz, R.drawable.ic_menu_quiz));

            if (Prefs.isPageEnabled(this, 7))
                arrayList.add(new MenuPage(7, R.string.page_title_practice, R.drawable.ic_menu_practice));

            if (Prefs.isPageEnabled(this, 14))
                arrayList.add(new MenuPage(14, R.string.page_title_wordle, R.drawable.ic_menu_wordle));

            // Orders are stored per page id, so the drawer and the tabs share the same
            // user-defined order.
            for (MenuPage page : arrayList)
                page.order = Prefs.getPageOrder(this, page.id);

            Collections.sort(arrayList, new Comparator<MenuPage>() {
                @Override
                public int compare(MenuPage first, MenuPage second) {
                    return first.order > second.order ? 1 : -1;
                }
            });

            // menu orders start at 50 so the pages come after the static items
            for (int i = 0; i < arrayList.size(); i++) {
                MenuPage page = arrayList.get(i);
                // The menu item id is the page id, so onNavigationItemSelected can pass it
                // straight to selectPage and checkMenuItem can find it by page id.
                binding.navigationView.getMenu().add(R.id.mg_pages, page.id, i + 50, page.title).setIcon(page.icon);
            }

            // Exclusive checking keeps exactly one page item highlighted as the user moves between
            // pages.
            binding.navigationView.getMenu().setGroupCheckable(R.id.mg_pages, true, true);
        }

        if (!Prefs.isAccountEnabled(this)) {

            binding.navigationView.getMenu().setGroupVisible(R.id.am_3, false);
            binding.navigationView.getMenu().setGroupVisible(R.id.am_2, false);
            // Header 0 is the account header, and refreshNavHeader reads the name, email and theme
            // views from it; after removal, refreshNavHeader finds no header.
            binding.navigationView.removeHeaderView(binding.navigationView.getHeaderView(0));
        } else {

            refreshNavHeader();

        }

    }

    /**
     * Skipped in the ad-free build and when the saved dialog state says a dialog was already
     * shown. Otherwise it configures RateThisApp with the app's strings, logs each button through
     * Analytics, and shows the dialog when Helper.shouldShowRateDialog agrees.
     */
    private void setupRateDialog() {

        if (Helper.isAdFreeVersion()) {
            return;
        }

        Helper.loadDialogState(this, appRateState = new Helper.DialogState(true));

        if (appRateState.isDialogShown()) {
            return;
        }

        // The same 1 and 5 thresholds are passed to both the library config and
        // Helper.shouldShowRateDialog below, so the two checks stay in step.
        RateThisApp.Config config = new RateThisApp.Config(1, 5);

        config.setTitle(R.string.rate_app_title);
        config.setMessage(R.string.rate_app_message);
        config.setYesButtonText(R.string.rate_app_yes);
        config.setNoButtonText(R.string.rate_app_no);
        config.setCancelButtonText(R.string.rate_app_cancel);
        config.setCancelable(false);

        RateThisApp.init(config);

        RateThisApp.setCallback(new RateThisApp.Callback() {

            @Override
            public void onNoClicked() {
                Analytics.log(Analytics.Screen.RATE_THIS_APP, Analytics.Event.NO, MainActivity.this);
            }

            @Override
            public void onYesClicked() {
                Analytics.log(Analytics.Screen.RATE_THIS_APP, Analytics.Event.YES, MainActivity.this);
            }

            @Override
            public void onCancelClicked() {
                Analytics.log(Analytics.Screen.RATE_THIS_APP, Analytics.Event.CANCEL, MainActivity.this);
            }

        });

        // Lets the library count this launch toward its own criteria before shouldShowRateDialog
        // is asked.
        RateThisApp.onStart(this);

        // Helper's check decides whether the dialog is shown; the library's own check only decides
        // whether the launch is logged and the shared shown flag is set.
        if (Helper.shouldShowRateDialog(this, 1, 5)) {

            if (RateThisApp.shouldShowRateDialog()) {
                Analytics.log(Analytics.Screen.RATE_THIS_APP, Analytics.Event.LAUNCH, this);
                appRateState.setDialogShown(true);
            }

            try {
                RateThisApp.showRateDialog(this);
            } catch (Exception e) {
                e.printStackTrace();

                FirebaseCrashlytics.getInstance()
                        .recordException(e);
            }
        }

    }

    /**
     * Shows the word-of-the-day dialog unless this is the ad-free build, another dialog was
     * already shown this launch, or the dialog's factory declines. onCreate calls this after
     * setupRateDialog and before requestInAppReview, so this order decides which prompt wins.
     */
    private void showWordOfTheDay() {

        if (Helper.isAdFreeVersion()) {
            return;
        }

        if (appRateState != null && appRateState.isDialogShown()) {
            return;
        }

        if (!WordDayDialog.FACTORY.shouldShow(this)) {
            return;
        }

        WordDayDialog fragment = WordDayDialog.FACTORY.create();
        // The activity is added as an observer of the dialog's lifecycle, as it is for the
        // promote, info and donate dialogs.
        fragment.getLifecycle().addObserver(this);

        if (!isFinishing()) {
            try {
                fragment.show(getSupportFragmentManager(), "word_of_the_day");

                // Setting the shared flag makes the requestInAppReview call that follows in
                // onCreate return early.
                appRateState.setDialogShown(true);

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

    }

    /**
     * Builds the page list from the enabled page ids; the meanings page also needs
     * Prefs.isMeaningsEnabled, and search is always present. The list is sorted by stored order
     * and handed to pagerAdapter, so tab positions follow that order and selectPage maps an id to
     * its position through the adapter.
     */
    private void setupPageList() {
        List<PagesAdapter.Page> pageItems = new ArrayList<>();
        if (Prefs.isPageEnabled(this, 15) && Prefs.isMeaningsEnabled(this))
            pageItems.add(new PagesAdapter.Page(15,
                    new MeaningsFragment(), getString(R.string.page_title_meanings), R.drawable.ic_tab_meanings));

        if (Prefs.isPageEnabled(this, 9))
            pageItems.add(new PagesAdapter.Page(9,
                    new BooksFragment(), getString(R.string.page_title_books), R.drawable.ic_menu_books));

        if (Prefs.isPageEnabled(this, 11))
            pageItems.add(new PagesAdapter.Page(11,
                    new QuizFragment(), getString(R.string.page_title_quiz), R.drawable.ic_tab_quiz));

        pageItems.add(new PagesAdapter.Page(1,
                new SearchFragment(), getString(R.string.page_title_search), R.drawable.ic_tab_search));

        if (Prefs.isPageEnabled(this, 3)) {
            pageItems.add(new PagesAdapter.Page(3,
                    new FavoritesFragment(), getString(R.string.page_title_favorites), R.drawable.ic_tab_favorites));
        }

        if (Prefs.isPageEnabled(this, 5)) {
            pageItems.add(new PagesAdapter.Page(5,
                    new NotesFragment(), getString(R.string.page_title_notes), R.drawable.ic_tab_notes));
        }

        if (Prefs.isPageEnabled(this, 2))
            pageItems.add(new PagesAdapter.Page(2,
                    new HistoryFragment(), getString(R.string.page_title_history),
                    R.drawable.ic_tab_history));

        if (Prefs.isPageEnabled(this, 8)) {
            pageItems.add(new PagesAdapter.Page(8,
                    new StudySheetFragment(), getString(R.string.page_title_study_sheet),
                    R.drawable.ic_tab_study_sheet));
        }

        if (Prefs.isPageEnabled(this, 10)
                || Prefs.isPageEnabled(this, 12)
                || Prefs.isPageEnabled(this, 17))
            pageItems.add(new PagesAdapter.Page(16,
                    new TrainingFragment(), getString(R.string.page_title_training), R.drawable.ic_training));

        if (Prefs.isPageEnabled(this, 14))
            pageItems.add(new PagesAdapter.Page(14,
                    new WordleFragment(), getString(R.string.page_title_wordle),
                    R.drawable.ic_tab_wordle));

        if (Prefs.isPageEnabled(this, 7))
            pageItems.add(new PagesAdapter.Page(7,
                    new PracticeFragment(), getString(R.string.page_title_practice), R.drawable.ic_tab_practice));

        for (PagesAdapter.Page item : pageItems) {
            item.setOrder(Prefs.getPageOrder(this, item.getId()));
        }

        Collections.sort(pageItems, (first, second) -> compareByOrder(first, second));

        pagerAdapter.setPages(pageItems);

    }

    /**
     * For a plain-text ACTION_SEND with non-null text, it switches to the search page (id 1); any
     * other action, type or null text leaves the pager alone.
     */
    private void handleSendIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {

                    selectPage(1);

                }
            }
        }
    }

    /**
     * Called from onCreate's delayed task and from onNewIntent; an item id extra opens that item
     * through openItemFromWidget, which stops the close step from showing an interstitial.
     */
    private void handleWidgetIntent(Intent intent) {

        Bundle bundle = intent.getExtras();

        Log.v("jordan", "jordanintent: " + bundle);

        if (bundle != null && bundle.containsKey(Item.EXTRA_ITEM_ID)) {
            // The widget's extra is the id of the item to open.
            int itemId = bundle.getInt(Item.EXTRA_ITEM_ID);
            Analytics.log(Analytics.Screen.PAGE_WIDGET, Analytics.Event.OPEN_WIDGET, this);
            openItemFromWidget(itemId);
        }
        // The extras are removed and the intent is stored again, so a later recreation or delayed
        // handler does not reopen the same item.
        intent.removeExtra(Item.EXTRA_ITEM_ID);

        setIntent(intent);
    }

    /**
     * Needs both the alarm id and item id extras. In Single dictionary mode it opens the item only
     * when the alarm's dictionary uid matches the active one. The uids are trimmed and lower-cased
     * before the comparison, so " AbC " equals "abc". If the active unit, the alarm or either uid
     * is missing, it returns without opening anything.
     */
    private void handleAlarmIntent(Intent intent) {

        Bundle extras = intent.getExtras();

        if (extras != null && extras.containsKey("alarm_id")
                && extras.containsKey("item_id_from_alarm")) {

            int alarmId = extras.getInt("alarm_id");

            int itemId = extras.getInt("item_id_from_alarm");

            // Only single-dictionary mode checks that the alarm belongs to the active dictionary.
            // Other modes open the item directly.
            if (Prefs.getDictionaryMode(this) == Prefs.DictionaryMode.Single) {

                AlarmController controller = new AlarmController(this);

                AlarmItem item = controller.getAlarmItem(alarmId);

                AppUnit activeAppUnit = DictionaryConfiguration.getActiveAppUnit(this);

                if (activeAppUnit == null || item == null ||
                        item.appUnitUid == null || activeAppUnit.getUid() == null)
                    return;

                // the alarm belongs to another dictionary: switch to it and restart
                if (!item.appUnitUid.trim().toLowerCase(Locale.ENGLISH)
                        .equals(activeAppUnit.getUid().trim().toLowerCase(Locale.ENGLISH))) {
                    // Switches to the alarm's dictionary, clears the cached preferences, and
                    // restarts with the same intent. The return below skips the removeExtra calls
                    // on purpose, so the new instance still finds the alarm extras and opens the
                    // item under the right dictionary.
                    AppUnit thisItemAppUnit = DictionaryConfiguration.getAppUnit(item.appUnitUid, this);
                    Prefs.clearCache();
                    DictionaryConfiguration.init(MainActivity.this, thisItemAppUnit);

                    finish();
                    // Clears the fragments' static active instances before the new activity
                    // starts, so its pages do not pick up fragments from this instance.
                    resetSingletons();
                    startActivity(intent);

                    return;

                }

            }

            Analytics.log(Analytics.Screen.PAGE_REMINDER, Analytics.Event.OPEN_NOTIFICATION, this);

            openItemFromWidget(itemId);
        }


        // Removing the extras and storing the intent again keeps a recreated activity or the
        // delayed handler in onCreate from opening the same reminder twice.
        intent.removeExtra("alarm_id");
        intent.removeExtra("item_id_from_alarm");

        setIntent(intent);

    }

    /**
     * Initializes remote config and fetches it; setupAfterConsent runs from the fetch callback, so
     * everything it configures waits for fresh remote values.
     */
    private void initConsent() {

        RemoteConfigHelper.init(this);

        RemoteConfigHelper.fetch(this, init -> setupAfterConsent(init));
    }

    /**
     * Runs after the remote config fetch. Subscribes to messaging topics, then loads modules
     * (Separated mode) or updates the dictionary manager (Single mode) outside test runs. It then
     * updates the app store menu, starts ads through the billing check or directly, and finally
     * offers the promote dialog with source 1.
     */
    private void setupAfterConsent(boolean init) {

        logUserProperties();

        if (!TestMode.isRunning()) {

            if (Prefs.getDictionaryMode(this) == Prefs.DictionaryMode.Separated) {
                ModuleManager moduleManager = ModuleManager.getInstance(this);
                // Registering this activity means module changes reach onModulesChanged, which
                // forwards them to the pages and attaches LiveController if needed.
                moduleManager.setListener(MainActivity.this);
                moduleManager.load(false);

            }

            if (Prefs.getDictionaryMode(this) == Prefs.DictionaryMode.Single) {
                Manager.getInstance(this).initializeAndUpdate(false);
            }

        }

        updateAppStoreMenu();

        // The billing result goes to onPermissionResult, which wraps its view work in
        // runOnUiThread; without billing, ads start directly on the UI thread.
        if (Prefs.isBillingEnabled(this))
            BillingManager.INSTANCE.checkPermissions(this, (granted, products) -> {
                MainActivity.this.onPermissionResult(granted, products);
            });
        else
            runOnUiThread(() -> initAdsSafely());

        // The boolean result is ignored here; onBackPressed uses the same method with source 0 and
        // checks the result.
        showAppPromote(1);
    }

    /**
     * Exceptions from the ad SDK setup are recorded in Crashlytics instead of ending startup.
     */
    private void initAdsSafely() {
        try {
            initAds();
        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Always resets the donate item title first. With no grant or an empty product set, it starts
     * ads and stops there. Otherwise it reports a null purchase state and then Purchased, switches
     * the donate title, and refreshes ad visibility. initAds is not called on that path, so
     * adManager stays null and refreshAdsVisibility has nothing to show or hide.
     */
    private void onPermissionResult(boolean granted, final Set products) {

        AppLog.log("checkPermissions result: " + granted + " : " + products);

        MenuItem donateItem =
                binding.navigationView.getMenu().findItem(R.id.dm_donate);

        runOnUiThread(() -> {
            resetItemTitle(donateItem);

        });

        if (!granted || products.size() == 0) {
            runOnUiThread(() -> {
                initAdsOnFailure();

            });

            return;

        }

        onPurchaseStateChanged(null);

        if (products.size() > 0) {
            runOnUiThread(() -> {
                setItemTitleAlt(donateItem);

            });

            onPurchaseStateChanged(new PurchaseState.Purchased(""));

        }

        runOnUiThread(this::refreshAdsVisibility);

    }

    /**
     * Same guarded initAds call as initAdsSafely, used when billing reports no grant or no
     * products.
     */
    private void initAdsOnFailure() {

        try {
            initAds();
        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onSetupDone() {
    }

    /**
     * Reads the default start page id, highlights its drawer item and selects its tab; it runs on
     * a fresh launch and when back is pressed away from the default page.
     */
    private void restoreDefaultStartPage() {
        int page = Prefs.getDefaultStartPage(this);
        checkMenuItem(page);
        selectPage(page);
    }

    @Override
    public void onCategorySelected(final Category category) {
        checkMenuItem(1);
        selectPage(1);

        // Posted so that it runs after the pager's layout has created the Search page's fragment.
        binding.content.viewPager.post(() -> dispatchEvent(new AnalyticsLogger.CategorySelected(
                getFallbackPage(),
                category)));

    }

    @Override
    public void openItem(int index) {
        navigateToItemWithCallback(index, null);
    }

    @Override
    public void openItemFromList(int index, int type) {
        Prefs.setItemSource(this, type);
        openItem(index);
    }

    @Override
    public void showNextItem(int num) {
        showItemWithDirection(num, SlideDirection.ENTER_FROM_RIGHT);
    }

    private void onClipboardChanged() {

        if (pagerAdapter == null || binding.content.viewPager == null)
            return;

        dispatchEvent(new AnalyticsLogger.ClipboardChanged());

    }

    @Override
    public void showItemWithDirection(int index, SlideDirection type) {
        dispatchEvent(new AnalyticsLogger.PageChanged());

        int enterAnim;
        int exitAnim;

        if (type == SlideDirection.ENTER_FROM_LEFT) {
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
        } else {
            enterAnim = R.anim.slide_in_right;
            exitAnim = R.anim.slide_out_left;
        }

        try {

            DescriptionFragment description = DescriptionFragment.newInstance(index);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(enterAnim, exitAnim);

            transaction.replace(binding.content.board.description.container.getId(), description,
                            "desc_fragment_key")
                    .addToBackStack("desc_pop_stack");

            transaction.commit();
            // the shown item is the current one for openItemWithTransition's duplicate check
            currentItemId = index;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance()
                    .recordException(e);
        }
    }

    public int getFallbackPage() {
        return -1;
    }

    @Override
    public void dispatchEvent(AnalyticsLogger event) {
        super.dispatchEvent(event);

        for (int i = 0; i < pagerAdapter.getPageCount(); i++) {
            BaseFragment fragment = (BaseFragment) pagerAdapter.getFragmentAt(i);
            if (fragment != null)
                fragment.onEvent(event);
        }

        BaseFragment descriptionFragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentByTag("desc_fragment_key");
        if (descriptionFragment != null)
            descriptionFragment.onEvent(event);
    }

    @Override
    public void onModulesChanged(ModuleManager.ModuleEvent moduleEvent) {
        dispatchEvent(new AnalyticsLogger.ModulesChanged(
                -1,
                moduleEvent
        ));

        if (getSupportFragmentManager().findFragmentByTag("page_live_controller") == null) {
            LiveController.attach(this, getSupportFragmentManager());
        }
    }

    @Override
    public void restartActivity() {
        Intent intent = getIntent();
        finish();

        resetSingletons();
        startActivity(intent);
    }

    /**
     * Sign-out runs asynchronously; SignInCompleteListener shows the toast and refreshes the
     * drawer header when it completes.
     */
    private void onSignOutConfirmed(DialogInterface dialogInterface, int which) {

        AuthUI.getInstance().signOut(this)
                .addOnCompleteListener(new SignInCompleteListener(this));
    }

    private void showSignOutDialog() {

        Helper.showConfirmDialog(R.string.sign_out_confirm, 0,
                this, true, false, (dialogInterface, which) -> onSignOutConfirmed(dialogInterface, which));
    }

    /**
     * Hides both account groups first, then shows group am_3 with the user's name and email when
     * someone is signed in, or group am_2 with the default texts when no one is. The header's
     * theme icon matches the current mode, and tapping it toggles night mode, which restarts the
     * activity. If the header was removed, both groups stay hidden.
     */
    private void refreshNavHeader() {

        Menu menu = binding.navigationView.getMenu();

        menu.setGroupVisible(R.id.am_3, false);
        menu.setGroupVisible(R.id.am_2, false);

        FirebaseUser user = firebaseAuth.getCurrentUser();

        TextView nameView = null;
        TextView emailView = null;

        if (binding.navigationView != null && binding.navigationView.getHeaderCount() > 0) {

            View headerView = binding.navigationView.getHeaderView(0);

            nameView = headerView.findViewById(R.id.tv_4);
            emailView = headerView.findViewById(R.id.tv_5);

            ImageView themeIcon = headerView.findViewById(R.id.iv_1);

            themeIcon.setImageResource(Prefs.isNightMode(this) ? R.drawable.ic_theme_night : R.drawable.ic_theme_day);
            themeIcon.setOnClickListener(view1 -> toggleNightMode());

        }

        if (nameView != null && emailView != null) {

            if (user != null) {

                binding.navigationView.getMenu().setGroupVisible(R.id.am_3, true);
                binding.navigationView.getMenu()
                        .setGroupVisible(R.id.am_2, false);

                nameView.setText(user.getDisplayName());
                emailView.setText(user.getEmail());
            } else {

                binding.navigationView.getMenu()
                        .setGroupVisible(R.id.am_3, false);
                binding.navigationView.getMenu().setGroupVisible(R.id.am_2, true);

                nameView.setText(R.string.nav_header_title);

                emailView.setText(R.string.app_name);
            }

        }

    }

    /**
     * Offers two sign-in buttons, each launching FirebaseUI with a single provider and a dark or
     * light theme that follows night mode. The chooser dialog is dismissed before the launch, and
     * the result comes back through signInLauncher.
     */
    private void showSignInDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.sign_in_title);

        builder.setNegativeButton(android.R.string.cancel, null);

        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.dialog_layout_4, null);

        builder.setView(view);

        final AlertDialog dialog = builder.create();

        (view.findViewById(R.id.tv_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {

                if (dialog != null)
                    dialog.dismiss();

                signInLauncher.launch(AuthUI.getInstance().createSignInIntentBuilder()
                        .setAvailableProviders(Collections.singletonList(
                                new AuthUI.IdpConfig.e_2().build()
                        )).setTheme(Prefs
                                .isNightMode(getApplicationContext()) ? R.style.AuthTheme_Dark : R.style.AuthTheme_Light)
                        .build());

            }

        });

        (view.findViewById(R.id.tv_3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {

                if (dialog != null)
                    dialog.dismiss();
                signInLauncher.launch(AuthUI.getInstance().createSignInIntentBuilder()
                        .setAvailableProviders(Collections.singletonList(
                                new AuthUI.IdpConfig.c_2().build()

                        )).setTheme(Prefs.isNightMode(MainActivity.this.getApplicationContext()) ?
                        R.style.AuthTheme_Dark : R.style.AuthTheme_Light).build());

            }
        });

        dialog.show();

    }

    private void showInfoSheet() {

        // The static host is assigned before the sheet is created, so the sheet can reach this
        // activity through it.
        InfoSheet.host = this;

        final InfoSheet sheet = InfoSheet.newInstance();

        sheet.getLifecycle().addObserver(this);

        try {
            sheet.show(getSupportFragmentManager(), "sdsdsd");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the app store group only when remote config has a non-empty URL;
     * onNavigationItemSelected checks the same value again before opening it.
     */
    private void updateAppStoreMenu() {

        if (binding.navigationView == null)
            return;

        binding.navigationView.getMenu()
                .setGroupVisible(R.id.am_8,
                        !RemoteConfigHelper.getConfig(this)
                                .getString("app_store_app_url").isEmpty());

    }

    @Override
    public void onBackPressed() {

        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (isDescriptionVisible() && getSupportFragmentManager().getBackStackEntryCount() > 1) {
            closeDescription();
        } else if (isDescriptionVisible()) {
            hideDescriptionPanel(null, true);

        } else {

            Fragment dialogFragment = getSupportFragmentManager().
                    findFragmentByTag(getDialogFragmentTag());

            if (dialogFragment != null && dialogFragment instanceof BaseFragment
                    && !((BaseFragment) dialogFragment).allowBackPress()) {

                return;
            }

            // ViewPager2 tags its fragments with "f" + position
            Fragment pageFragment = getSupportFragmentManager().
                    findFragmentByTag("f" +
                            binding.content.viewPager.getCurrentItem());


            if (pageFragment != null && pageFragment instanceof BaseFragment
                    && !((BaseFragment) pageFragment).allowBackPress()) {

                return;
            }

            // From any page other than the default, back first returns to the default page, so
            // exit is only reachable from the default page.
            if (Prefs.getDefaultStartPage(this) != pagerAdapter
                    .getPageId(binding.content.viewPager.getCurrentItem())) {
                restoreDefaultStartPage();
                return;
            }

            // A true result means the promote dialog took this back press, even if showing it
            // failed.
            if (showAppPromote(0))
                return;

            super.onBackPressed();
        }
    }

    /**
     * Plays the description fragment's own exit animation, then pops the top back stack entry,
     * which brings back the previous item pushed by showItemWithDirection; without a description
     * fragment it does nothing.
     */
    public void closeDescription() {

        DescriptionFragment description =
                (DescriptionFragment) getSupportFragmentManager().
                        findFragmentByTag("desc_fragment_key");

        if (description == null)
            return;

        description.animateOut(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    getSupportFragmentManager().popBackStack();
                } catch (Exception ignored) {
                }
            }
        });

    }

    /**
     * Only works when the pages menu is enabled; because drawer page items use page ids, an id
     * with no matching item is ignored.
     */
    private void checkMenuItem(int id) {
        if (!Prefs.isPagesMenuEnabled(this))
            return;

        if (binding == null) {
            return;
        }

        MenuItem item = binding.navigationView.getMenu().findItem(id);

        if (item == null) {
            return;
        }
        item.setChecked(true);
    }

    /**
     * Resets the interstitial counter and stores the time after a successful show, so
     * showInterstitialIfReady needs both the count and time intervals to pass again.
     */
    private void refreshSettings() {

        Prefs.resetInterstitialCount(this);
        Prefs.saveInterstitialTime(this);
    }

    private void markExitPending() {
        exitPending = true;
    }

    /**
     * Marks the source as -1 and passes false for ifInterstitial, so closing an open panel to show
     * this item never triggers an interstitial.
     */
    private void openItemFromWidget(final int index) {
        Prefs.setItemSource(this, -1);
        navigateToItem(index, null, false);
    }

    /**
     * Flips night mode, marks the theme as changed and restarts, so onCreate applies the new theme
     * before inflating views; onRestart reads and clears the same flag.
     */
    private void toggleNightMode() {
        Prefs.setNightMode(!Prefs.isNightMode(this), this);
        Prefs.setThemeChanged(true, this);

        Intent intent = getIntent();
        finish();

        resetSingletons();
        startActivity(intent);
    }

    private void toggleDrawer(View view) {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START))
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        else
            binding.drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Reads the counter and last show time, then increments the counter, so each call counts. It
     * shows an ad when the old count exceeds interstitial_count_interval and the milliseconds
     * since the last show exceed interstitial_time_interval. Otherwise it preloads when the load
     * thresholds pass. For example, with a count interval of 3 and a time interval of 60000, the
     * fifth call after a reset reads 4 and shows an ad if a minute has passed.
     */
    private void showInterstitialIfReady() {

        if (
                !Prefs.isAdsEnabled(this))
            return;

        if (!Prefs.isInterstitialEnabled(this))
            return;

        if (isAdFree())
            return;

        int count = Prefs.getInterstitialCount(this);
        long lastTime = Prefs.getLastInterstitialTime(this);

        Prefs.incrementInterstitialCount(this);

        long countInterval = RemoteConfigHelper.getConfig(this).getLong("interstitial_count_interval");
        long timeInterval = RemoteConfigHelper.getConfig(this).getLong("interstitial_time_interval");
        long loadCountInterval = RemoteConfigHelper.getConfig(this).getLong("interstitial_load_count_interval");
        long loadTimeInterval = RemoteConfigHelper.getConfig(this).getLong("interstitial_load_time_interval");

        boolean show = count > countInterval && System.currentTimeMillis() - lastTime > timeInterval;
        boolean load = count > loadCountInterval && System.currentTimeMillis() - lastTime > loadTimeInterval;

        AppLog.log("interstitial:" + count + " : " + countInterval + " : " + loadCountInterval);
        AppLog.log("interstitial:" + (System.currentTimeMillis() - lastTime)
                + " : " + timeInterval + " : " + loadTimeInterval);

        if (show) {
            AppLog.log("interstitial: show ad");
            if (adManager != null)
                adManager.showInterstitial(new InterstitialListener() {
                    @Override
                    public void onSuccess() {
                        refreshSettings();
                    }
                });
        } else if (load) {
            AppLog.log("interstitial: load ad");
            if (adManager != null)
                adManager.loadInterstitial();
        } else
            AppLog.log("interstitial: not ready yet");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // From here until onResume, fragment transactions in showDescriptionFragment and
        // hideDescriptionPanel are skipped.
        stateSaved = true;

        outState.putBoolean(descLayMaxedKey, isDescriptionMaximized());
        outState.putBoolean(descLayVisibilityKey, isDescriptionVisible());

        // onCreate reads these two weights back so a recreated activity restores the panel split
        // exactly as it was.
        outState.putFloat("key_1", binding.content.board.description.getRoot().getYWeight());
        outState.putFloat("key_2", binding.content.board.wordList.getYWeight());

    }

    /**
     * Debug actions reached from the im_debug drawer item; the index in the click handler must
     * match the order of the options list.
     */
    private void showDebugMenu() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

        builder.setTitle("Debug");

        List<String> options = new ArrayList<>();
        options.add("Add 200 Favorite items");
        options.add("Add 200 History items");
        options.add("Show AdInspector");
        options.add("Go To alarm permission");
        options.add("Request In App Review");

        builder.setItems(options.toArray(new String[0]), (dialog, which) -> {
            DictionaryHelper helper = DictionaryHelper.getInstance(MainActivity.this, null);

            if (which == 0) {
                helper.addTestFavorites();
            } else if (which == 1) {
                helper.addTestHistory();
            } else if (which == 2) {
                MobileAds.openAdInspector(this, MainActivity::logAdInspectorError);
            } else if (which == 3) {
                // The exact-alarm settings screen exists only from API 31, so on older versions
                // the option does nothing.
                if (Build.VERSION.SDK_INT >= 31)
                    startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                            Uri.parse("package:" + getPackageName())));
            } else if (which == 4)
                requestInAppReview();
        });

        builder.create().show();
    }

    private static void logAdInspectorError(AdInspectorError error) {
        AppLog.log("adinspector: " + error.getMessage());
    }

    /**
     * Skipped when another dialog was shown this launch. Each call below 10 only increments the
     * stored counter. At 10 or more it asks Play for a review flow. After the flow completes, the
     * counter is set to -10, so the next request needs 20 more calls (from -10 up to 10). A failed
     * request leaves the counter unchanged, so the next call tries again.
     */
    public void requestInAppReview() {

        AppLog.log("requestInAppReview: starting...");

        if (appRateState != null && appRateState.isDialogShown())
            return;

        int value = Prefs.getInt(this, "in_app_review_request_count", 0);

        AppLog.log("requestInAppReview: requestCount: " + value);

        // the review flow is only requested after ten attempts
        if (value < 10) {
            Prefs.putInt(this, "in_app_review_request_count", value + 1);
            return;
        }

        try {

            ReviewManager manager = ReviewManagerFactory.create(this);

            Task<ReviewInfo> request = manager.requestReviewFlow();

            request.addOnCompleteListener(task -> launchReviewFlow(manager, "in_app_review_request_count", task));

        } catch (Exception e) {

            AppLog.log("requestInAppReview: requestCount: error: " + e.getMessage());

        }

    }

    /**
     * Only a successful request launches the review flow; on failure the counter is unchanged, so
     * requestInAppReview asks again next time.
     */
    private void launchReviewFlow(ReviewManager manager, String key, Task<ReviewInfo> task) {

        AppLog.log("requestInAppReview: addOnCompleteListener: isSuccessful:" + task.isSuccessful());

        if (task.isSuccessful()) {

            ReviewInfo reviewInfo = task.getResult();

            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);

            flow.addOnCompleteListener(task1
                    -> {

                onReviewFlowDone(key, task1);

            });

        }
    }

    /**
     * Resets the counter to -10 whether or not the flow reported success, since the flow result
     * does not say if a review was left.
     */
    private void onReviewFlowDone(String key, Task<Void> task) {

        AppLog.log("requestInAppReview: addOnCompleteListener2:" + task.isSuccessful());

        Prefs.putInt(this, key, -10);

    }

    /**
     * ifInterstitial is passed to hideDescriptionPanel as showFullOrFinish, so it only matters
     * when a visible panel has to close first.
     */
    private void navigateToItem(int itemId,
                                TransitionCallback callback, boolean ifInterstitial) {

        // When hidden, the panel opens directly. When already visible, it is first closed and then
        // reopened with the new item once the close animation ends.
        if (!isDescriptionVisible()) {

            showDescriptionFragment(itemId);

            animateDescriptionIn(new TransitionCallback() {

                @Override
                public void onComplete() {

                    // currentItemId is updated only after the slide-in finishes, so the duplicate
                    // check uses the last completed item.
                    currentItemId = itemId;

                    if (callback != null)
                        callback.onComplete();
                }
            });
        } else {

            // The new item opens from the close listener through openItemWithTransition, after the
            // fragment cleanup and back stack pop have run.
            hideDescriptionPanel(() -> openItemWithTransition(itemId, callback), ifInterstitial);

        }

    }

    /**
     * Public entry point that always allows an interstitial during the close step; openItem uses
     * it with a null callback.
     */
    public void navigateToItemWithCallback(int itemId,
                                           TransitionCallback callback) {

        navigateToItem(itemId, callback, true);

    }

    /**
     * Replaces the description fragment and pushes a "desc_pop_stack" entry, but only when state
     * is not saved or an onNewIntent is being handled. Either way, the container's translationZ is
     * raised to 100 so the panel draws above neighbouring views.
     */
    public void showDescriptionFragment(int index) {

        if (!stateSaved || inNewIntent) {
            try {
                DescriptionFragment description = DescriptionFragment.newInstance(index);

                getSupportFragmentManager().beginTransaction()
                        .replace(binding.content.board.description.container.getId(), description,
                                "desc_fragment_key")
                        .addToBackStack("desc_pop_stack")
                        .commit();

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance()
                        .recordException(e);
                e.printStackTrace();

            }

        }

        ViewCompat.setTranslationZ(binding.content.board.description.container, 100);

    }

    /**
     * Marks the panel visible before the slide, makes the board visible when the animation starts,
     * and slides its yFraction from 1 (off screen) to 0 over 600 ms; the callback runs when the
     * slide ends.
     */
    public void animateDescriptionIn(final TransitionCallback callback) {

        setDescriptionVisible(true);

        ObjectAnimator animation_2 = ObjectAnimator.ofFloat(binding.content.board.getRoot(), "yFraction", 1f, 0f);
        animation_2.setDuration(600);
        animation_2.setInterpolator(new DecelerateInterpolator(2f));

        animation_2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {

                if (callback != null)
                    callback.onComplete();
            }

            @Override
            public void onAnimationStart(Animator animation) {

                if (binding.content.board.getRoot() != null)
                    binding.content.board.getRoot().setVisibility(View.VISIBLE);

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.play(animation_2);

        animatorSet.start();

    }

    private void registerClipboardListener() {

        ClipboardManager clipboardManager = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboardManager != null)
            clipboardManager.addPrimaryClipChangedListener(clipboardListener);
    }

    /**
     * The duplicate check uses currentItemId, which showItemWithDirection and the slide-in
     * callbacks update.
     */
    private void openItemWithTransition(final int index, final TransitionCallback callback) {

        // Reopening the item that is already current does nothing. That item stays closed after
        // the close animation.
        if (index == currentItemId)
            return;

        showDescriptionFragment(index);

        animateDescriptionIn(new TransitionCallback() {

            @Override
            public void onComplete() {

                currentItemId = index;

                if (callback != null)
                    callback.onComplete();
            }
        });

    }

    /**
     * Clears the static active instance held by several page fragments; each restart path calls
     * this between finish and startActivity.
     */
    private void resetSingletons() {

        BooksFragment.clearActiveInstance();
        SearchFragment.clearActiveInstance();
        FavoritesFragment.clearActiveInstance();
        NotesFragment.clearActiveInstance();
        StudySheetFragment.clearActiveInstance();
        HistoryFragment.clearActiveInstance();

    }

    @Override
    public boolean isDescriptionMaximized() {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.boards_desc_layout_min_y_weight, typedValue, true);
        float min_y_weight = typedValue.getFloat();

        return binding.content.board.description.getRoot().getYWeight() > min_y_weight;
    }

    /**
     * Called by the TabLayoutMediator for each position, so tab titles follow the adapter's sorted
     * page order.
     */
    private void setTabTitle(TabLayout.Tab tab, final int position) {
        tab.setText(pagerAdapter.getTitle(position));
    }

    @Override
    public void onContentReady() {

    }

    @Override
    public void onFragmentDialogVisibilityChange(boolean flag) {

        AppLog.log("jordan: onFragmentDialogVisibilityChange: " + flag);

        binding.adContainer.setAlpha(flag ? 0f : 1f);
    }

    /**
     * Returns false in the ad-free build or when the factory declines for this source; otherwise
     * it returns true even if the activity is finishing or showing fails. A successful show sets
     * the shared dialog flag. Source 1 comes from setupAfterConsent and source 0 from
     * onBackPressed.
     */
    private boolean showAppPromote(final int source) {

        if
        (Helper.isAdFreeVersion()) {
            return false;
        }

        AppLog.log("apppromote: 1: " + Helper.isAdFreeVersion());

        if (!PromoteDialog.FACTORY.shouldShow(getApplicationContext(), source)) {
            return false;
        }

        AppLog.log("apppromote: 2");

        final PromoteDialog fragment = PromoteDialog.FACTORY.newInstance(source);

        fragment.getLifecycle().addObserver(this);

        AppLog.log("apppromote: 3");

        if (!isFinishing()) {
            AppLog.log("apppromote: 4");

            try {

                fragment.show(getSupportFragmentManager(), "app_promote_dialog");

                appRateState.setDialogShown(true);

                AppLog.log("apppromote: 5");

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {

        LocaleHelper.init(base);

        Context wrapped = LocaleContextWrapper.wrap(base,
                LocaleHelper.getLocale(base));

        super.attachBaseContext(wrapped);
    }

    /**
     * Adds the banner view to its container and then loads a banner. addView throws if the view
     * already has a parent, and that exception is ignored, so a second attach only reloads.
     */
    private void attachBannerAd() {

        if (adManager != null && adManager.getBannerView() != null) {
            try {
                binding.adContainer.addView(adManager.getBannerView());
            } catch (Exception ignored) {
            }
        }

        if (adManager != null)
            adManager.loadBanner();
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip it, and
     * it is not requested when notifications are already enabled.
     */
    private void requestNotificationPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {

                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{
                                Manifest.permission.POST_NOTIFICATIONS
                        }, 5454);

            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        handleResume();
        isResumed = true;

        if (!isAdFree() && adManager != null && !adManager.isBannerLoaded())
            adManager.loadBanner();

        if (Prefs.isRestartRequired(this) || Prefs.isReloadRequired(this)) {

            Prefs.clearCache();
            Prefs.setRestartRequired(this, false);
            Prefs.setReloadRequired(this, false);
            return;
        }

        getWindow().setStatusBarColor(Prefs.getStatusBarColor(this));

        boolean dataUpdated = false;

        if (Prefs.isDataChanged(this)) {
            Prefs.setDataChanged(this, false);
            dataUpdated = true;
        }

        if (Prefs.consumeFlag(this, "key_up_book")) {
            dispatchEvent(new AnalyticsLogger.BooksUpdated(-1));
            dataUpdated = true;
        }

        if (Prefs.consumeFlag(this, "key_up_book_itm")) {
            dispatchEvent(new AnalyticsLogger.BookItemsUpdated());
            dataUpdated = true;
        }

        if (Prefs.consumeFlag(this, "key_up_fav")) {
            dispatchEvent(new AnalyticsLogger.FavoritesUpdated(-1));
            dataUpdated = true;
        }

        if (Prefs.consumeFlag(this, "key_up_note")) {
            dispatchEvent(new AnalyticsLogger.NotesUpdated(-1));
            dataUpdated = true;
        }
        if (Prefs.consumeFlag(this, "key_up_his")) {
            dispatchEvent(new AnalyticsLogger.HistoryUpdated(-1));
            dataUpdated = true;
        }

        if (dataUpdated) {

            dispatchEvent(new AnalyticsLogger.DataUpdated());
        }

        stateSaved = false;

        // Reports idle to the test idling helper once resume work is done, so UI tests can wait
        // for it.
        IdlingHelper.setIdleState(true);

        Log.v("jordan", "jordan test: setIdleState true");

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (Prefs.isThemeChanged(this)) {
            Prefs.setThemeChanged(false, this);

            Intent intent = getIntent();
            finish();
            resetSingletons();
            startActivity(intent);
            return;
        }

        if (!Prefs.isRestartRequired(this) && !Prefs.isReloadRequired(this))
            return;

        Intent intent = getIntent();
        finish();
        resetSingletons();
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        // Billing, media and the clipboard listener are released before super.onDestroy. The
        // dictionary helper is closed afterwards.
        BillingManager.INSTANCE.release();

        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                .removePrimaryClipChangedListener(clipboardListener);

        MediaHelper.stopPlayback();

        MediaHelper.release();

        super.onDestroy();

        // The dictionary helper is closed after super.onDestroy, as the existing comment above
        // notes.
        DictionaryHelper helper =
                DictionaryHelper.getInstance(MainActivity.this, null);

        helper.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handlePause();
    }

    /**
     * Handles results from signInLauncher. On success it shows a toast and opens the drawer so the
     * new account details are visible. On failure it includes the error message when there is one.
     * The header is refreshed in both cases.
     */
    private void handleSignInResult(FirebaseAuthUIAuthenticationResult result) {

        IdpResponse response = result.getIdpResponse();

        if (result.getResultCode().intValue() == Activity.RESULT_OK) {

            Toast.makeText(this, R.string.sign_in_success,
                    Toast.LENGTH_SHORT).show();

            binding.drawerLayout.openDrawer(Gravity.LEFT);
        } else {
            if (response != null && response.getError() != null) {
                Toast.makeText(this,
                        getString(R.string.sign_in_failed) + "\nError:" +
                                response.getError().getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.sign_in_failed), Toast.LENGTH_SHORT).show();
            }
        }

        refreshNavHeader();

    }

    @Override
    public void setAppBarExpanded(boolean expand, boolean animate) {
        if (binding != null)
            binding.content.appBarLayout.setExpanded(expand, animate);

    }

    /**
     * Hides the banner for ad-free users and shows it otherwise; with no ad manager it does
     * nothing.
     */
    public void refreshAdsVisibility() {
        if (isAdFree()) {
            if (adManager != null)
                adManager.hideBanner();
        } else {
            if (adManager != null)
                adManager.showBanner();
        }
    }

    /**
     * Expands the app bar, closes the drawer without animation, and jumps to the tab for this page
     * id; an id with no page (position -1) changes nothing.
     */
    public void selectPage(int id) {
        binding.content.appBarLayout.setExpanded(true, true);
        binding.drawerLayout.closeDrawer(GravityCompat.START, false);

        int position = pagerAdapter.getPosition(id);
        if (position > -1)
            binding.content.viewPager.setCurrentItem(position, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int value = Prefs.getScreenOrientation(this);

        AppLog.log("screen: value: " + value);

        // Stored value 2 locks portrait and 3 locks landscape; any other value leaves orientation
        // to the system.
        if (value == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (value == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Prefs.applyTheme(Prefs.isNightMode(getApplicationContext()), this);

        super.onCreate(savedInstanceState);

        firebaseAuth = FirebaseAuth.getInstance();

        firebaseStorage = FirebaseStorage.getInstance();

        storageRef = firebaseStorage.getReference();

        // Any exception here is ignored so startup continues.
        try {
            AlarmController.fixAlarmsBug(this);
        } catch (Exception ignored) {
        }

        AlarmController.initAlarmsFirstTime(this);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        setSupportActionBar(binding.content.toolbar);
        binding.drawerLayout
                .setDrawerElevation(1f);

        binding.content.toolbar.setBackgroundColor(
                Prefs.getToolbarColor(this)

        );

        drawerToggle = new ActionBarDrawerToggle(this,
                binding.drawerLayout, binding.content.toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        binding.drawerLayout.addDrawerListener(drawerToggle);

        drawerToggle.syncState();

        binding.navigationView.setNavigationItemSelectedListener(this);

        // A null tint list keeps the drawer icons in their own drawable colors.
        binding.navigationView.setItemIconTintList(null);

        binding.navigationView.setItemTextColor(null);

        binding.content.toolbar.setNavigationOnClickListener(view1 -> toggleDrawer(view1));

        pagerAdapter = new PagesAdapter(

                getSupportFragmentManager(), getLifecycle());

        // Pages are built before the adapter is attached to the pager, so the first layout already
        // has the full list.
        setupPageList();

        binding.content.viewPager.setAdapter(pagerAdapter);

        // The mediator is built with automatic tab refresh on adapter changes and without smooth
        // scrolling when a tab is tapped.
        new TabLayoutMediator(binding.content.tabLayout, binding.content.viewPager, true, false,
                (tab, position) -> {
                    setTabTitle(tab, position);
                }).attach();

        binding.content.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        binding.content.tabLayout.setVisibility(
                Prefs.isTabBarVisible(this) ? View.VISIBLE : View.GONE);

        // Each page change expands the app bar, highlights the matching drawer item, notifies all
        // fragments, and closes an open description panel with interstitials allowed.
        binding.content.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {

                binding.content.appBarLayout
                        .setExpanded(true, true);

                checkMenuItem(pagerAdapter.getPageId(position));

                dispatchEvent(new AnalyticsLogger.PageChanged());

                if (isDescriptionVisible())
                    hideDescriptionPanel(null, true);
            }
        });

        registerClipboardListener();

        // Test runs skip the remote config fetch, so topics, module loading, billing, ads and the
        // promote dialog never start there.
        if (!TestMode.isRunning()) {
            initConsent();
        }

        setupNavigationMenu();
        onSetupDone();

        // Only a fresh launch selects the default page; after recreation the pager keeps its
        // restored position.
        if (savedInstanceState == null)
            restoreDefaultStartPage();

        // DictionaryHelper calls onExitPending to set the flag and onShowExitDialog to ask the
        // user; the dialog only appears when the flag is set and the activity is resumed.
        DictionaryHelper.getInstance(MainActivity.this, null)
                .exitCallback = new ExitCallback() {
            @Override
            public void onExitPending() {
                markExitPending();
            }

            @Override
            public void onShowExitDialog() {
                showExitConfirmDialog();
            }
        };

        // Restores the panel state saved in onSaveInstanceState: a visible panel is shown fully
        // slid in (yFraction 0), and both weights are put back.
        if (savedInstanceState != null) {

            boolean descVisibility = savedInstanceState.getBoolean(descLayVisibilityKey, false);

            setDescriptionVisible(descVisibility);

            if (isDescriptionVisible()) {
                binding.content.board.getRoot().setVisibility(View.VISIBLE);

                binding.content.board.getRoot().setYFraction(0f);
            }

            binding.content.board.description.getRoot().setYWeight(savedInstanceState.getFloat("key_1"));

            binding.content.board.wordList.setYWeight(savedInstanceState.getFloat("key_2"));

        }

        // Outside tests, the rate dialog, word of the day and in-app review run in this order;
        // each later one checks the shared dialog flag set by the earlier ones.
        if (!TestMode.isRunning()) {

            LiveController.attach(this, getSupportFragmentManager());

            setupRateDialog();

            showWordOfTheDay();

            requestInAppReview();

        }

        getWindow().setStatusBarColor(Prefs.getStatusBarColor(this));

        firebaseAuth.getCurrentUser();

        Analytics.setUserProperty(this, Analytics.UserProperty.NIGHT_MODE,
                Prefs.isNightMode(getApplicationContext()) ? "true" : "false");

        Analytics.setUserProperty(this, Analytics.UserProperty.APP_COLOR,
                "" + Prefs.getAppColor(this));

        Analytics.setUserProperty(this, Analytics.UserProperty.DEFAULT_START_PAGE,
                "" + Prefs.getDefaultStartPage(this));

        Analytics.setUserProperty(this, Analytics.UserProperty.RECENT_SEARCH_ENABLED,
                Prefs.isRecentSearchEnabled(this) ? "true" : "false");

        handleSendIntent();

        SyncHelper.start(this);

        AlarmController.registerAlarms(MainActivity.this);

        // the launch intent is handled after a short delay on the UI thread
        new TaskBase<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {

                try {
                    // Sleeps 200 ms off the UI thread, then handles alarm extras before widget
                    // extras on the UI thread; each handler removes its own extras, so handling
                    // them again does nothing.
                    Thread.sleep(200);
                } catch (Exception e) {
                }

                runOnUiThread(() -> {
                    handleAlarmIntent(getIntent());
                    handleWidgetIntent(getIntent());
                });

                return null;
            }
        }.execute("");

        completeSetup();

        requestNotificationPermission();

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        dispatchEvent(new AnalyticsLogger.PageChanged());

        if (isDescriptionVisible())
            hideDescriptionPanel(null, true);

        if (menuItem.getGroupId() == R.id.mg_pages) {

            selectPage(id);

            return true;
        }

        if (id == R.id.dm_donate) {
            // Donate does nothing when billing is disabled, which matches setupNavigationMenu
            // hiding the donate group in that case.
            if (Prefs.isBillingEnabled(this))
                onMenuDonateSelected();
        } else if (id == R.id.im_support) {
            Helper.contactUs(this, "contact");
            Analytics.log(Analytics.Screen.MAIN, Analytics.Event.CONTACT, this);
        } else if (id == R.id.im_share_app) {
            Helper.shareApp(this, "Home");
            Analytics.log(Analytics.Screen.MAIN, Analytics.Event.SHARE_APP, this);
        } else if (id == R.id.im_rate) {
            Helper.rateApp(this);
            Analytics.log(Analytics.Screen.MAIN, Analytics.Event.RATE, this);
        } else if (id == R.id.im_help) {
            Helper.openHelp(this);
        } else if (id == R.id.im_appstore) {

            String appstoreAddress =
                    RemoteConfigHelper.getConfig(this).getString("app_store_app_url");

            if (!appstoreAddress.isEmpty())
                Helper.openUrl(this, appstoreAddress);

        } else if (id == R.id.im_settings) {

            binding.drawerLayout.closeDrawers();

            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            startActivity(intent);

            return true;
        } else if (id == R.id.im_dictionaries_list) {

            binding.drawerLayout.closeDrawers();

            Intent intent = new Intent(MainActivity.this, DictionaryListActivity.class);

            intent.putExtra("enable_back_button", true);

            startActivity(intent);

            return true;
        } else if (id == R.id.im_sign_in) {
            showSignInDialog();
        } else if (id == R.id.im_sign_out) {
            showSignOutDialog();
        } else if (id == R.id.im_info) {
            showInfoSheet();
        } else if (id == R.id.im_word_of_the_day) {
            WordDayDialog fragment = WordDayDialog.FACTORY.create();
            fragment.getLifecycle().addObserver(this);
            if (!isFinishing()) {
                try {
                    fragment.show(getSupportFragmentManager(), "word_of_the_day");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else if (id == R.id.im_debug) {
            showDebugMenu();
        }

        binding.drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        if (intent != null && intent.hasExtra("recreate_activity")
                && intent.getExtras().getBoolean("recreate_activity")) {

            Log.v("jordan", "jordan: onNewIntent: 1: " + intent.getExtras().getBoolean("recreate_activity"));

            Intent launchIntent = getIntent();
            launchIntent.removeExtra("recreate_activity");
            finish();
            resetSingletons();

            startActivity(launchIntent);
            return;
        }

        inNewIntent = true;

        if (intent != null) {

            handleAlarmIntent(intent);
            handleWidgetIntent(intent);
        }

        inNewIntent = false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == signInRequestCode) {
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == Activity.RESULT_OK) {

                Toast.makeText(this, R.string.sign_in_success,
                        Toast.LENGTH_SHORT).show();

                binding.drawerLayout.openDrawer(Gravity.LEFT);
            } else {
                if (response != null && response.getError() != null) {
                    Toast.makeText(this,
                            getString(R.string.sign_in_failed) + "\nError:" +
                                    response.getError().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.sign_in_failed), Toast.LENGTH_SHORT).show();
                }
            }

            refreshNavHeader();

        } else {

            Fragment donateFragment = getSupportFragmentManager().findFragmentByTag("donate_manager");

            if (donateFragment != null)
                donateFragment.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * Package-private bridge that lets SignInCompleteListener trigger the private
     * refreshNavHeader.
     */
    static void refreshNavHeaderFromOutside(MainActivity activity) {
        activity.refreshNavHeader();
    }

    /**
     * Shown only while an exit is pending and the activity is resumed; the dialog cannot be
     * cancelled, "yes" finishes the activity, and any exception while showing it is ignored.
     */
    private void showExitConfirmDialog() {

        if (!exitPending || !isResumed)
            return;

        try {

            MaterialAlertDialogBuilder builder =
                    new MaterialAlertDialogBuilder(this);

            builder.setMessage(R.string.exit_message);

            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            exitPending = true;

                            finish();

                        }
                    });

            builder.setCancelable(false);
            builder.show();


        } catch (Exception ignored) {

        }

    }

    /**
     * The "donate_manager" tag is what onActivityResult uses to pass results back to this dialog.
     */
    private void onMenuDonateSelected() {

        DonateDialogFragment donateFragment = new DonateDialogFragment();

        donateFragment.getLifecycle().addObserver(this);

        if (!isFinishing())
            try {
                donateFragment.show(getSupportFragmentManager(), "donate_manager");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
    }

    /**
     * Called when the description slide-in finishes, after currentItemId has been updated.
     */
    public interface TransitionCallback {
        void onComplete();
    }

    /**
     * Implemented in onCreate and handed to DictionaryHelper, which triggers the exit flag and the
     * exit confirmation dialog.
     */
    public interface ExitCallback {
        void onExitPending();

        void onShowExitDialog();

    }


}
