package app.core;

/** One lookup of an item: when, and how often it was looked up before. */
public class HistoryItem {

    public int id;
    public int itemId;
    public Item item;
    public int lookupCount;
    /** Seconds since the epoch. */
    public int timestamp;

    /**
     * Keeps itemId equal to the bound item's id. A null item throws.
     */
    public void bind(Item item) {
        this.item = item;
        this.itemId = item.id;
    }
}
