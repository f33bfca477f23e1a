package app.core;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.bookmark.Bookmark;
import app.bookmark.BookmarkEvent;

/**
 * Base of every page and of the description. componentBox is the host activity while attached.
 * onEvent turns the events of the bus into the hooks below; an event a fragment sent itself (same
 * source id) is not handed back to it.
 */
public abstract class BaseFragment extends Fragment {

    protected ComponentBox componentBox;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Under any other host, componentBox stays null and shouldSkipSetup returns true.
        if (context instanceof ComponentBox)
            componentBox = (ComponentBox) context;
    }

    @Override
    public void onDetach() {
        // Cleared so that a detached fragment no longer reaches the activity.
        componentBox = null;
        super.onDetach();
    }

    public void onEvent(AnalyticsLogger event) {
        // -1 is never skipped. Host events reach everyone, and a fragment with no page id hears
        // even its own sends. A page with id 3 does not get back an event it sent with 3.
        if (event.sourceId != -1 && event.sourceId == getSourceId())
            return;
        // Event types not listed in this chain are ignored here.
        if (event instanceof AnalyticsLogger.SettingsChanged || event instanceof AnalyticsLogger.DataUpdated) {
            onSettingsChanged();
        } else if (event instanceof AnalyticsLogger.Paused) {
            onPauseSaveScroll();
        } else if (event instanceof AnalyticsLogger.DownloadEvent) {
            onItemDownloaded(((AnalyticsLogger.DownloadEvent) event).item);
        } else if (event instanceof AnalyticsLogger.RemoveDownloadEvent) {
            onDownloadReset(((AnalyticsLogger.RemoveDownloadEvent) event).itemId);
        } else if (event instanceof AnalyticsLogger.DownloadCancelled) {
            onDownloadCancelled();
        } else if (event instanceof AnalyticsLogger.WordSelectedEvent) {
            onWordSelected(((AnalyticsLogger.WordSelectedEvent) event).itemId);
        } else if (event instanceof AnalyticsLogger.AddedToBook) {
            onBookmarkAdded(((AnalyticsLogger.AddedToBook) event).bookmarkEvent);
        } else if (event instanceof AnalyticsLogger.BookmarkUpdated) {
            onBookmarkUpdated(((AnalyticsLogger.BookmarkUpdated) event).bookmark);
        } else if (event instanceof AnalyticsLogger.BookmarkDeleted) {
            onRemoveBookmarkById(((AnalyticsLogger.BookmarkDeleted) event).bookmarkId);
        } else if (event instanceof AnalyticsLogger.HighlightRemoved) {
            onRemoveHighlight(((AnalyticsLogger.HighlightRemoved) event).entryId);
        } else if (event instanceof AnalyticsLogger.RemovedFromBook) {
            AnalyticsLogger.RemovedFromBook e = (AnalyticsLogger.RemovedFromBook) event;
            onRemoveBookmarkMatch(e.entryId, e.itemId);
        } else if (event instanceof AnalyticsLogger.BookmarksCleared) {
            // Deleting every book goes to clearAllHighlights; removing every entry goes to
            // onClearHighlights.
            clearAllHighlights();
        } else if (event instanceof AnalyticsLogger.HighlightsCleared) {
            onClearHighlights();
        }
    }

    /** False vetoes the host's back press. */
    public boolean allowBackPress() {
        return true;
    }

    /** The id this fragment sends its events with. */
    public int getSourceId() {
        // Pages override getNavigationId, and their events are sent with that id.
        return getNavigationId();
    }

    /** The page id of this fragment in the host's pager, -1 when it is no page. */
    public int getNavigationId() {
        return -1;
    }

    public String getTitleText() {
        return "";
    }

    /** Setup is skipped when the fragment has no host to work with. */
    public boolean shouldSkipSetup() {
        // A finishing activity also counts as no host.
        return componentBox == null || getActivity() == null || getActivity().isFinishing();
    }

    /** Whether this fragment adds its items to the host's toolbar menu. */
    public void setToolbarMenuEnabled(boolean enabled) {
        // The menu items come through the fragment's options-menu callbacks.
        setHasOptionsMenu(enabled);
    }

    // Hooks for the events; a fragment overrides those it shows.

    public void onSettingsChanged() {
    }

    public void onPauseSaveScroll() {
    }

    public void onItemDownloaded(Item item) {
    }

    public void onDownloadReset(int itemId) {
    }

    public void onDownloadCancelled() {
    }

    public void onWordSelected(int itemId) {
    }

    public void onBookmarkAdded(BookmarkEvent event) {
    }

    public void onBookmarkUpdated(Bookmark bookmark) {
    }

    public void onRemoveBookmarkById(int bookmarkId) {
    }

    public void onRemoveHighlight(int entryId) {
    }

    public void onRemoveBookmarkMatch(int entryId, int itemId) {
    }

    public void clearAllHighlights() {
    }

    public void onClearHighlights() {
    }
}
