package app.core;

import app.bookmark.Bookmark;
import app.bookmark.BookmarkEvent;
import app.note.Note;
import modules.ModuleManager;

/**
 * The app's event bus: an event is built with the id of the page that sends it (-1 for the host)
 * and what it carries, handed to ComponentBox.dispatchEvent, which stores the data and passes the
 * event on to the pages and the description (BaseFragment.onEvent).
 */
public abstract class AnalyticsLogger {

    /**
     * The page id of the sender. BaseFragment skips an event whose id matches its own; -1 reaches
     * every fragment.
     */
    public final int sourceId;

    protected AnalyticsLogger(int sourceId) {
        this.sourceId = sourceId;
    }

    // -- host and page events

    public static class DescriptionClosed extends AnalyticsLogger {
        /**
         * Always sent by the host.
         */
        public DescriptionClosed() { super(-1); }
    }

    public static class CategorySelected extends AnalyticsLogger {
        public final Category category;
        public CategorySelected(int sourceId, Category category) { super(sourceId); this.category = category; }
    }

    public static class ClipboardChanged extends AnalyticsLogger {
        public ClipboardChanged() { super(-1); }
    }

    public static class PageChanged extends AnalyticsLogger {
        public PageChanged() { super(-1); }
    }

    public static class ModulesChanged extends AnalyticsLogger {
        public final ModuleManager.ModuleEvent moduleEvent;
        public ModulesChanged(int sourceId, ModuleManager.ModuleEvent moduleEvent) { super(sourceId); this.moduleEvent = moduleEvent; }
    }

    public static class BooksUpdated extends AnalyticsLogger {
        /**
         * The list of books changed. BookmarkDialog sends it with -1 before the entries of a new
         * book.
         */
        public BooksUpdated(int sourceId) { super(sourceId); }
    }

    public static class BookItemsUpdated extends AnalyticsLogger {
        public BookItemsUpdated() { super(-1); }
    }

    public static class FavoritesUpdated extends AnalyticsLogger {
        /**
         * BaseFragment.onEvent maps this to no hook.
         */
        public FavoritesUpdated(int sourceId) { super(sourceId); }
    }

    public static class NotesUpdated extends AnalyticsLogger {
        public NotesUpdated(int sourceId) { super(sourceId); }
    }

    public static class HistoryUpdated extends AnalyticsLogger {
        public HistoryUpdated(int sourceId) { super(sourceId); }
    }

    public static class DataUpdated extends AnalyticsLogger {
        /**
         * BaseFragment handles this the same as SettingsChanged, through onSettingsChanged.
         */
        public DataUpdated() { super(-1); }
    }

    public static class SettingsChanged extends AnalyticsLogger {
        public SettingsChanged(int sourceId) { super(sourceId); }
    }

    /** The host is pausing: pages save what they must keep (the description its scroll). */
    public static class Paused extends AnalyticsLogger {
        /**
         * Sent by handlePause.
         */
        public Paused() { super(-1); }
    }

    // -- item events

    public static class HistoryEvent extends AnalyticsLogger {
        public final HistoryItem historyItem;
        /**
         * The host stores historyItem with addHistory; no hook in BaseFragment receives it.
         */
        public HistoryEvent(int sourceId, HistoryItem historyItem) { super(sourceId); this.historyItem = historyItem; }
    }

    public static class DownloadEvent extends AnalyticsLogger {
        public final Item item;
        /**
         * The host sets item.id's download status to 1; pages get onItemDownloaded.
         */
        public DownloadEvent(int sourceId, Item item) { super(sourceId); this.item = item; }
    }

    public static class RemoveDownloadEvent extends AnalyticsLogger {
        public final int itemId;
        /**
         * The host sets the download status back to 0; pages get onDownloadReset.
         */
        public RemoveDownloadEvent(int sourceId, int itemId) { super(sourceId); this.itemId = itemId; }
    }

    public static class DownloadCancelled extends AnalyticsLogger {
        /**
         * Nothing is stored; pages get onDownloadCancelled.
         */
        public DownloadCancelled(int sourceId) { super(sourceId); }
    }

    public static class ItemSelectedEvent extends AnalyticsLogger {
        public final Item item;
        /**
         * Neither stored by the host nor mapped to a hook by BaseFragment.
         */
        public ItemSelectedEvent(int sourceId, Item item) { super(sourceId); this.item = item; }
    }

