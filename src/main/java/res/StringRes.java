package res;

import com.bravolor.mainmodel.R;

/** Strings (R.string) of the word generator dialog under the names the code uses. */
public final class StringRes {
    /**
     * These are resource ids, not texts; resolve them with getString.
     */
    public static final int noSelection = R.string.no_selection;
    public static final int all = R.string.all;
    public static final int none = R.string.none;
    public static final int historyHour = R.string.history_hour;
    public static final int historyDay = R.string.history_day;
    public static final int historyWeek = R.string.history_week;
    public static final int historyMonth = R.string.history_month;
    public static final int historyAll = R.string.history_all;

    private StringRes() {
    }
}
