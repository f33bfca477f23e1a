package app.core;

import android.content.Context;

import com.bravolor.mainmodel.helper.Helper;

import java.util.List;

import app.bookmark.Bookmark;

/** One dictionary entry, as DictionaryHelper reads it. */
public class Item {

    /** Intent extra with the id of the item to open (widget). */
    public static final String EXTRA_ITEM_ID = "extra_item_id";

    public int id;
    /** The headword. */
    public String title;
    /** The HTML description; null until read or decoded from contentBytes. */
    public String description;
    public byte[] contentBytes;
    public boolean isEncrypted;
    public boolean isCompressed;
    /** 0 = first language, 1 = second. */
    public int languageIndex;
    public Category category;
    /** 0 = the default type. */
    public int type;
    /** 1 = favorite (bookmarked), 0 = not. */
    public int status;
    /** 1 = downloaded, 0 = not. */
    public int downloadStatus;
    public String shareText;
    /** The books (Bookmark) this item is in; null when not read. */
    public List<Bookmark> bookmarks;

    public Item(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /** The description as HTML, decoded from the stored content when needed. */
    public String describe(Context context) {
        // The stored description wins; contentBytes is decoded only when there is none.
        if (description == null && contentBytes != null) {
            try {
                description = Helper.decodeContent(contentBytes);
            } catch (Exception e) {
                // A content that cannot be decoded reads as an empty description. No exception
                // reaches the caller.
                return "";
            }
        }
        return description != null ? description : "";
    }
}
