/*
 * A list page that searches as the user types: each text change in the query box refreshes, and
 * loadRows runs db.search with the query, the selected category's id or 0 without one, and the
 * saved Filters. A CategorySelected event sets the category and reloads; a tap on the header
 * clears it. The settings dialog reports back through onSave and onReset, both of which reload
 * with the new filters.
 */
package search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.DictionaryHelper;
import com.bravolor.mainmodel.helper.Prefs;
import com.bravolor.mainmodel.helper.SearchFilter.Filters;

import java.util.List;

import app.core.AnalyticsLogger;
import app.core.Category;
import common.ListPage;
import search.settings.SearchSettingsDialog;

/**
 * Page 1: the query box and its results, with the search settings' Filters applied. A selected
 * category limits the results to it until the header is tapped.
 */
public class SearchFragment extends ListPage implements SearchSettingsDialog.SettingsListener {

    private EditText queryBox;
    private Category category;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        searchBar.setVisibility(View.VISIBLE);
        queryBox = view.findViewById(R.id.page_query);
        // A text shared to the app (MainActivity selects this page for it) is looked up here.
        Intent intent = requireActivity().getIntent();
        // The shared text is set before the watcher is added, so putting it into the box does not
        // trigger its own refresh.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())
                && intent.getStringExtra(Intent.EXTRA_TEXT) != null)
            queryBox.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        queryBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refresh();
            }
        });
        // Opens the search settings dialog with this page as its listener.
        view.findViewById(R.id.page_settings).setOnClickListener(v -> showSettings());
        header.setOnClickListener(v -> {
            category = null;
            refresh();
        });
        super.onViewCreated(view, savedInstanceState);
    }

    private void showSettings() {
        SearchSettingsDialog dialog = SearchSettingsDialog.newInstance();
        dialog.setListener(this);
        if (componentBox != null)
            dialog.getLifecycle().addObserver(componentBox);
        dialog.show(getParentFragmentManager(), "search_settings");
    }

    @Override
    public void onSave() {
        refresh();
    }

    @Override
    public void onReset() {
        refresh();
    }

    @Override
    protected List<Row> loadRows(DictionaryHelper db) {
        // The header shows only while a category limits the results, and a tap on it clears that
        // category.
        header.setVisibility(category == null ? View.GONE : View.VISIBLE);
        if (category != null)
            header.setText(getString(R.string.pages_category, category.name));
        // 0 is passed as the category id when no category is set.
        return itemRows(db.search(queryBox.getText().toString(), category == null ? 0 : category.id,
                Filters.getFilters(requireContext())));
    }

    @Override
    public void onEvent(AnalyticsLogger event) {
        // The category is stored before super.onEvent handles the event, so any reload it causes
        // already uses the new category.
        if (event instanceof AnalyticsLogger.CategorySelected)
            category = ((AnalyticsLogger.CategorySelected) event).category;
        super.onEvent(event);
    }

    @Override
    protected boolean isRefreshedBy(AnalyticsLogger event) {
        return event instanceof AnalyticsLogger.CategorySelected
                || event instanceof AnalyticsLogger.ModulesChanged;
    }

    @Override
    protected void onRowClick(Row row) {
        super.onRowClick(row);
        // An item opened from a category keeps the category for the generator's AUTO mode.
        if (category != null)
            Prefs.setLastItemId(requireContext(), category.id);
    }

    @Override
    protected int getItemSourceType() {
        // Source type 1 while a category is set, otherwise 0.
        return category != null ? 1 : 0;
    }

    @Override
    public int getNavigationId() {
        return 1;
    }
}
