package app.core;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.DictionaryHelper;
import com.bravolor.mainmodel.helper.Prefs;

import java.util.ArrayList;
import java.util.List;

import ads.AdManager;
import ads.RewardedAd;
import ads.RewardedAdFactory;
import app.description.DescriptionFragment;
import app.tts.MyTextToSpeech;
import app.util.DeviceId;
import billing.PurchaseState;
import config.RemoteConfigHelper;

/**
 * Base of the host activity. It keeps the description panel's flags, the purchase state and the
 * shared rewarded ad, stores what the app events carry, and watches the dialogs it is added to as
 * a lifecycle observer: while any of them is started, onFragmentDialogVisibilityChange(true).
 */
public abstract class ComponentBox extends AppCompatActivity implements DefaultLifecycleObserver {

    /** Tag under which the description fragment is added to the board. */
    public static final String DESCRIPTION_TAG = "desc_fragment_key";

    private boolean descriptionVisible;
    private boolean descriptionLocked;
    private boolean resumed;
    private int visibleDialogs;
    /**
     * volatile so that a state set on another thread is seen by isAdFree.
     */
    private volatile PurchaseState purchaseState;
    private RewardedAd rewardedAd;
    /**
     * Guarded by its own lock; filled by runAction and emptied by handleResume.
     */
    private final List<Runnable> pendingActions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, which recreates restored fragments, so DeviceId is ready for
        // them.
        DeviceId.init(this);
        super.onCreate(savedInstanceState);
    }

    public abstract void showInterstitialAd();

    public abstract void expandDescription();

    public abstract void minimizeDescription();

    public abstract void maximizeDescription();

    public abstract boolean isDescriptionMaximized();

    public abstract AdManager getAdManager();

    public abstract FrameLayout getDialogContainer();

    public abstract String getDialogFragmentTag();

    public abstract void closeDescriptionPanel(MainActivity.DescriptionCloseListener listener);

    public abstract void hideDescriptionPanel(MainActivity.DescriptionCloseListener listener, boolean showFullOrFinish);

    public abstract void onCategorySelected(Category category);

    public abstract void openItem(int itemId);

    public abstract void openItemFromList(int itemId, int type);

    public abstract void showNextItem(int itemId);

    public abstract void showItemWithDirection(int itemId, MainActivity.SlideDirection direction);

    public abstract void restartActivity();

    public abstract void onContentReady();

    public abstract void onFragmentDialogVisibilityChange(boolean visible);

    public abstract void setAppBarExpanded(boolean expand, boolean animate);

    /**
     * Stores what an event carries: history lookups, download states, notes and book entries (the
     * senders only report). Subclasses forward the event to their fragments after calling this.
     */
    public void dispatchEvent(AnalyticsLogger event) {
        DictionaryHelper db = DictionaryHelper.getInstance(this, null);
        if (event instanceof AnalyticsLogger.HistoryEvent) {
            db.addHistory(((AnalyticsLogger.HistoryEvent) event).historyItem);
        } else if (event instanceof AnalyticsLogger.DownloadEvent) {
            // Status 1 marks the item downloaded; 0 resets it.
            db.setDownloadStatus(((AnalyticsLogger.DownloadEvent) event).item.id, 1);
        } else if (event instanceof AnalyticsLogger.RemoveDownloadEvent) {
            db.setDownloadStatus(((AnalyticsLogger.RemoveDownloadEvent) event).itemId, 0);
        } else if (event instanceof AnalyticsLogger.NoteAddedEvent) {
            db.saveNote(((AnalyticsLogger.NoteAddedEvent) event).note);
        } else if (event instanceof AnalyticsLogger.NoteEditedEvent) {
            db.saveNote(((AnalyticsLogger.NoteEditedEvent) event).note);
        } else if (event instanceof AnalyticsLogger.NoteDeletedEvent) {
            db.deleteNote(((AnalyticsLogger.NoteDeletedEvent) event).note);
        } else if (event instanceof AnalyticsLogger.AddedToBook) {
            AnalyticsLogger.AddedToBook e = (AnalyticsLogger.AddedToBook) event;
            // Subclasses forward after this, so fragments see the stored entryId in the event's
            // bookmark.
            e.bookmarkEvent.bookmark.entryId = db.addToBook(e.bookmarkEvent.bookmark.id, e.bookmarkEvent.item.id);
        } else if (event instanceof AnalyticsLogger.RemovedFromBook) {
            db.removeBookEntry(((AnalyticsLogger.RemovedFromBook) event).entryId);
        } else if (event instanceof AnalyticsLogger.HighlightRemoved) {
            db.removeBookEntry(((AnalyticsLogger.HighlightRemoved) event).entryId);
        }
    }

    /** Marks a newly added item as a favorite and tells the pages. */
    public void addBookmark(int itemId, int sourceId) {
        DictionaryHelper db = DictionaryHelper.getInstance(this, null);
        Item item = db.getItem(itemId, false, false);
        if (item == null)
            return;
        // Toggled only when the item is not a favorite yet, so a repeated call never unmarks it.
        if (!db.isFavorite(itemId))
            db.toggleBookmark(itemId, false);
        // Set on the sent object to match the stored favorite.
        item.status = 1;
        dispatchEvent(new AnalyticsLogger.BookmarkAdded(sourceId, item));
    }

    /**
     * Shows the given item again in the description panel, in place and without a slide: the new
     * fragment takes the current one's back-stack entry, so closing the panel leaves none behind.
     */
    public void reloadItem(int itemId) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentByTag(DESCRIPTION_TAG);
        // Id 0 means the fragment is in no container. After the state is saved, a commit would
        // throw.
        if (current == null || current.getId() == 0 || fm.isStateSaved())
            return;
        // The pop and the commit are queued and run in this order, so the new entry replaces the
        // old one instead of stacking on it.
        fm.popBackStack();
        fm.beginTransaction()
                .replace(current.getId(), DescriptionFragment.newInstance(itemId), DESCRIPTION_TAG)
                .addToBackStack("desc_pop_stack")
                .commit();
    }

    /**
     * Runs the action on the UI thread. While the activity is paused it waits for the next resume,
     * unless whenPaused is set.
     */
    public void runAction(Runnable action, boolean whenPaused) {
        if (resumed || whenPaused) {
            // runOnUiThread runs the action at once when called on the UI thread.
            runOnUiThread(action);
        } else {
            synchronized (pendingActions) {
                // Queued actions run directly in handleResume, on the thread that calls it.
                pendingActions.add(action);
            }
        }
    }

    public boolean isSpeaking() {
        return MyTextToSpeech.Companion.get().isSpeaking();
    }

    public void stopSpeech() {
        MyTextToSpeech.Companion.get().stop();
    }

    /** A text selection in progress locks the description panel against close requests. */
    public void setActionMode(boolean active) {
        descriptionLocked = active;
    }

    public boolean isDescriptionLocked() {
        return descriptionLocked;
    }

    public void setDescriptionVisible(boolean visible) {
        descriptionVisible = visible;
    }

    public boolean isDescriptionVisible() {
        return descriptionVisible;
    }

    /** The host's rewarded ad, made and loaded on first use; null when no provider gives one. */
    public RewardedAd rewardedAd() {
        // Made once; later calls return the same ad.
        if (rewardedAd == null) {
            rewardedAd = new RewardedAdFactory(
                    RemoteConfigHelper.getConfig(this).getString("app_ad_provider"), this).create();
            if (rewardedAd != null)
                rewardedAd.load();
        }
        return rewardedAd;
    }

    /** The latest purchase check result; null resets to not purchased. */
    public void onPurchaseStateChanged(PurchaseState state) {
        purchaseState = state;
        // The premium preference mirrors isAdFree, so a null state stores false.
        Prefs.setPremium(this, isAdFree());
    }

    public boolean isAdFree() {
        // Only Purchased counts; any other state, or null, is not ad-free.
        return purchaseState instanceof PurchaseState.Purchased;
    }

    public boolean isLandscapeMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isLargeScreen() {
        // The mask keeps the size bits, so both LARGE and XLARGE count.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Runs the actions that waited for the activity to come back. */
    public void handleResume() {
        // Set first, so an action that calls runAction while running goes straight to the UI
        // thread instead of the queue.
        resumed = true;
        List<Runnable> actions;
        synchronized (pendingActions) {
            // Copied and cleared under the lock and run outside it, so other threads can queue
            // while the actions run.
            actions = new ArrayList<>(pendingActions);
            pendingActions.clear();
        }
        for (Runnable action : actions)
            action.run();
    }

    /** Stops speech and lets the fragments save their scroll positions. */
    public void handlePause() {
        resumed = false;
        stopSpeech();
        // Pages get onPauseSaveScroll through this event.
        dispatchEvent(new AnalyticsLogger.Paused());
    }

    /** The last step of the host's setup: the content is ready. */
    public void completeSetup() {
        onContentReady();
    }

    // The dialogs this activity observes: a started dialog counts as visible.

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Counted so that several dialogs report one change. Two started dialogs give true once,
        // and false only when both have stopped.
        visibleDialogs++;
        if (visibleDialogs == 1)
            onFragmentDialogVisibilityChange(true);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // A stop with no counted start leaves the count at 0.
        if (visibleDialogs == 0)
            return;
        visibleDialogs--;
        if (visibleDialogs == 0)
            onFragmentDialogVisibilityChange(false);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // The observer stops watching a dialog once the dialog is destroyed.
        owner.getLifecycle().removeObserver(this);
    }
}
