/*
 * Shows a full-screen dialog where the user picks search settings: a start-with or end-with match
 * mode, an optional flag filter, a history range, and multi-select lists of bookmarks and
 * categories. onCreate loads bookmarks and categories from the database and seeds both selection
 * lists with -1. onCreateDialog restores or loads the current choices, wires the views to this
 * fragment's listeners and builds the Dialog. Popup menus edit the selection lists in place and
 * refresh their summary labels. Saving rebuilds the global Filters from the radio buttons and flag
 * box and calls SettingsListener.onSave; resetting clears Filters and calls onReset; both then
 * dismiss.
 */
package search.settings;

import android.app.Dialog;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.helper.DictionaryHelper;
import com.bravolor.mainmodel.helper.Prefs;
import com.bravolor.mainmodel.helper.SearchFilter.FilterKey;
import com.bravolor.mainmodel.helper.SearchFilter.FilterType;
import com.bravolor.mainmodel.helper.SearchFilter.Filters;
import com.bravolor.mainmodel.helper.SearchFilter.Filters.MatchMode;
import com.bravolor.mainmodel.helper.SearchFilter.FlagFilter;
import com.bravolor.mainmodel.helper.WordGenerator.HistoryRange;
import com.bravolor.mainmodel.helper.SearchFilter.MatchFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.bookmark.Bookmark;

import com.bravolor.mainmodel.R;

import analytics.Analytics;

import app.core.Category;
import app.core.ComponentBox;

/**
 * The fragment is the one click listener and check-change listener for its own views, so onClick
 * and onCheckedChanged are shared by every wired view and onClick dispatches on the clicked view's
 * id.
 */
