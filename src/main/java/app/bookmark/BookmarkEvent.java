package app.bookmark;

import app.core.Item;

/** An item put in a book. */
public class BookmarkEvent {

    /**
     * The bookmark's entryId is set when the host stores the event.
     */
    public final Item item;
    public final Bookmark bookmark;

    public BookmarkEvent(Item item, Bookmark bookmark) {
        this.item = item;
        this.bookmark = bookmark;
    }
}
