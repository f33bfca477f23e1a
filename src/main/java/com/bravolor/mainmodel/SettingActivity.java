/*
 * Builds the settings screen in code: switches, labels and a start-page spinner in a vertical list
 * inside a ScrollView, each writing straight to Prefs. PAGES and TITLES give the pages in display
 * order. The spinner offers all of them, while the page switches skip Search. Each change is
 * stored at once and raises a flag for the next start instead of being applied here.
 */
package com.bravolor.mainmodel;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.bravolor.mainmodel.helper.Prefs;

/**
 * The settings MainActivity reads at start: night mode, the tab bar, the default start page and the enabled pages.
 * A night mode change sets the theme flag, any other change the restart flag; MainActivity's onRestart acts on them.
 */
public class SettingActivity extends AppCompatActivity {

    // the page ids as MainActivity lists them; Search (1) is always there, training (16) stands for 10, 12 and 17
    private static final int[] PAGES = {1, 15, 9, 11, 3, 5, 2, 8, 16, 14, 7};
    /**
     * Parallel to PAGES: TITLES[i] names page PAGES[i], so both arrays must keep the same length
     * and order.
     */
    private static final int[] TITLES = {R.string.page_title_search, R.string.page_title_meanings,
            R.string.page_title_books, R.string.page_title_quiz, R.string.page_title_favorites,
            R.string.page_title_notes, R.string.page_title_history, R.string.page_title_study_sheet,
            R.string.page_title_training, R.string.page_title_wordle, R.string.page_title_practice};

    private LinearLayout list;
    private Spinner startPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.main_menu_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels, e.g. 48 at density 3.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        list.setPadding(pad, pad, pad, pad);

        addSwitch(getString(R.string.main_settings_night_mode), Prefs.isNightMode(this), (view, on) -> {
            Prefs.setNightMode(on, this);
            Prefs.setThemeChanged(true, this);
        });
        addSwitch(getString(R.string.main_settings_tab_bar), Prefs.isTabBarVisible(this), (view, on) -> {
            Prefs.setTabBarVisible(this, on);
            Prefs.setRestartRequired(this, true);
        });

        String[] names = new String[PAGES.length];
        for (int i = 0; i < PAGES.length; i++)
            names[i] = getString(TITLES[i]);
        addLabel(R.string.main_settings_start_page);
        startPage = new Spinner(this);
        startPage.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        // A stored page not in PAGES gives index -1 and is shown as Search at position 0.
        startPage.setSelection(Math.max(0, indexOf(Prefs.getDefaultStartPage(this))));
        startPage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also runs for the initial selection. setStartPage ignores a page equal to the
                // stored one, so opening the screen with a listed start page sets no flag.
                setStartPage(PAGES[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        list.addView(startPage);

        addLabel(R.string.main_settings_pages);
        // Starts at 1 so Search gets no switch.
        for (int i = 1; i < PAGES.length; i++) {
            final int page = PAGES[i];
            // The training switch controls three stored page ids at once; any other switch
            // controls only its own page.
            final int[] ids = page == 16 ? new int[]{10, 12, 17} : new int[]{page};
            boolean enabled = false;
            for (int id : ids)
                enabled |= Prefs.isPageEnabled(this, id);
            // Turning off the current start page selects position 0. That callback stores Search
            // (1) as the start page and sets the restart flag.
            addSwitch(names[i], enabled, (view, on) -> {
                for (int id : ids)
                    Prefs.setPageEnabled(this, id, on);
                Prefs.setRestartRequired(this, true);
                // a page that is gone cannot be the start page: Search takes its place
                if (!on && Prefs.getDefaultStartPage(this) == page)
                    startPage.setSelection(0);
            });
        }

        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void setStartPage(int page) {
        if (page == Prefs.getDefaultStartPage(this))
            return;
        Prefs.setDefaultStartPage(this, page);
        Prefs.setRestartRequired(this, true);
    }

    /**
     * Linear search that returns -1 when the page is not listed.
     */
    private static int indexOf(int page) {
        for (int i = 0; i < PAGES.length; i++)
            if (PAGES[i] == page)
                return i;
        return -1;
    }

    private void addLabel(int text) {
        TextView label = new TextView(this);
        label.setText(text);
        // Top padding equal to the list's 16dp padding separates each section.
        label.setPadding(0, list.getPaddingTop(), 0, 0);
        list.addView(label);
    }

    private void addSwitch(String text, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        SwitchCompat view = new SwitchCompat(this);
        view.setText(text);
        // Checked before the listener is attached, so the initial state writes nothing to Prefs.
        view.setChecked(checked);
        view.setOnCheckedChangeListener(listener);
        list.addView(view);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
