/*
 * Lists every item that db.getAllItems returns and reloads only on a ModulesChanged event.
 */
package studysheet;

import com.bravolor.mainmodel.helper.DictionaryHelper;

import java.util.List;

import app.core.AnalyticsLogger;
import common.ListPage;

/** Page 8: every item of the dictionary, in dictionary order. */
public class StudySheetFragment extends ListPage {

    @Override
    protected List<Row> loadRows(DictionaryHelper db) {
        return itemRows(db.getAllItems());
    }

    @Override
    protected boolean isRefreshedBy(AnalyticsLogger event) {
        return event instanceof AnalyticsLogger.ModulesChanged;
    }

    @Override
    public int getNavigationId() {
        return 8;
    }
}
