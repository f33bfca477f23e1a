/*
 * Finds the item id to show next, before, or at random for the description toolbar. generate
 * records the generation counter, collects candidate ids through sourceIds, and returns -1 if
 * stop() ran in the meantime. sourceIds uses the saved filters in MANUAL mode and the last list
 * type stored in Prefs in AUTO mode. source runs one query per source and keeps the order that
 * source's page shows. reset and addFilter change the shared filters list under the class lock,
 * and sourceIds copies it under the same lock before running any queries.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import app.dialog.WordGeneratorDialog;

/**
 * Picks the next, previous or a random item for the description toolbar. In AUTO mode the items
 * come from the list the current item was opened from (Prefs.getLastItemType / getLastItemId);
 * in MANUAL mode from the union of the filters the word generator dialog saved.
 */
public class WordGenerator {

    public enum GenerationMode { AUTO, MANUAL }

    public enum FilterSource { ALL, FAVORITE, NOTE, BOOKMARK, HISTORY, CATEGORY }

    public enum HistoryRange { HOUR, DAY, WEEK, MONTH, ALL }

    /** A source; equal to any filter of the same source, whatever its class. */
    public static class FilterItem {
        public final FilterSource source;

        public FilterItem(FilterSource source) {
            this.source = source;
        }

        @Override
        public boolean equals(Object o) {
            // Filters are equal when their source matches, whatever their class or settings, so
            // list lookups and removals treat all filters of one source as the same.
            return o instanceof FilterItem && ((FilterItem) o).source == source;
        }

        @Override
        public int hashCode() {
            return source.hashCode();
        }
    }

    /** Books or categories by id; null or a -1 entry means all of them. */
    public static class ListFilter extends FilterItem {
        public List items;

        public ListFilter(FilterSource source) {
            super(source);
        }
    }

    /** The items looked up within the range. */
    public static class HistoryFilter extends FilterItem {
        /**
         * ALL makes source set since to 0, so no time limit is applied to history.
         */
        public HistoryRange range = HistoryRange.ALL;

        public HistoryFilter() {
            super(FilterSource.HISTORY);
        }
    }

    /**
     * Read without the lock in sourceIds, so a change of mode takes effect on the next generation.
     */
    public static volatile GenerationMode mode = GenerationMode.AUTO;
    public static final List<FilterItem> filters = new ArrayList<>();

    /** Bumped by stop(): a generation that started before gives no item. */
    private static volatile int generation;
    private static final Random RANDOM = new Random();

    public static synchronized void reset() {
        filters.clear();
    }

    public static synchronized void setMode(GenerationMode newMode) {
        mode = newMode;
    }

    public static synchronized void addFilter(FilterItem filter) {
        // Removing first replaces any earlier filter of the same source, so each source appears at
        // most once and the newest one goes last.
        filters.remove(filter);
        filters.add(filter);
    }

    /** Ends any generation in progress, which then returns no item. */
    public static void stop() {
        // Any change to the counter makes the started != generation check in generate fail for a
        // run already in progress.
        generation++;
    }

    /** The id of the next, previous or a random item from the current source; -1 if there is none. */
    public static int generate(Context context, int itemId, WordGeneratorDialog.GeneratorType type) {
        int started = generation;
        // The LinkedHashSet removes ids that repeat across MANUAL sources and keeps the order they
        // were first seen; copying it to a list allows indexOf and get.
        List<Integer> ids = new ArrayList<>(sourceIds(context, itemId));
        if (started != generation) return -1;
        // If itemId is not in the list, index is -1. For ids [4, 7, 9] and itemId 5, NEXT gives 4
        // and PREVIOUS gives 9. For itemId 7, NEXT gives 9 and PREVIOUS gives 4. For itemId 9,
        // NEXT gives -1.
        int index = ids.indexOf(itemId);
        if (type == WordGeneratorDialog.GeneratorType.TYPE_NEXT) {
            return index + 1 < ids.size() ? ids.get(index + 1) : -1;
        }
        if (type == WordGeneratorDialog.GeneratorType.TYPE_PREVIOUS) {
            if (index < 0) return ids.isEmpty() ? -1 : ids.get(ids.size() - 1);
            return index > 0 ? ids.get(index - 1) : -1;
        }
        // Integer.valueOf makes this remove by value, not by position. Because the ids came from a
        // set, this drops the only copy, so a random pick never returns the current item.
        ids.remove(Integer.valueOf(itemId));
        return ids.isEmpty() ? -1 : ids.get(RANDOM.nextInt(ids.size()));
    }

