package com.bravolor.mainmodel.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The search settings the Search page applies: how the query matches titles (MatchFilter) and
 * whether descriptions are searched too (FlagFilter). Filters are shared by every search.
 */
public class SearchFilter {

    /**
     * The two filter kinds. FilterKey equality compares only this value, so a list kept through
     * Filters.add holds at most one filter of each kind.
     */
    public enum FilterType { FILTER, FLAG }

    /** A filter, equal to any other filter of the same type whatever its class. */
    public static class FilterKey {
        public final FilterType type;

        public FilterKey(FilterType type) {
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            // The class and fields are ignored: a MatchFilter in either mode equals any other
            // MatchFilter.
            return o instanceof FilterKey && ((FilterKey) o).type == type;
        }

        @Override
        public int hashCode() {
            return type.hashCode();
        }
    }

    /** Match the query at the start or the end of the title (at the start when none is set). */
    public static class MatchFilter extends FilterKey {
        public Filters.MatchMode mode;

        public MatchFilter(Filters.MatchMode mode) {
            super(FilterType.FILTER);
            this.mode = mode;
        }
    }

    /** Search the descriptions as well as the titles. */
    public static class FlagFilter extends FilterKey {
        public boolean enabled;

        public FlagFilter() {
            this(false);
        }

        public FlagFilter(boolean enabled) {
            super(FilterType.FLAG);
            this.enabled = enabled;
        }

        /** Stores the flag in the settings, where it survives a restart. */
        public void apply(Context context) {
            Prefs.setFullTextSearch(context, enabled);
        }
    }

    public static class Filters {

        public enum MatchMode { START_WITH, END_WITH }

        private static final List<FilterKey> FILTERS = new ArrayList<>();
        private static boolean restored;

        /** The filters in use, or null when there are none. The first call restores the saved flag. */
        public static synchronized List<FilterKey> getFilters(Context context) {
            // The saved flag is restored only once, and only when a context is given. A call with
            // a null context leaves the restore for a later call.
            if (!restored && context != null) {
                restored = true;
                if (Prefs.isFullTextSearch(context)) FILTERS.add(new FlagFilter(true));
            }
            // The shared list itself is returned, not a copy.
            return FILTERS.isEmpty() ? null : FILTERS;
        }

        public static synchronized void add(FilterKey filter) {
            // Because equality is by type, this drops the current filter of the same kind. The new
            // one then goes to the end, so setting a filter replaces its value.
            FILTERS.remove(filter);
            FILTERS.add(filter);
        }

        public static synchronized void clear() {
            // Marked as restored so a later getFilters does not add the saved flag back after a
            // clear.
            restored = true;
            FILTERS.clear();
        }
    }
}
