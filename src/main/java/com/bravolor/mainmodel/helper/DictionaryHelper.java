package com.bravolor.mainmodel.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bookmark.Bookmark;
import app.core.Category;
import app.core.HistoryItem;
import app.core.Item;
import app.note.Note;

/**
 * The app's SQLite repository, one database per dictionary ("dictionary_UID.db").
 *
 * Dictionary tables, filled on first open from the active AppUnit's asset (JSON with "version",
 * "categories" [{id, name}], "items" [{id, lang, cat, title, text}] and "words" {"0": "...", "1":
 * "..."}), and replaced by Manager when a newer asset ships:
 *   categories(id INTEGER PRIMARY KEY, name TEXT, parent_id INTEGER)  parent 0 = top level
 *   items(id INTEGER PRIMARY KEY, title TEXT, norm TEXT, language INTEGER, category_id INTEGER,
 *         content BLOB, type INTEGER)  content: UTF-8 HTML whose links (a href="title") name other
 *         items; norm: Helper.normalizeWord(title); language 0 first, 1 second; type 0 dictionary,
 *         1 the user's own (kept on reload)
 *   wordle_words(word TEXT, language INTEGER, item_id INTEGER)  lower case, 4 to 7 letters; item_id
 *         is the item with that title in that language, 0 if none
 *   meta(key TEXT PRIMARY KEY, value TEXT)  "version" of the loaded asset
 * User tables (times in seconds since the epoch):
 *   item_edits(item_id INTEGER PRIMARY KEY, title TEXT, norm TEXT, content BLOB, removed INTEGER)
 *   favorites(item_id INTEGER PRIMARY KEY, added INTEGER)
 *   notes(item_id INTEGER PRIMARY KEY, kind INTEGER, text TEXT, updated INTEGER)
 *   history(id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, time INTEGER)
 *   books(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, color INTEGER)
 *   book_items(id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, item_id INTEGER,
 *         added INTEGER, note TEXT)
 *   downloads(item_id INTEGER PRIMARY KEY, time INTEGER)
 *   word_of_day(day INTEGER PRIMARY KEY, item_id INTEGER)  day = days since the epoch
 *   alarms(id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER, minute INTEGER, enabled INTEGER,
 *         app_unit_uid TEXT)
 * View entries(id, title, norm, language, category_id, content, type): the items with the user's
 * edits applied and removed ones left out; every item read goes through it.
 */
public class DictionaryHelper extends SQLiteOpenHelper {

    public static final int BOOKMARK_ADDED = 1;
    public static final int BOOKMARK_REMOVED = 0;

    /**
     * Run in this order by onCreate. The view comes last because it reads items and item_edits.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE categories(id INTEGER PRIMARY KEY, name TEXT, parent_id INTEGER DEFAULT 0)",
            "CREATE TABLE items(id INTEGER PRIMARY KEY, title TEXT, norm TEXT, language INTEGER,"
                    + " category_id INTEGER, content BLOB, type INTEGER DEFAULT 0)",
            "CREATE TABLE wordle_words(word TEXT, language INTEGER, item_id INTEGER)",
            "CREATE TABLE meta(key TEXT PRIMARY KEY, value TEXT)",
            "CREATE TABLE item_edits(item_id INTEGER PRIMARY KEY, title TEXT, norm TEXT, content BLOB,"
                    + " removed INTEGER DEFAULT 0)",
            "CREATE TABLE favorites(item_id INTEGER PRIMARY KEY, added INTEGER)",
            "CREATE TABLE notes(item_id INTEGER PRIMARY KEY, kind INTEGER, text TEXT, updated INTEGER)",
            "CREATE TABLE history(id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, time INTEGER)",
            "CREATE TABLE books(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, color INTEGER)",
            "CREATE TABLE book_items(id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER,"
                    + " item_id INTEGER, added INTEGER, note TEXT)",
            "CREATE TABLE downloads(item_id INTEGER PRIMARY KEY, time INTEGER)",
            "CREATE TABLE word_of_day(day INTEGER PRIMARY KEY, item_id INTEGER)",
            "CREATE TABLE alarms(id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER, minute INTEGER,"
                    + " enabled INTEGER, app_unit_uid TEXT)",
            "CREATE INDEX items_norm ON items(norm)",
            "CREATE INDEX history_item ON history(item_id)",
            "CREATE VIEW entries AS SELECT i.id, COALESCE(x.title, i.title) AS title,"
                    + " COALESCE(x.norm, i.norm) AS norm, i.language, i.category_id,"
                    + " COALESCE(x.content, i.content) AS content, i.type"
                    + " FROM items i LEFT JOIN item_edits x ON x.item_id = i.id"
                    + " WHERE COALESCE(x.removed, 0) = 0",
    };

    /** Item columns; content stays out of list queries. */
    private static final String COLUMNS = "SELECT e.id, e.title, e.language, e.category_id, c.name,"
            + " c.parent_id, e.type, EXISTS(SELECT 1 FROM favorites f WHERE f.item_id = e.id),"
            + " EXISTS(SELECT 1 FROM downloads d WHERE d.item_id = e.id)";
    /**
     * The surrounding spaces let a join, where or order clause be appended directly.
     */
    private static final String FROM = " FROM entries e LEFT JOIN categories c ON c.id = e.category_id ";

