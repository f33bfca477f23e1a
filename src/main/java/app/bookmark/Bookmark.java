package app.bookmark;

/**
 * A book (a named list of items, id and label) as it is shown for an item: with color, note and
 * the entryId of the item's row in the book. new Bookmark(int) is a key that matches by book id;
 * new Bookmark(float) is a key that matches by entry id.
 */
public class Bookmark {

    public int id;
    public int entryId;
    public String label;
    public int color;
    public String note;
    private final boolean entryKey;

    public Bookmark(int id) {
        this.id = id;
        entryKey = false;
    }

    public Bookmark(float entryId) {
        // The float type selects this constructor over Bookmark(int). The fraction is dropped:
        // 12.9f gives entryId 12.
        this.entryId = (int) entryId;
        entryKey = true;
    }

    public Bookmark(int id, String label) {
        this.id = id;
        this.label = label;
        entryKey = false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Bookmark))
            return false;
        Bookmark b = (Bookmark) o;
        // If either side is an entry key, entry ids decide; otherwise book ids do. For example,
        // new Bookmark(5f) equals any Bookmark whose entryId is 5, whatever its book id.
        return entryKey || b.entryKey ? entryId == b.entryId : id == b.id;
    }

    @Override
    public int hashCode() {
        // a key may match by book id or by entry id, so no field can take part
        return 0;
    }
}
