/*
 * Lists the dictionaries from DictionaryConfiguration in a single-choice list with the active one
 * checked. A tap clears the Prefs cache, makes the chosen unit active, sets the restart flag and
 * closes the screen.
 */
package com.bravolor.mainmodel;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravolor.mainmodel.helper.Prefs;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

import java.util.List;

/**
 * The dictionaries known to DictionaryConfiguration, the active one checked. Choosing one makes it active and sets
 * the restart flag, so MainActivity restarts with it. The extra "enable_back_button" shows the back button.
 */
public class DictionaryListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.main_menu_dictionaries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("enable_back_button", false));

        List<AppUnit> units = DictionaryConfiguration.getAppUnits(this);
        AppUnit active = DictionaryConfiguration.getActiveAppUnit(this);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Row text comes from each AppUnit's toString, which ArrayAdapter uses for plain rows.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, units));
        // Units are matched by uid, and with no active unit nothing is checked.
        for (int i = 0; i < units.size(); i++)
            if (active != null && units.get(i).getUid().equals(active.getUid()))
                list.setItemChecked(i, true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Prefs.clearCache();
            DictionaryConfiguration.init(this, units.get(position));
            Prefs.setRestartRequired(this, true);
            finish();
        });
        setContentView(list);
    }

    /**
     * Up works like back, closing the screen without changing the choice.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