    /**
     * At most one open helper; it is replaced when the active dictionary changes.
     */
    private static DictionaryHelper instance;

    private final Context context;
    private final AppUnit unit;

    /** Asked to close the app after the dictionary was replaced under a running screen. */
    public MainActivity.ExitCallback exitCallback;

    private DictionaryHelper(Context context, AppUnit unit, SQLiteDatabase.CursorFactory factory) {
        // The uid in the file name gives each dictionary its own user data. The database version
        // is fixed at 1.
        super(context, "dictionary_" + unit.getUid() + ".db", factory, 1);
        this.context = context;
        this.unit = unit;
    }

    /** The shared helper of the active dictionary (made again when another one becomes active). */
    public static synchronized DictionaryHelper getInstance(Context context, SQLiteDatabase.CursorFactory factory) {
        AppUnit active = DictionaryConfiguration.getActiveAppUnit(context);
        // Also rebuilt when the application context differs from the stored one.
        if (instance == null || !instance.unit.getUid().equals(active.getUid())
                || instance.context != context.getApplicationContext()) {
            // The old helper is closed before the new one is made, so only one dictionary file is
            // held open here.
            if (instance != null) instance.close();
            instance = new DictionaryHelper(context.getApplicationContext(), active, factory);
        }
        return instance;
    }