    public static class ItemOpenedEvent extends AnalyticsLogger {
        public final Item item;
        public ItemOpenedEvent(int sourceId, Item item) { super(sourceId); this.item = item; }
    }

    public static class ItemSharedEvent extends AnalyticsLogger {
        public final Item item;
        public ItemSharedEvent(int sourceId, Item item) { super(sourceId); this.item = item; }
    }

    public static class WordSelectedEvent extends AnalyticsLogger {
        /**
         * Carries only the item id; pages get onWordSelected.
         */
        public final int itemId;
        public WordSelectedEvent(int sourceId, int itemId) { super(sourceId); this.itemId = itemId; }
    }

    // -- notes

    public static class NoteAddedEvent extends AnalyticsLogger {
        public final Note note;
        /**
         * The host stores the note with saveNote.
         */
        public NoteAddedEvent(int sourceId, Note note) { super(sourceId); this.note = note; }
    }

    public static class NoteEditedEvent extends AnalyticsLogger {
        public final Note note;
        /**
         * Stored through the same saveNote call as an added note.
         */
        public NoteEditedEvent(int sourceId, Note note) { super(sourceId); this.note = note; }
    }

    public static class NoteDeletedEvent extends AnalyticsLogger {
        public final Note note;
        /**
         * The host removes the note with deleteNote.
         */
        public NoteDeletedEvent(int sourceId, Note note) { super(sourceId); this.note = note; }
    }

    // -- favorites (the item's bookmark status) and books (Bookmark lists)

    public static class BookmarkAdded extends AnalyticsLogger {
        public final Item item;
        /**
         * Sent by addBookmark with item.status already set to 1. The host stores nothing for it.
         */
        public BookmarkAdded(int sourceId, Item item) { super(sourceId); this.item = item; }
    }

    public static class BookmarkRemoved extends AnalyticsLogger {
        public final int itemId;
        /**
         * Carries only the id; the host stores nothing for it.
         */
        public BookmarkRemoved(int sourceId, int itemId) { super(sourceId); this.itemId = itemId; }
    }

    /** An item was put in a book (the event's bookmark); storing it sets the bookmark's entryId. */
    public static class AddedToBook extends AnalyticsLogger {
        public final BookmarkEvent bookmarkEvent;
        /**
         * The host writes the new entry id into the bookmark, so fragments that get the event
         * afterwards see it.
         */
        public AddedToBook(int sourceId, BookmarkEvent bookmarkEvent) { super(sourceId); this.bookmarkEvent = bookmarkEvent; }
    }

    /** An item left a book: its entry (Bookmark.entryId) is removed. */
    public static class RemovedFromBook extends AnalyticsLogger {
        public final int entryId;
        public final int itemId;
        /**
         * The host removes the entry by entryId; pages get both ids through onRemoveBookmarkMatch.
         */
        public RemovedFromBook(int sourceId, int entryId, int itemId) { super(sourceId); this.entryId = entryId; this.itemId = itemId; }
    }

    /** A book's label, color or note changed. */
    public static class BookmarkUpdated extends AnalyticsLogger {
        public final Bookmark bookmark;
        public BookmarkUpdated(int sourceId, Bookmark bookmark) { super(sourceId); this.bookmark = bookmark; }
    }

    /** A book was deleted. */
    public static class BookmarkDeleted extends AnalyticsLogger {
        public final int bookmarkId;
        /**
         * Pages get onRemoveBookmarkById.
         */
        public BookmarkDeleted(int sourceId, int bookmarkId) { super(sourceId); this.bookmarkId = bookmarkId; }
    }

    /** One entry (an item in a book) was removed, by its entry id, whatever the item. */
    public static class HighlightRemoved extends AnalyticsLogger {
        public final int entryId;
        /**
         * The host removes the entry with removeBookEntry, the same as RemovedFromBook.
         */
        public HighlightRemoved(int sourceId, int entryId) { super(sourceId); this.entryId = entryId; }
    }

    /** Every book was deleted. */
    public static class BookmarksCleared extends AnalyticsLogger {
        /**
         * Pages get clearAllHighlights.
         */
        public BookmarksCleared(int sourceId) { super(sourceId); }
    }

    /** Every entry of every book was removed. */
    public static class HighlightsCleared extends AnalyticsLogger {
        /**
         * Pages get onClearHighlights.
         */
        public HighlightsCleared(int sourceId) { super(sourceId); }
    }
}