    private static Set<Integer> sourceIds(Context context, int itemId) {
        DictionaryHelper db = DictionaryHelper.getInstance(context);
        Set<Integer> ids = new LinkedHashSet<>();
        if (mode == GenerationMode.MANUAL) {
            List<FilterItem> snapshot;
            synchronized (WordGenerator.class) {
                snapshot = new ArrayList<>(filters);
            }
            for (FilterItem f : snapshot) {
                List list = f instanceof ListFilter ? ((ListFilter) f).items : null;
                HistoryRange range = f instanceof HistoryFilter ? ((HistoryFilter) f).range : HistoryRange.ALL;
                ids.addAll(source(db, f.source, list, range));
            }
            return ids;
        }
        // one holds the single id passed to the BOOKMARK and CATEGORY sources.
        int lastId = Prefs.getLastItemId(context);
        List<Integer> one = new ArrayList<>();
        one.add(lastId);
        // Each stored type picks one source. Any other value falls to every entry ordered by id.
        switch (Prefs.getLastItemType(context)) {
            case 3:
                return new LinkedHashSet<>(source(db, FilterSource.FAVORITE, null, HistoryRange.ALL));
            case 2:
                return new LinkedHashSet<>(source(db, FilterSource.HISTORY, null, HistoryRange.ALL));
            case 5:
                return new LinkedHashSet<>(source(db, FilterSource.BOOKMARK, lastId > -1 ? one : null, HistoryRange.ALL));
            case 8:
                return new LinkedHashSet<>(source(db, FilterSource.NOTE, null, HistoryRange.ALL));
            case 1:
                // When no id is stored, the current item's category is used instead. If the item
                // has no category, -1 is used, which source treats as all categories.
                if (lastId <= -1) {
                    app.core.Item item = db.getItem(itemId, false, false);
                    one.set(0, item != null && item.category != null ? item.category.id : -1);
                }
                return new LinkedHashSet<>(source(db, FilterSource.CATEGORY, one, HistoryRange.ALL));
            default:
                return new LinkedHashSet<>(source(db, FilterSource.ALL, null, HistoryRange.ALL));
        }
    }

    /** The item ids of one source, in the order its page lists them. */
    private static List<Integer> source(DictionaryHelper db, FilterSource source, List list, HistoryRange range) {
        // A null list or a -1 entry selects every book or category.
        boolean all = list == null || list.contains(-1);
        List<Integer> result = new ArrayList<>();
        switch (source) {
            case FAVORITE:
                return db.ids("SELECT f.item_id FROM favorites f JOIN entries e ON e.id = f.item_id"
                        + " ORDER BY f.added DESC, f.rowid DESC");
            case NOTE:
                return db.ids("SELECT n.item_id FROM notes n JOIN entries e ON e.id = n.item_id"
                        + " ORDER BY n.updated DESC, n.rowid DESC");
            case HISTORY:
                long seconds = range == HistoryRange.HOUR ? 3600 : range == HistoryRange.DAY ? 86400
                        : range == HistoryRange.WEEK ? 7 * 86400 : range == HistoryRange.MONTH ? 30 * 86400 : 0;
                // since is in seconds. For DAY it is the current epoch second minus 86400; for ALL
                // it is 0.
                long since = seconds == 0 ? 0 : System.currentTimeMillis() / 1000 - seconds;
                // Grouping by item and ordering by the latest time lists each item once, most
                // recent first.
                return db.ids("SELECT h.item_id FROM history h JOIN entries e ON e.id = h.item_id"
                        + " WHERE h.time >= ? GROUP BY h.item_id ORDER BY MAX(h.time) DESC", since);
            case BOOKMARK:
                // For all books the loop runs once with -1, and CAST(? AS INTEGER) < 0 then
                // matches every book. Each item keeps its highest book_items id, so the latest
                // additions come first.
                for (Object book : all ? java.util.Collections.singletonList(-1) : list) {
                    int id = ((Number) book).intValue();
                    result.addAll(db.ids("SELECT x.item_id FROM (SELECT item_id, MAX(id) AS entry FROM book_items"
                            + " WHERE CAST(? AS INTEGER) < 0 OR book_id = ? GROUP BY item_id) x JOIN entries e ON e.id = x.item_id"
                            + " ORDER BY x.entry DESC", id, id));
                }
                return result;
            case CATEGORY:
                // category_id > 0 leaves out entries without a category. Results are ordered by
                // category, then by norm.
                if (all) return db.ids("SELECT id FROM entries WHERE category_id > 0 ORDER BY category_id, norm");
                for (Object category : list) {
                    result.addAll(db.ids("SELECT id FROM entries WHERE category_id = ? ORDER BY norm",
                            ((Number) category).intValue()));
                }
                return result;
            default:
                return db.ids("SELECT id FROM entries ORDER BY id");
        }
    }
}
