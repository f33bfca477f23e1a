/*
 * A list page that turns the database's history into rows of item id, title and relative time. It
 * reloads when a HistoryUpdated or HistoryEvent is posted.
 */
package app.description;

import android.text.format.DateUtils;

import com.bravolor.mainmodel.helper.DictionaryHelper;

import java.util.ArrayList;
import java.util.List;

import app.core.AnalyticsLogger;
import app.core.HistoryItem;
import common.ListPage;

/** Page 2: the lookups, newest first, each with when it was made. */
public class HistoryFragment extends ListPage {

    @Override
    protected List<Row> loadRows(DictionaryHelper db) {
        List<Row> rows = new ArrayList<>();
        // Each history entry's item must be bound, since its title is read without a null check.
        for (HistoryItem history : db.getHistory())
            rows.add(new Row(history.itemId, history.item.title,
                    DateUtils.getRelativeTimeSpanString(history.timestamp * 1000L)));
        return rows;
    }

    @Override
    protected boolean isRefreshedBy(AnalyticsLogger event) {
        return event instanceof AnalyticsLogger.HistoryUpdated
                || event instanceof AnalyticsLogger.HistoryEvent;
    }

    @Override
    protected int getItemSourceType() {
        return 2;
    }

    @Override
    public int getNavigationId() {
        return 2;
    }
}