    public static DictionaryHelper getInstance(Context context) {
        return getInstance(context, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SCHEMA) db.execSQL(sql);
        // Runs inside onCreate's transaction. If the asset cannot be read this throws, the
        // database keeps no version, and the next open runs onCreate again.
        loadDictionary(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // schema version 1 is the only one; a newer dictionary asset is loaded by Manager
    }

    // ---- dictionary data

    private JSONObject readAsset() throws IOException, JSONException {
        try (InputStream in = context.getAssets().open(unit.assetFile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream. The loop also stops on 0, which only an
            // empty buffer would return.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    public int getAssetVersion() {
        try {
            return readAsset().getInt("version");
        } catch (IOException | JSONException e) {
            // 0 when the asset is unreadable or has no version. getLoadedVersion also gives 0 when
            // nothing was loaded.
            return 0;
        }
    }

    /**
     * The version of the asset the tables were last filled from. The stored value always comes
     * from String.valueOf(int), so parseInt gets a number.
     */
    public int getLoadedVersion() {
        String v = string("SELECT value FROM meta WHERE key = 'version'");
        return v == null ? 0 : Integer.parseInt(v);
    }

    /** Replaces the dictionary tables with the asset's data; the user's tables stay. */
    public void reloadDictionary() {
        loadDictionary(getWritableDatabase());
    }

    private void loadDictionary(SQLiteDatabase db) {
        JSONObject data;
        try {
            data = readAsset();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("dictionary asset " + unit.assetFile + " unreadable", e);
        }
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM categories");
            // Only type 0 rows are cleared, so the user's own items survive. item_edits and the
            // other user tables are untouched, so edits of ids that come back still apply.
            db.execSQL("DELETE FROM items WHERE type = 0");
            db.execSQL("DELETE FROM wordle_words");
            JSONArray cats = data.getJSONArray("categories");
            SQLiteStatement insertCat = db.compileStatement("INSERT INTO categories(id, name, parent_id) VALUES (?, ?, ?)");
            for (int i = 0; i < cats.length(); i++) {
                JSONObject c = cats.getJSONObject(i);
                insertCat.bindLong(1, c.getInt("id"));
                insertCat.bindString(2, c.getString("name"));
                // The JSON key is "parent"; when it is missing the category is top level (0).
                insertCat.bindLong(3, c.optInt("parent", 0));
                insertCat.executeInsert();
            }
            Map<String, Integer> byTitle = new HashMap<>();
            JSONArray items = data.getJSONArray("items");
            // OR REPLACE lets a repeated id in the asset overwrite the earlier row instead of
            // failing the whole load.
            SQLiteStatement insertItem = db.compileStatement("INSERT OR REPLACE INTO items"
                    + "(id, title, norm, language, category_id, content, type) VALUES (?, ?, ?, ?, ?, ?, 0)");
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                String norm = Helper.normalizeWord(it.getString("title"), context);
                insertItem.bindLong(1, it.getInt("id"));
                insertItem.bindString(2, it.getString("title"));
                insertItem.bindString(3, norm);
                insertItem.bindLong(4, it.getInt("lang"));
                insertItem.bindLong(5, it.optInt("cat", 0));
                insertItem.bindBlob(6, it.getString("text").getBytes(StandardCharsets.UTF_8));
                insertItem.executeInsert();
                // The key is "language:norm", e.g. "0:" plus the normalized title. A later item
                // with the same title and language wins.
                byTitle.put(it.getInt("lang") + ":" + norm, it.getInt("id"));
            }
            JSONObject words = data.getJSONObject("words");
            SQLiteStatement insertWord = db.compileStatement("INSERT INTO wordle_words(word, language, item_id) VALUES (?, ?, ?)");
            for (int lang = 0; lang < 2; lang++) {
                // Words are split on whitespace. A missing language gives "", and leading space
                // gives an empty first piece; both are skipped.
                for (String w : words.optString(String.valueOf(lang)).split("\\s+")) {
                    if (w.isEmpty()) continue;
                    // Looked up by the normalized form, the same way titles were stored, so the
                    // word still finds its item when its spelling differs only in the way
                    // normalization removes.
                    Integer itemId = byTitle.get(lang + ":" + Helper.normalizeWord(w, context));
                    insertWord.bindString(1, w);
                    insertWord.bindLong(2, lang);
                    insertWord.bindLong(3, itemId == null ? 0 : itemId);
                    insertWord.executeInsert();
                }
            }
            // Written last inside the transaction, so the version changes only with a complete
            // load.
            db.execSQL("INSERT OR REPLACE INTO meta(key, value) VALUES ('version', ?)",
                    new Object[]{String.valueOf(data.getInt("version"))});
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            throw new IllegalStateException("dictionary asset " + unit.assetFile + " malformed", e);
        } finally {
            db.endTransaction();
        }
    }

    /** Tells the host screen that the app has to be closed and opened again. */
    public void requestExit() {
        // Read into a local, so a later change of the field does not affect the posted task.
        MainActivity.ExitCallback callback = exitCallback;
        if (callback == null) return;
        // Posted to the main thread because callers may run elsewhere. onExitPending always runs
        // before the dialog.
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onExitPending();
            callback.onShowExitDialog();
        });
    }

    // ---- query helpers

    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        // Every value is bound as text. Comparisons with integer columns still work because column
        // affinity converts the text, but comparisons between two bound values stay textual (see
        // getBookItems).
        for (int i = 0; i < values.length; i++) result[i] = String.valueOf(values[i]);
        return result;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String string(String sql, Object... values) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, args(values))) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private long number(String sql, Object... values) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, args(values))) {
            // 0 when there is no row. A NULL value, such as MAX over an empty table, also reads as
            // 0.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** Ids from a query whose first column is an item id, in the query's order. */
    List<Integer> ids(String sql, Object... values) {
        List<Integer> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args(values))) {
            while (c.moveToNext()) result.add(c.getInt(0));
        }
        return result;
    }

    private Item readItem(Cursor c) {
        // Column order follows COLUMNS: 0 id, 1 title, 2 language, 3 category id, 4 name, 5
        // parent, 6 type, 7 favorite, 8 downloaded.
        Item item = new Item(c.getInt(0), c.getString(1));
        item.languageIndex = c.getInt(2);
        // A NULL name means the LEFT JOIN found no category, and item.category stays unset.
        if (c.getString(4) != null) item.category = new Category(c.getInt(3), c.getString(4), c.getInt(5));
        item.type = c.getInt(6);
        // Both are EXISTS results: 1 when favorited or downloaded, else 0.
        item.status = c.getInt(7);
        item.downloadStatus = c.getInt(8);
        return item;
    }

    /** Items of "join/where/order" appended to the item columns. */
    private List<Item> items(String rest, Object... values) {
        List<Item> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(COLUMNS + FROM + rest, args(values))) {
            while (c.moveToNext()) result.add(readItem(c));
        }
        return result;
    }

    private Item fullItem(String where, boolean withBooks, boolean withDescription, Object... values) {
        Item item;
        // content is column 9, right after the columns readItem reads. LIMIT 1 takes the first
        // match.
        try (Cursor c = getReadableDatabase().rawQuery(COLUMNS + ", e.content" + FROM + where + " LIMIT 1", args(values))) {
            if (!c.moveToFirst()) return null;
            item = readItem(c);
            item.contentBytes = c.getBlob(9);
        }
        // The bytes are always read; decoding and the books query run only on request.
        if (withDescription) item.description = Helper.decodeContent(item.contentBytes);
        if (withBooks) item.bookmarks = getItemBooks(item.id);
        return item;
    }

    // ---- items

    /** The item with its content bytes; withBooks fills item.bookmarks, withDescription decodes the text. */
    public Item getItem(int id, boolean withBooks, boolean withDescription) {
        return fullItem("WHERE e.id = ?", withBooks, withDescription, id);
    }

    /** The item with this title (case and accents ignored when there is no exact match), or null. */
    public Item findItem(String title, boolean withBooks, boolean withDescription) {
        if (title == null) return null;
        // The exact title comes first; NOCASE folds ASCII letters only. The normalized form is
        // tried only when that finds nothing.
        Item item = fullItem("WHERE e.title = ? COLLATE NOCASE", withBooks, withDescription, title.trim());
        return item != null ? item
                : fullItem("WHERE e.norm = ?", withBooks, withDescription, Helper.normalizeWord(title, context));
    }

    /** Up to 10 items whose normalized title starts with the normalized query. */
    public List<Item> findWordList(String normalized) {
        // like() makes % _ and \ match literally: "a_b" becomes the pattern "a\_b%".
        return items("WHERE e.norm LIKE ? ESCAPE '\\' ORDER BY e.norm LIMIT 10", like(normalized) + "%");
    }

    private static String like(String s) {
        // The backslash is escaped first; otherwise the backslashes added for % and _ would be
        // doubled again.
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * The Search page's query: titles starting with the query (a MatchFilter ending with it makes
     * them end with it; a FlagFilter that is on searches the descriptions too), in one category when
     * categoryId > 0. An empty query lists every item.
     */
    public List<Item> search(String query, int categoryId, List<SearchFilter.FilterKey> filters) {
        // An empty query gives the pattern "%", which matches every item.
        String norm = like(Helper.normalizeWord(query, context));
        String pattern = norm + "%";
        boolean fullText = false;
        if (filters != null) {
            for (SearchFilter.FilterKey f : filters) {
                if (f instanceof SearchFilter.MatchFilter) {
                    // Any mode other than START_WITH matches the end. When several MatchFilters
                    // are given, the last one wins.
                    pattern = ((SearchFilter.MatchFilter) f).mode == SearchFilter.Filters.MatchMode.START_WITH
                            ? norm + "%" : "%" + norm;
                } else if (f instanceof SearchFilter.FlagFilter) {
                    // When several FlagFilters are given, the last one wins too.
                    fullText = ((SearchFilter.FlagFilter) f).enabled;
                }
            }
        }
        List<Object> values = new ArrayList<>();
        values.add(pattern);
        StringBuilder where = new StringBuilder("WHERE (e.norm LIKE ? ESCAPE '\\'");
        // CAST reads the UTF-8 blob as text. The trimmed raw query, not the normalized one, is
        // matched against the HTML, markup included.
        if (fullText) {
            where.append(" OR CAST(e.content AS TEXT) LIKE ? ESCAPE '\\'");
            values.add("%" + like(query.trim()) + "%");
        }
        where.append(")");
        // 0 or a negative id searches all categories.
        if (categoryId > 0) {
            where.append(" AND e.category_id = ?");
            values.add(categoryId);
        }
        // Language 0 comes before language 1, then items are ordered by normalized title.
        return items(where + " ORDER BY e.language, e.norm", values.toArray());
    }

    /** A random item id other than excludeId, or -1 when there is none. */
    public int getRandomItemId(int excludeId) {
        // id has integer affinity, so the text-bound excludeId compares as a number. An id that is
        // not present excludes nothing.
        List<Integer> found = ids("SELECT id FROM entries WHERE id <> ? ORDER BY RANDOM() LIMIT 1", excludeId);
        return found.isEmpty() ? -1 : found.get(0);
    }

    /** Every item in dictionary order (the study sheet). */
    public List<Item> getAllItems() {
        return items("ORDER BY e.id");
    }

    /** The child categories of parent (the root gives the top level). */
    public List<Category> getCategories(Category parent) {
        List<Category> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT id, name, parent_id FROM categories WHERE parent_id = ? ORDER BY name",
                args(parent == null ? Category.ROOT_ID : parent.id))) {
            while (c.moveToNext()) result.add(new Category(c.getInt(0), c.getString(1), c.getInt(2)));
        }
        return result;
    }

    /** Adds the user's own item; returns it, or null when the title is empty. */
    public Item addItem(String title, String html, int languageIndex, int categoryId) {
        if (title == null || title.trim().isEmpty()) return null;
        SQLiteDatabase db = getWritableDatabase();
        // Own ids start above 1,000,000 and above any larger id: with a maximum of 1,000,042 the
        // next is 1,000,043. An empty table or dictionary ids below that give 1,000,001.
        long id = Math.max(number("SELECT MAX(id) FROM items"), 1_000_000L) + 1;
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("title", title.trim());
        v.put("norm", Helper.normalizeWord(title, context));
        v.put("language", languageIndex);
        v.put("category_id", categoryId);
        v.put("content", (html == null ? "" : html).getBytes(StandardCharsets.UTF_8));
        v.put("type", 1);
        db.insert("items", null, v);
        return getItem((int) id, false, true);
    }

    /** Stores the user's version of an item's title and description. */
    public void updateItem(int id, String title, String html) {
        ContentValues v = new ContentValues();
        v.put("item_id", id);
        v.put("title", title.trim());
        v.put("norm", Helper.normalizeWord(title, context));
        v.put("content", (html == null ? "" : html).getBytes(StandardCharsets.UTF_8));
        v.put("removed", 0);
        // REPLACE overwrites an earlier edit and sets removed back to 0, so editing a hidden item
        // shows it again.
        getWritableDatabase().insertWithOnConflict("item_edits", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes the user's own item; hides a dictionary item until it is reset. */
    public void removeItem(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // number gives 0 for a missing id, so an unknown id takes the dictionary branch.
        if (number("SELECT type FROM items WHERE id = ?", id) == 1) {
            db.delete("items", "id = ?", args(id));
            db.delete("item_edits", "item_id = ?", args(id));
        } else {
            // Creates an empty edit row only if none exists, so an earlier edit keeps its title
            // and content. NULL title and content fall back to the item's own through COALESCE.
            db.execSQL("INSERT OR IGNORE INTO item_edits(item_id) VALUES (?)", new Object[]{id});
            db.execSQL("UPDATE item_edits SET removed = 1 WHERE item_id = ?", new Object[]{id});
        }
    }

    /** Drops the user's edits of a dictionary item. */
    public void resetItem(int id) {
        // Deleting the row also undoes the hiding done by removeItem.
        getWritableDatabase().delete("item_edits", "item_id = ?", args(id));
    }

    public boolean isEdited(int id) {
        return number("SELECT COUNT(*) FROM item_edits WHERE item_id = ?", id) > 0;
    }

    // ---- favorites

    /** Adds the item to the favorites or takes it out; notify marks the Favorites page for refresh. */
    public Integer toggleBookmark(int itemId, boolean notify) {
        SQLiteDatabase db = getWritableDatabase();
        int result;
        // The delete count decides the direction: a deleted row means the item was a favorite.
        if (db.delete("favorites", "item_id = ?", args(itemId)) > 0) {
            result = BOOKMARK_REMOVED;
        } else {
            // Reached only when no row exists, so the primary key cannot conflict.
            db.execSQL("INSERT INTO favorites(item_id, added) VALUES (?, ?)", new Object[]{itemId, now()});
            result = BOOKMARK_ADDED;
        }
        if (notify) Prefs.setFlag(context, "key_up_fav");
        return result;
    }

    public boolean isFavorite(int itemId) {
        return number("SELECT COUNT(*) FROM favorites WHERE item_id = ?", itemId) > 0;
    }

    /** Newest first. */
    public List<Item> getFavorites() {
        // rowid breaks ties between favorites added in the same second.
        return items("JOIN favorites x ON x.item_id = e.id ORDER BY x.added DESC, x.rowid DESC");
    }

    // ---- notes

    public Note getNote(int itemId) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT kind, text FROM notes WHERE item_id = ?", args(itemId))) {
            if (!c.moveToFirst()) return null;
            Note note = new Note(itemId, c.getInt(0), c.getString(1));
            // The id is the item id, because notes are keyed by item, one per item.
            note.id = itemId;
            return note;
        }
    }

    /** Adds or replaces the item's note (one per item). */
    public void saveNote(Note note) {
        // note.item takes precedence over note.itemId when both are set.
        int itemId = note.item != null ? note.item.id : note.itemId;
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO notes(item_id, kind, text, updated) VALUES (?, ?, ?, ?)",
                new Object[]{itemId, note.kind, note.text == null ? "" : note.text, now()});
    }

    public void deleteNote(Note note) {
        int itemId = note.item != null ? note.item.id : note.itemId;
        getWritableDatabase().delete("notes", "item_id = ?", args(itemId));
    }

    /** The notes with their items, newest first. */
    public List<Note> getNotes() {
        List<Note> result = new ArrayList<>();
        // The join goes through entries, so notes of removed items are not listed. Each note costs
        // one more query in getNote.
        for (Item item : items("JOIN notes x ON x.item_id = e.id ORDER BY x.updated DESC, x.rowid DESC")) {
            Note note = getNote(item.id);
            note.item = item;
            result.add(note);
        }
        return result;
    }

    // ---- history

    /** Logs a lookup; history mode 1 keeps only the latest lookup of each item. */
    public void addHistory(HistoryItem history) {
        if (history == null) return;
        int itemId = history.item != null ? history.item.id : history.itemId;
        SQLiteDatabase db = getWritableDatabase();
        // Mode 1 deletes the older lookups first, so that item's lookupCount is always 0.
        if (Prefs.getHistoryMode(context) == 1) db.delete("history", "item_id = ?", args(itemId));
        ContentValues v = new ContentValues();
        v.put("item_id", itemId);
        // A timestamp of 0 or less is replaced by the current time in seconds.
        v.put("time", history.timestamp > 0 ? history.timestamp : now());
        history.id = (int) db.insert("history", null, v);
    }

    public long getLookupCount(int itemId) {
        return number("SELECT COUNT(*) FROM history WHERE item_id = ?", itemId);
    }

    private List<HistoryItem> history(String where, Object... values) {
        List<HistoryItem> result = new ArrayList<>();
        // Columns 9 to 11 follow the item columns. Column 11 counts the same item's earlier
        // lookups, so an item's third lookup gets 2. The inner join drops lookups of removed
        // items.
        try (Cursor c = getReadableDatabase().rawQuery(COLUMNS + ", h.id, h.time,"
                + " (SELECT COUNT(*) FROM history k WHERE k.item_id = h.item_id AND k.id < h.id)"
                + " FROM history h JOIN entries e ON e.id = h.item_id"
                + " LEFT JOIN categories c ON c.id = e.category_id " + where
                + " ORDER BY h.time DESC, h.id DESC", args(values))) {
            while (c.moveToNext()) {
                HistoryItem h = new HistoryItem();
                h.bind(readItem(c));
                h.id = c.getInt(9);
                h.timestamp = c.getInt(10);
                h.lookupCount = c.getInt(11);
                result.add(h);
            }
        }
        return result;
    }

    /** Every lookup, newest first. */
    public List<HistoryItem> getHistory() {
        return history("");
    }

    /** The lookups of one item, newest first. */
    public List<HistoryItem> getItemHistory(int itemId) {
        return history("WHERE h.item_id = ?", itemId);
    }

    // ---- books (the user's named lists; app.bookmark.Bookmark)

    /** The books, by name: id, label (name), color. */
    public List<Bookmark> getBookmarks() {
        List<Bookmark> result = new ArrayList<>();
        // NOCASE orders by name ignoring case for ASCII letters only.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, name, color FROM books ORDER BY name COLLATE NOCASE", null)) {
            while (c.moveToNext()) {
                Bookmark b = new Bookmark(c.getInt(0), c.getString(1));
                b.color = c.getInt(2);
                result.add(b);
            }
        }
        return result;
    }

    public int addBook(String name, int color) {
        ContentValues v = new ContentValues();
        v.put("name", name.trim());
        v.put("color", color);
        return (int) getWritableDatabase().insert("books", null, v);
    }

    /** Puts the item in the book (once); returns the entry id. */
    public int addToBook(int bookId, int itemId) {
        // number gives 0 when there is no entry. AUTOINCREMENT ids start at 1, so 0 always means
        // absent.
        long existing = number("SELECT id FROM book_items WHERE book_id = ? AND item_id = ?", bookId, itemId);
        if (existing > 0) return (int) existing;
        ContentValues v = new ContentValues();
        v.put("book_id", bookId);
        v.put("item_id", itemId);
        v.put("added", now());
        return (int) getWritableDatabase().insert("book_items", null, v);
    }

    public void removeBookEntry(int entryId) {
        getWritableDatabase().delete("book_items", "id = ?", args(entryId));
    }

    /** The items of a book (bookId -1: of every book), newest entry first. */
    public List<Item> getBookItems(int bookId) {
        // Both ? are bound as text. CAST makes "-1" compare as a number; in SQLite a text value is
        // never less than 0. bookId -1 takes every book. An item in several books appears once,
        // placed by its newest entry (MAX(id)).
        return items("JOIN (SELECT item_id, MAX(id) AS entry FROM book_items WHERE CAST(? AS INTEGER) < 0 OR book_id = ?"
                + " GROUP BY item_id) x ON x.item_id = e.id ORDER BY x.entry DESC", bookId, bookId);
    }

    /** The books the item is in, newest entry first, with entryId and the entry's note. */
    public List<Bookmark> getItemBooks(int itemId) {
        List<Bookmark> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT b.id, b.name, b.color, x.id, x.note"
                + " FROM book_items x JOIN books b ON b.id = x.book_id WHERE x.item_id = ? ORDER BY x.id DESC",
                args(itemId))) {
            while (c.moveToNext()) {
                Bookmark b = new Bookmark(c.getInt(0), c.getString(1));
                b.color = c.getInt(2);
                b.entryId = c.getInt(3);
                b.note = c.getString(4);
                result.add(b);
            }
        }
        return result;
    }

    // ---- downloads

    /** Status 1 marks the item downloaded (kept for offline use), 0 removes the mark. */
    public void setDownloadStatus(int itemId, int status) {
        if (status == 1) {
            getWritableDatabase().execSQL("INSERT OR REPLACE INTO downloads(item_id, time) VALUES (?, ?)",
                    new Object[]{itemId, now()});
        } else {
            getWritableDatabase().delete("downloads", "item_id = ?", args(itemId));
        }
    }

    // ---- word of the day

    /** Today's word: chosen once a day from the device id and the date, then kept. Null if empty. */
    public Item getWordOfDay(String deviceId, Context context) {
        // Whole UTC days, at 86,400,000 ms each, so the word changes at UTC midnight.
        long day = System.currentTimeMillis() / 86_400_000L;
        long stored = number("SELECT item_id FROM word_of_day WHERE day = ?", day);
        // A stored item that was removed or deleted gets a new pick for the same day.
        Item item = stored > 0 ? getItem((int) stored, false, false) : null;
        if (item != null) return item;
        List<Integer> all = ids("SELECT id FROM entries ORDER BY id");
        if (all.isEmpty()) return null;
        // floorMod keeps the index in 0..size-1 even for negative hash codes. The same device and
        // day give the same index while the id list is unchanged.
        int index = Math.floorMod((deviceId + day).hashCode(), all.size());
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO word_of_day(day, item_id) VALUES (?, ?)",
                new Object[]{day, all.get(index)});
        return getItem(all.get(index), false, false);
    }

    // ---- reminders

    private AlarmItem readAlarm(Cursor c) {
        AlarmItem a = new AlarmItem();
        a.id = c.getInt(0);
        a.hour = c.getInt(1);
        a.minute = c.getInt(2);
        // Only the value 1 reads as enabled.
        a.enabled = c.getInt(3) == 1;
        a.appUnitUid = c.getString(4);
        return a;
    }

    public List<AlarmItem> getAlarms() {
        List<AlarmItem> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, hour, minute, enabled, app_unit_uid FROM alarms ORDER BY id", null)) {
            while (c.moveToNext()) result.add(readAlarm(c));
        }
        return result;
    }

    public AlarmItem getAlarm(int id) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT id, hour, minute, enabled, app_unit_uid FROM alarms WHERE id = ?", args(id))) {
            return c.moveToFirst() ? readAlarm(c) : null;
        }
    }

    /** Inserts (id 0) or updates the alarm; returns its id. */
    public int saveAlarm(AlarmItem alarm) {
        ContentValues v = new ContentValues();
        v.put("hour", alarm.hour);
        v.put("minute", alarm.minute);
        v.put("enabled", alarm.enabled ? 1 : 0);
        v.put("app_unit_uid", alarm.appUnitUid);
        // An id of 0 or less inserts, and the new row id is written back into the alarm.
        if (alarm.id > 0) {
            getWritableDatabase().update("alarms", v, "id = ?", args(alarm.id));
        } else {
            alarm.id = (int) getWritableDatabase().insert("alarms", null, v);
        }
        return alarm.id;
    }

    // ---- debug menu

    /** Adds 200 favorites: every item up to 200, then own test items for the rest. */
    public void addTestFavorites() {
        // Existing items are used first; addItem fills up to 200 when the dictionary has fewer.
        List<Integer> all = ids("SELECT id FROM entries ORDER BY id LIMIT 200");
        for (int i = all.size(); i < 200; i++) {
            // Test items are the user's own (type 1), so they survive a dictionary reload.
            Item item = addItem("test item " + (i + 1), "<p>Test entry " + (i + 1) + ".</p>", 0, 0);
            all.add(item.id);
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            long time = now();
            for (int id : all) {
                // The first id gets now and each next one a second earlier, so getFavorites lists
                // them in id order. REPLACE re-dates items that were already favorites.
                db.execSQL("INSERT OR REPLACE INTO favorites(item_id, added) VALUES (?, ?)", new Object[]{id, time--});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Prefs.setFlag(context, "key_up_fav");
    }

    /** Adds 200 lookups, one an hour back from now, going round the items. */
    public void addTestHistory() {
        List<Integer> all = ids("SELECT id FROM entries ORDER BY id");
        if (all.isEmpty()) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            long time = now();
            // Goes round the items: with 3 items the lookups go 0, 1, 2, 0. Lookup i is i hours
            // back, so the 200 lookups span about 8 days.
            for (int i = 0; i < 200; i++) {
                db.execSQL("INSERT INTO history(item_id, time) VALUES (?, ?)",
                        new Object[]{all.get(i % all.size()), time - 3600L * i});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Prefs.setFlag(context, "key_up_his");
    }
}