public class SearchSettingsDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Optional callback: every use is null-checked. It is not written to the saved state, so a
     * recreated dialog has no listener until setListener is called again.
     */
    private SettingsListener listener;

    /**
     * The three popup menus are built on first use and then reused, so each show re-syncs their
     * check marks from the selection state.
     */
    PopupMenu historyMenu;
    PopupMenu bookmarksMenu;
    /**
     * Bookmark objects from the database, or an empty list if that query throws SQLiteException.
     */
    List bookmarks;
    /**
     * Filled only when the category preference is enabled in onCreate; otherwise it stays null.
     */
    List categories;
    PopupMenu categoriesMenu;
    /**
     * Raw lists of boxed Integer ids. The popup handlers keep each list either exactly [-1] or a
     * set of specific ids, and they re-add -1 whenever the list would become empty.
     */
    List selectedBookmarks;
    List selectedCategories;
    View selectAllRow;
    View bookmarkRow;
    View bookmarkAnchor;
    View historyAnchor;
    View categoryRow;
    View categoryAnchor;
    CheckBox selectAllBox;
    CheckBox bookmarkBox;
    CheckBox categoryBox;
    CheckBox categoryBoxTwo;
    CheckBox categoryBoxThree;
    CheckBox bookmarkBoxTwo;
    TextView historyLabel;
    TextView bookmarksLabel;
    TextView categoriesLabel;
    TextView summaryLabel;
    ComponentBox host;
    RadioButton startWithButton;
    RadioButton endWithButton;
    View extraRow;
    CheckBox flagBox;
    /**
     * Starts as ALL. It is changed only through the history popup and restored from the saved
     * state.
     */
    private HistoryRange selectedHistory = HistoryRange.ALL;
    DictionaryHelper database;
    /**
     * Lets onClick suppress the select-all reset in onCheckedChanged while it sets the five boxes
     * itself.
     */
    boolean watchCheckChanges = true;

    public static SearchSettingsDialog newInstance()
    {
        return new SearchSettingsDialog();
    }

    public void setListener(SettingsListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        // While watchCheckChanges is true, checking or unchecking any of the five listened boxes
        // by hand clears the select-all box, so it stops claiming that everything is selected. The
        // select-all branch in onClick sets the flag to false around its own bulk updates so that
        // this reset does not fire for them.
        if(this.watchCheckChanges) this.selectAllBox.setChecked(false);
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.s0)
        {
            this.resetSettings();
        }
        else if(view.getId() == R.id.t0)
        {
            this.saveSettings();
        }
        else if(view.getId() == R.id.u0)
        {
            this.cancel();
        }
        else if(view.getId() == R.id.r)
        {
            // The select-all box has no check-change listener of its own, so toggling it here does
            // not pass through onCheckedChanged.
            this.selectAllBox.setChecked(!this.selectAllBox.isChecked());

            // Without this, the first setChecked below would fire onCheckedChanged and uncheck
            // select-all. The other four boxes would then copy false, leaving select-all and
            // bookmarkBox out of step.
            this.watchCheckChanges = false;

            this.bookmarkBox.setChecked(this.selectAllBox.isChecked());
            this.categoryBox.setChecked(this.selectAllBox.isChecked());
            this.categoryBoxTwo.setChecked(this.selectAllBox.isChecked());
            this.categoryBoxThree.setChecked(this.selectAllBox.isChecked());
            this.bookmarkBoxTwo.setChecked(this.selectAllBox.isChecked());

            // Turned back on so later manual toggles clear select-all again.
            this.watchCheckChanges = true;
        }
        else if(view.getId() == R.id.v3)
        {
            // Clicking the row toggles its box, and that change reaches onCheckedChanged like a
            // direct tap on the box.
            this.bookmarkBox.setChecked(!this.bookmarkBox.isChecked());
        }
        else if(view.getId() == R.id.G7)
        {
            this.categoryBoxThree.setChecked(!this.categoryBoxThree.isChecked());
        }
        else if(view.getId() == R.id.Y3)
        {
            this.showHistoryMenu();
        }
        else if(view.getId() == R.id.h0)
        {
            this.showBookmarksMenu();
        }
        else if(view.getId() == R.id.I0)
        {
            this.showCategoriesMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The database helper is kept in a field; onCreate is its only use here.
        this.database = DictionaryHelper.getInstance(this.getActivity(), null);

        try
        {
            // A failed query falls back to an empty list so the menu and label code can still
            // iterate it.
            this.bookmarks = this.database.getBookmarks();
        }
        catch(SQLiteException e)
        {
            this.bookmarks = new ArrayList();
        }

        if(Prefs.isCategoryEnabled(this.getContext()))
        {
            // The category label update and the view that opens the categories menu are both gated
            // on this same preference, so the list is read only when it was loaded.
            this.categories = this.database.getCategories(Category.getRoot());
        }

        // -1 stands for "all" in the selection lists
        this.selectedBookmarks = new ArrayList();
        // onCreate runs before onCreateDialog, so these defaults exist before any saved state
        // replaces them.
        this.selectedBookmarks.add(-1);

        this.selectedCategories = new ArrayList();
        this.selectedCategories.add(-1);

        Analytics.log(Analytics.Screen.SEARCH_SETTINGS, Analytics.Event.LAUNCH, this.getContext());

        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
            // Reads back the string that onSaveInstanceState writes and converts it to the enum
            // with valueOf.
            this.selectedHistory = HistoryRange.valueOf(savedInstanceState.getString("selected_history"));

            int[] tempBookmarks = savedInstanceState.getIntArray("selected_bookmarks");

            // A list is replaced only when its array is present; otherwise the [-1] default from
            // onCreate stays.
            if(tempBookmarks != null)
            {
                this.selectedBookmarks.clear();

                for (int bookmark : tempBookmarks)
                {
                    this.selectedBookmarks.add(bookmark);
                }
            }

            int[] tempCategories = savedInstanceState.getIntArray("selected_categories");

            if(tempCategories != null)
            {
                this.selectedCategories.clear();

                for(int category : tempCategories)
                {
                    this.selectedCategories.add(category);
                }
            }
        }

        // Inflated without a parent because the view becomes the dialog's content view below.
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.w0, null);
        // The hosting activity must be a ComponentBox, or this cast throws ClassCastException.
        this.host = (ComponentBox) this.getActivity();
        this.selectAllRow = view.findViewById(R.id.r);
        this.bookmarkRow = view.findViewById(R.id.v3);
        this.bookmarkAnchor = view.findViewById(R.id.h0);
        this.historyAnchor = view.findViewById(R.id.Y3);
        this.categoryRow = view.findViewById(R.id.G7);
        this.categoryAnchor = view.findViewById(R.id.I0);

        this.selectAllRow.setOnClickListener(this);
        this.bookmarkRow.setOnClickListener(this);
        this.bookmarkAnchor.setOnClickListener(this);
        this.historyAnchor.setOnClickListener(this);
        this.categoryRow.setOnClickListener(this);
        this.categoryAnchor.setOnClickListener(this);

        this.selectAllBox = view.findViewById(R.id.q);
        this.bookmarkBox = view.findViewById(R.id.s3);
        this.categoryBoxTwo = view.findViewById(R.id.U3);
        this.categoryBox = view.findViewById(R.id.W);
        this.categoryBoxThree = view.findViewById(R.id.C7);
        this.bookmarkBoxTwo = view.findViewById(R.id.H0);
        this.historyLabel = view.findViewById(R.id.d4);
        this.bookmarksLabel = view.findViewById(R.id.l0);
        this.categoriesLabel = view.findViewById(R.id.K0);
        this.summaryLabel = view.findViewById(R.id.M0);
        this.startWithButton = view.findViewById(R.id.W9);
        this.endWithButton = view.findViewById(R.id.f3);
        this.extraRow = view.findViewById(R.id.N4);
        this.flagBox = view.findViewById(R.id.M4);

        view.findViewById(R.id.u0).setOnClickListener(this);
        view.findViewById(R.id.t0).setOnClickListener(this);
        view.findViewById(R.id.s0).setOnClickListener(this);

        // Each row is shown only when its preference enables it. The numbers passed to
        // isEnabled are section keys that Prefs interprets.
        view.findViewById(R.id.N5).setVisibility(Prefs.isOptionRowVisible(this.getContext()) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.I0).setVisibility(Prefs.isCategoryEnabled(this.getContext()) ? View.VISIBLE : View.GONE);
        this.bookmarkRow.setVisibility(Prefs.isEnabled(this.getContext(), 3) ? View.VISIBLE : View.GONE);
        this.bookmarkAnchor.setVisibility(Prefs.isEnabled(this.getContext(), 5) ? View.VISIBLE : View.GONE);
        this.historyAnchor.setVisibility(Prefs.isEnabled(this.getContext(), 2) ? View.VISIBLE : View.GONE);
        this.categoryRow.setVisibility(Prefs.isEnabled(this.getContext(), 8) ? View.VISIBLE : View.GONE);

        // The five boxes that select-all drives get the listener; select-all, the radio buttons
        // and the flag box do not.
        this.categoryBox.setOnCheckedChangeListener(this);
        this.categoryBoxTwo.setOnCheckedChangeListener(this);
        this.bookmarkBoxTwo.setOnCheckedChangeListener(this);
        this.bookmarkBox.setOnCheckedChangeListener(this);
        this.categoryBoxThree.setOnCheckedChangeListener(this);

        // On a fresh start the radio buttons and flag box are set from the current Filters; a
        // dialog rebuilt from saved state skips this.
        if(savedInstanceState == null)
        {
            this.loadSavedFilters();
        }

        // Labels are filled from the selection state, whether it is the default or was restored.
        this.updateHistoryLabel();
        this.updateBookmarksLabel();

        if(Prefs.isCategoryEnabled(this.getContext()))
        {
            this.updateCategoriesLabel();
        }

        this.extraRow.setVisibility(Prefs.isFlagFilterEnabled(this.getContext()) ? View.VISIBLE : View.GONE);

        Dialog dialog = new Dialog(this.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // The window layout is set after setContentView so the dialog fills the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Lists of boxed Integers cannot go into a Bundle directly, so each is copied into an int
        // array below. For example, [-1] becomes {-1}.
        super.onSaveInstanceState(outState);

        int[] tempBookmarks = new int[this.selectedBookmarks.size()];

        for(int i = 0; i < this.selectedBookmarks.size(); i++)
        {
            // The cast unboxes the stored Integer.
            tempBookmarks[i] = (int) this.selectedBookmarks.get(i);
        }

        int[] tempCategories = new int[this.selectedCategories.size()];

        for(int i = 0; i < this.selectedCategories.size(); i++)
        {
            tempCategories[i] = (int) this.selectedCategories.get(i);
        }

        outState.putIntArray("selected_bookmarks", tempBookmarks);
        outState.putIntArray("selected_categories", tempCategories);
        outState.putString("selected_history", this.selectedHistory.toString());
    }

    private void resetSettings()
    {
        // Puts the views back to their defaults before the dialog closes. The bookmark, category
        // and history selections are left as they are.
        this.selectAllBox.setChecked(true);

        this.startWithButton.setChecked(true);

        // Empties the shared filter set that loadSavedFilters and persistSettings also use.
        Filters.clear();

        if(this.listener != null) this.listener.onReset();

        Analytics.log(Analytics.Screen.SEARCH_SETTINGS, Analytics.Event.RESET, this.getContext());

        this.dismiss();
    }

    private void saveSettings()
    {
        // The listener and dismiss run only when persisting reports success.
        if(!this.persistSettings()) return;

        if(this.listener != null) this.listener.onSave();

        Analytics.log(Analytics.Screen.SEARCH_SETTINGS, Analytics.Event.SAVE, this.getContext());

        this.dismiss();
    }

    private boolean persistSettings()
    {
        // The filter set is rebuilt from scratch each time, so no filter from an earlier save
        // survives.
        Filters.clear();

        // A flag filter is created, applied with the context and added only while its preference
        // is on; otherwise none is stored.
        if(Prefs.isFlagFilterEnabled(this.getContext()))
        {
            FlagFilter flagFilter = new FlagFilter(this.flagBox.isChecked());

            flagFilter.apply(this.getContext());

            Filters.add(flagFilter);
        }

        // A match filter is added on every save: START_WITH when that button is checked, and
        // END_WITH in all other cases.
        Filters.add(new MatchFilter(this.startWithButton.isChecked() ? MatchMode.START_WITH : MatchMode.END_WITH));

        // true is the only value returned.
        return true;
    }

    private void showBookmarksMenu()
    {
        // Items and the click handler are set up once; later calls only re-sync check marks and
        // show.
        if(this.bookmarksMenu == null)
        {
            this.bookmarksMenu = new PopupMenu(this.getActivity(), this.bookmarkAnchor);
            this.bookmarksMenu.getMenuInflater().inflate(R.menu.e, this.bookmarksMenu.getMenu());

            // The item with id -1 is the "all" entry; it uses the same string resource w that
            // updateBookmarksLabel shows when -1 is selected.
            this.bookmarksMenu.getMenu().add(R.id.k0, -1, 1, R.string.w);

            Iterator iterator = this.bookmarks.iterator();

            while(iterator.hasNext())
            {
                Bookmark bookmark = (Bookmark) iterator.next();
                // The bookmark id becomes the menu item id, so a click maps back to a bookmark
                // through getItemId.
                this.bookmarksMenu.getMenu().add(R.id.k0, bookmark.id, 1, bookmark.label);
            }

            // Checkable but not exclusive, so several items can be checked at once.
            this.bookmarksMenu.getMenu().setGroupCheckable(R.id.k0, true, false);

            this.bookmarksMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem)
                {
                    // The item's check state is flipped first, and the branches below act on the
                    // new state.
                    menuItem.setChecked(!menuItem.isChecked());

                    int checkedIndex;

                    if(menuItem.isChecked())
                    {
                        if(menuItem.getItemId() == -1)
                        {
                            // Checking "all" drops any specific ids. For example, [4, 7] becomes
                            // [-1] after the add below.
                            selectedBookmarks.clear();
                        }
                        else
                        {
                            // Checking a specific id removes -1. For example, [-1] with id 4
                            // checked becomes [4].
                            checkedIndex = selectedBookmarks.indexOf(-1);

                            if(checkedIndex > -1)
                            {
                                // remove is called with a position from indexOf. Passing -1 or an
                                // id directly would pick the remove(int index) overload and treat
                                // it as a position.
                                selectedBookmarks.remove(checkedIndex);
                            }
                        }

                        selectedBookmarks.add(menuItem.getItemId());
                    }
                    else
                    {
                        // Unchecking removes that id if present. For example, [4] with 4 unchecked
                        // becomes [].
                        checkedIndex = selectedBookmarks.indexOf(menuItem.getItemId());

                        if(checkedIndex > -1)
                        {
                            selectedBookmarks.remove(checkedIndex);
                        }

                        // An emptied list falls back to -1, so [] becomes [-1]. Unchecking "all"
                        // from [-1] also ends at [-1].
                        if(selectedBookmarks.size() == 0)
                        {
                            selectedBookmarks.add(-1);
                        }
                    }

                    refreshBookmarksLabel(SearchSettingsDialog.this);

                    // The menu closes after each click, so one selection changes per opening.
                    bookmarksMenu.dismiss();

                    return true;
                }
            });
        }

        // Check marks come from selectedBookmarks on every show, because the list can change
        // between openings. With [-1], only the "all" item is checked.
        for(int i = 0; i < this.bookmarksMenu.getMenu().size(); i++)
        {
            MenuItem item = this.bookmarksMenu.getMenu().getItem(i);

            item.setChecked(this.selectedBookmarks.contains(item.getItemId()));
        }

        this.bookmarksMenu.show();
    }

    /**
     * Builds and syncs the category menu the same way showBookmarksMenu does, over categories and
     * selectedCategories with the same -1 rules.
     */
    private void showCategoriesMenu()
    {
        if(this.categoriesMenu == null)
        {
            this.categoriesMenu = new PopupMenu(this.getActivity(), this.categoryAnchor);
            this.categoriesMenu.getMenuInflater().inflate(R.menu.e, this.categoriesMenu.getMenu());

            this.categoriesMenu.getMenu().add(R.id.k0, -1, 1, R.string.w);

            // categories is non-null here only because the view that opens this menu is hidden
            // when the category preference is off.
            Iterator iterator = this.categories.iterator();

            while(iterator.hasNext())
            {
                Category category = (Category) iterator.next();
                // The category id becomes the menu item id, so clicks map back through getItemId.
                this.categoriesMenu.getMenu().add(R.id.k0, category.id, 1, category.name);
            }

            this.categoriesMenu.getMenu().setGroupCheckable(R.id.k0, true, false);

            this.categoriesMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem)
                {
                    menuItem.setChecked(!menuItem.isChecked());

                    int checkedIndex;

                    if(menuItem.isChecked())
                    {
                        if(menuItem.getItemId() == -1)
                        {
                            selectedCategories.clear();
                        }
                        else
                        {
                            checkedIndex = selectedCategories.indexOf(-1);

                            if(checkedIndex > -1)
                            {
                                // Removal by position, for the same overload reason as in the
                                // bookmarks handler.
                                selectedCategories.remove(checkedIndex);
                            }
                        }

                        selectedCategories.add(menuItem.getItemId());
                    }
                    else
                    {
                        checkedIndex = selectedCategories.indexOf(menuItem.getItemId());

                        if(checkedIndex > -1)
                        {
                            selectedCategories.remove(checkedIndex);
                        }

                        // An emptied selection falls back to -1, as it does for bookmarks.
                        if(selectedCategories.size() == 0)
                        {
                            selectedCategories.add(-1);
                        }
                    }

                    refreshCategoriesLabel(SearchSettingsDialog.this);

                    categoriesMenu.dismiss();

                    return true;
                }
            });
        }

        for(int i = 0; i < this.categoriesMenu.getMenu().size(); i++)
        {
            MenuItem item = this.categoriesMenu.getMenu().getItem(i);

            item.setChecked(this.selectedCategories.contains(item.getItemId()));
        }

        this.categoriesMenu.show();
    }

    private void showHistoryMenu()
    {
        if(this.historyMenu == null)
        {
            this.historyMenu = new PopupMenu(this.getActivity(), this.historyAnchor);
            // The items come from the menu resource rather than from data.
            this.historyMenu.getMenuInflater().inflate(R.menu.j, this.historyMenu.getMenu());

            this.historyMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem)
                {
                    menuItem.setChecked(true);

                    // Four item ids map to DAY, WEEK, MONTH and ALL. Any other id leaves
                    // selectedHistory unchanged, but the label is still refreshed.
                    if(menuItem.getItemId() == R.id.Z3)
                    {
                        setHistoryPeriod(SearchSettingsDialog.this, HistoryRange.DAY);
                    }
                    else if(menuItem.getItemId() == R.id.a4)
                    {
                        setHistoryPeriod(SearchSettingsDialog.this, HistoryRange.WEEK);
                    }
                    else if(menuItem.getItemId() == R.id.b4)
                    {
                        setHistoryPeriod(SearchSettingsDialog.this, HistoryRange.MONTH);
                    }
                    else if(menuItem.getItemId() == R.id.c4)
                    {
                        setHistoryPeriod(SearchSettingsDialog.this, HistoryRange.ALL);
                    }

                    refreshHistoryLabel(SearchSettingsDialog.this);

                    historyMenu.dismiss();

                    return true;
                }
            });
        }

        // Marks the item that matches selectedHistory. HOUR has no branch here, so no item is
        // marked for it.
        for(int i = 0; i < this.historyMenu.getMenu().size(); i++)
        {
            MenuItem item = this.historyMenu.getMenu().getItem(i);

            if(this.selectedHistory == HistoryRange.DAY && item.getItemId() == R.id.Z3)
            {
                item.setChecked(true);
            }
            else if(this.selectedHistory == HistoryRange.WEEK && item.getItemId() == R.id.a4)
            {
                item.setChecked(true);
            }
            else if(this.selectedHistory == HistoryRange.MONTH && item.getItemId() == R.id.b4)
            {
                item.setChecked(true);
            }
            else if(this.selectedHistory == HistoryRange.ALL && item.getItemId() == R.id.c4)
            {
                item.setChecked(true);
            }
        }

        this.historyMenu.show();
    }

    private void updateBookmarksLabel()
    {
        // An empty list shows string x2. The popup handlers never leave the list empty, but
        // restored state is not checked.
        if(this.selectedBookmarks.size() == 0)
        {
            this.bookmarksLabel.setText(R.string.x2);

            return;
        }

        // Any list that contains -1 shows the "all" text, even if specific ids are also present.
        if(this.selectedBookmarks.contains(-1))
        {
            this.bookmarksLabel.setText(R.string.w);

            return;
        }

        // Names follow the order of the bookmarks list, not the order of selection. For example,
        // with bookmarks [3:"A", 5:"B"] and selection [5, 3], the label reads "A, B".
        List names = new ArrayList();

        Iterator iterator = this.bookmarks.iterator();

        while(iterator.hasNext())
        {
            Bookmark bookmark = (Bookmark) iterator.next();

            if(this.selectedBookmarks.contains(bookmark.id))
            {
                names.add(bookmark.label);
            }
        }

        // Selected ids that match no loaded bookmark are skipped; if none match, the empty-list
        // text x2 is shown.
        if(names.size() == 0)
        {
            this.bookmarksLabel.setText(R.string.x2);
        }
        else
        {
            this.bookmarksLabel.setText(TextUtils.join(", ", names));
        }
    }

    /**
     * Builds the category label with the same rules as updateBookmarksLabel, using category names.
     */
    private void updateCategoriesLabel()
    {
        if(this.selectedCategories.size() == 0)
        {
            this.categoriesLabel.setText(R.string.x2);

            return;
        }

        if(this.selectedCategories.contains(-1))
        {
            this.categoriesLabel.setText(R.string.w);

            return;
        }

        List names = new ArrayList();

        Iterator iterator = this.categories.iterator();

        while(iterator.hasNext())
        {
            Category category = (Category) iterator.next();

            if(this.selectedCategories.contains(category.id))
            {
                names.add(category.name);
            }
        }

        if(names.size() == 0)
        {
            this.categoriesLabel.setText(R.string.x2);
        }
        else
        {
            this.categoriesLabel.setText(TextUtils.join(", ", names));
        }
    }

    private void updateHistoryLabel()
    {
        // HOUR gets its own text even though the history menu offers no item for it. Every value
        // not matched by a branch, including ALL, falls through to string e.
        if(this.selectedHistory == HistoryRange.HOUR)
        {
            this.historyLabel.setText(R.string.g);
        }
        else if(this.selectedHistory == HistoryRange.DAY)
        {
            this.historyLabel.setText(R.string.f);
        }
        else if(this.selectedHistory == HistoryRange.WEEK)
        {
            this.historyLabel.setText(R.string.i);
        }
        else if(this.selectedHistory == HistoryRange.MONTH)
        {
            this.historyLabel.setText(R.string.h);
        }
        else
        {
            this.historyLabel.setText(R.string.e);
        }
    }

    private void loadSavedFilters()
    {
        // Without stored filters the views keep their layout defaults.
        if(Filters.getFilters(this.getContext()) == null) return;

        // The lookup uses indexOf with a FilterKey probe, so the match relies on equals between
        // that key and the stored filters. The found entry is then cast to MatchFilter.
        int index = Filters.getFilters(this.getContext()).indexOf(new FilterKey(FilterType.FILTER));

        MatchFilter matchFilter = index > -1 ? (MatchFilter) Filters.getFilters(this.getContext()).get(index) : null;

        if(matchFilter != null)
        {
            // Only START_WITH selects startWithButton; every other mode selects endWithButton.
            if(matchFilter.mode == MatchMode.START_WITH)
            {
                this.startWithButton.setChecked(true);
            }
            else
            {
                this.endWithButton.setChecked(true);
            }
        }

        // A fresh FlagFilter serves as the probe for indexOf, in the same way as the FilterKey
        // above.
        int flagIndex = Filters.getFilters(this.getContext()).indexOf(new FlagFilter());

        FlagFilter flagFilter = flagIndex > -1 ? (FlagFilter) Filters.getFilters(this.getContext()).get(flagIndex) : null;

        if(flagFilter != null)
        {
            // Restores the flag box from the stored filter's enabled field.
            this.flagBox.setChecked(flagFilter.enabled);
        }
    }

    /**
     * Closes the dialog without calling the listener and without touching Filters.
     */
    public void cancel()
    {
        Analytics.log(Analytics.Screen.SEARCH_SETTINGS, Analytics.Event.CANCEL, this.getContext());

        // Closes through the superclass dismiss; only the cancel analytics event is logged.
        super.dismiss();
    }

    /**
     * Static helpers through which the anonymous popup listeners update this dialog's history
     * range and refresh its labels.
     */
    static void setHistoryPeriod(SearchSettingsDialog instance, HistoryRange history)
    {
        instance.selectedHistory = history;
    }

    static void refreshBookmarksLabel(SearchSettingsDialog instance)
    {
        instance.updateBookmarksLabel();
    }

    static void refreshCategoriesLabel(SearchSettingsDialog instance)
    {
        instance.updateCategoriesLabel();
    }

    static void refreshHistoryLabel(SearchSettingsDialog instance)
    {
        instance.updateHistoryLabel();
    }

    /**
     * Callbacks for the dialog's owner. onSave runs after Filters has been rebuilt, and onReset
     * runs after Filters has been cleared; each runs before dismiss.
     */
    public interface SettingsListener
    {
        void onSave();

        void onReset();
    }
}
