/*
 * Supplies the favorites list page: its rows come from the database's favorites, and it reloads on
 * favorites and bookmark change events.
 */
package favorites;

import com.bravolor.mainmodel.helper.DictionaryHelper;

import java.util.List;

import app.core.AnalyticsLogger;
import common.ListPage;

/** Page 3: the favorite items, newest first. */
public class FavoritesFragment extends ListPage {

    @Override
    protected List<Row> loadRows(DictionaryHelper db) {
        return itemRows(db.getFavorites());
    }

    @Override
    protected boolean isRefreshedBy(AnalyticsLogger event) {
        return event instanceof AnalyticsLogger.FavoritesUpdated
                || event instanceof AnalyticsLogger.BookmarkAdded
                || event instanceof AnalyticsLogger.BookmarkRemoved;
    }

    @Override
    protected int getItemSourceType() {
        // The item source type is 3, the same value as the navigation id below.
        return 3;
    }

    @Override
    public int getNavigationId() {
        return 3;
    }
}
