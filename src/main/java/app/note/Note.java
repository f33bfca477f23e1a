package app.note;

import app.core.Item;

/** A user note on an item: kind 0 is shown in the first note area, any other kind in the second. */
public class Note {

    public int id;
    public int itemId;
    /**
     * 0 selects the first note area, every other value the second. NoteDialog writes only 0 or 1.
     */
    public int kind;
    public String text;
    public Item item;

    public Note() {
    }

    public Note(int itemId, int kind, String text) {
        this.itemId = itemId;
        this.kind = kind;
        this.text = text;
    }

    public int getKind() {
        return kind;
    }

    public CharSequence getText() {
        return text;
    }
}
