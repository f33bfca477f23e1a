package common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.DictionaryHelper;

import java.util.ArrayList;
import java.util.List;

import app.core.AnalyticsLogger;
import app.core.BaseFragment;
import app.core.Item;

/**
 * A page that lists rows read from DictionaryHelper (page_list with page_row rows). A tap opens
 * the row's item; the events a page names, and DataUpdated, read the rows again.
 */
public abstract class ListPage extends BaseFragment implements AdapterView.OnItemClickListener {

    /** One row: the id it opens (an item, or a book on the Books page) and its two lines. */
    public static class Row {
        public final int id;
        public final CharSequence title;
        public final CharSequence subtitle;

        public Row(int id, CharSequence title, CharSequence subtitle) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
        }

        @NonNull
        @Override
        public String toString() {
            // ArrayAdapter writes toString() into R.id.row_title, so this is the row's first line.
            return String.valueOf(title);
        }
    }

    protected View searchBar;
    protected TextView header;
    /**
     * This list backs the adapter. refresh() changes it in place and notifies; assigning a new
     * list would leave the adapter showing the old one.
     */
    private final List<Row> rows = new ArrayList<>();
    private ArrayAdapter<Row> adapter;

    /** MainActivity calls it for each page when it is destroyed; the pages keep no static instance. */
    public static void clearActiveInstance() {
    }

    /** The rows to show now. */
    protected abstract List<Row> loadRows(DictionaryHelper db);

    /** Whether this event changes what the page shows. */
    protected abstract boolean isRefreshedBy(AnalyticsLogger event);

    /** The source type Prefs.setItemSource stores for an item opened here (0: all items). */
    protected int getItemSourceType() {
        return 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_list, container, false);
        searchBar = view.findViewById(R.id.page_search_bar);
        header = view.findViewById(R.id.page_header);
        ListView list = view.findViewById(R.id.page_list);
        adapter = new ArrayAdapter<Row>(inflater.getContext(), R.layout.page_row, R.id.row_title, rows) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Views are recycled, so the subtitle's text and visibility are set on every call.
                // Otherwise a reused row would keep the previous subtitle.
                View row = super.getView(position, convertView, parent);
                TextView subtitle = row.findViewById(R.id.row_subtitle);
                CharSequence text = getItem(position).subtitle;
                subtitle.setText(text);
                // An empty or null subtitle hides the line, leaving a one-line row.
                subtitle.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs here, because refresh() needs the view.
        refresh();
    }

    /** Reads the rows again; does nothing while the page has no view. */
    public void refresh() {
        // Events and settings changes can arrive before the view is created or after it is gone.
        if (getView() == null || getContext() == null)
            return;
        rows.clear();
        // loadRows runs on the calling thread.
        rows.addAll(loadRows(DictionaryHelper.getInstance(requireContext(), null)));
        adapter.notifyDataSetChanged();
        // The list, or the empty view when there are no rows (set here, as a detached list does not update it).
        getView().findViewById(R.id.page_list).setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.page_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEvent(AnalyticsLogger event) {
        // BaseFragment handles the event before this page's own check.
        super.onEvent(event);
        if (isRefreshedBy(event))
            refresh();
    }

    /** DataUpdated and SettingsChanged arrive here through BaseFragment.onEvent. */
    @Override
    public void onSettingsChanged() {
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is an index into rows, since the list adds no header rows.
        onRowClick(rows.get(position));
    }

    /** Opens the row's item in the description panel. */
    protected void onRowClick(Row row) {
        // Nothing happens while there is no componentBox.
        if (componentBox != null)
            componentBox.openItemFromList(row.id, getItemSourceType());
    }

    protected static Row itemRow(Item item) {
        // A null subtitle, for an item without a category, hides the second line.
        return new Row(item.id, item.title, item.category != null ? item.category.name : null);
    }

    protected static List<Row> itemRows(List<Item> items) {
        List<Row> result = new ArrayList<>();
        for (Item item : items)
            result.add(itemRow(item));
        return result;
    }
}
