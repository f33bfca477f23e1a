/*
 * Lets the user pick which word sources (all, favorites, bookmarks, history, notes, categories)
 * the static WordGenerator draws from, and on save puts the generator in manual mode with one
 * filter per chosen source. onCreate loads bookmarks, and categories when that feature is on, and
 * seeds both selection lists with -1, meaning all. onCreateDialog builds the view and wires rows
 * and checkboxes. It then fills the selection from the saved bundle, or from the generator's
 * current mode via restoreSelection. Row taps toggle checkboxes or open popup menus that edit
 * selectedBookmarks, selectedCategories and historyRange, and each edit redraws its summary text.
 * onSaveInstanceState writes those three selections so a recreated dialog reads them back.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import analytics.Analytics;

import app.bookmark.Bookmark;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuRes;
import res.StringRes;

import com.bravolor.mainmodel.helper.DictionaryHelper;
import com.bravolor.mainmodel.helper.WordGenerator;
import com.bravolor.mainmodel.helper.WordGenerator.FilterItem;
import com.bravolor.mainmodel.helper.WordGenerator.FilterSource;
import com.bravolor.mainmodel.helper.WordGenerator.HistoryFilter;
import com.bravolor.mainmodel.helper.WordGenerator.HistoryRange;
import com.bravolor.mainmodel.helper.WordGenerator.ListFilter;
import com.bravolor.mainmodel.helper.Prefs;

import java.util.ArrayList;
import java.util.List;

import app.core.Category;
import app.core.ComponentBox;

public class WordGeneratorDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	
	/**
	 * Read back from its name with valueOf in onCreate, so renaming a constant breaks parsing of
	 * arguments stored under the old name.
	 */
	public enum GeneratorType {TYPE_RANDOM, TYPE_PREVIOUS, TYPE_NEXT };
	
	/**
	 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them.
	 */
	public static String ARG_ITEM_ID = "item_key_id";
	public static String ARG_ACTION_TYPE = "action_type";

	DictionaryHelper repository;
	List bookmarks;
	List categories;
	
	GeneratorType type;
	int itemId;
	/**
	 * Holds Integer ids, with -1 standing for all items; the menu handlers never keep -1 together
	 * with a real id, and never leave the list empty.
	 */
	List selectedBookmarks;
	List selectedCategories;

	View allRow, favoriteRow, historyRow, bookmarkRow, noteRow, categoryRow;
	CheckBox allCheck, favoriteCheck, bookmarkCheck, historyCheck, noteCheck, categoryCheck;
	TextView bookmarkText, categoryText, historyText, headerText;
	
	/**
	 * Saved by name under "selected_history" and parsed back in onCreateDialog, so it must never
	 * be null when the state is saved.
	 */
	private HistoryRange historyRange = HistoryRange.ALL;
	
	PopupMenu historyMenu, bookmarkMenu, categoryMenu;
	
	ComponentBox listener;
	
	boolean watchCheckChanges = true;
	
	// Feature codes passed to Prefs.isEnabled: 3 favorite, 5 bookmark, 2 history, 8 note
	private void generate() {
		// A box counts only if its source is enabled in the preferences, so a box left checked on
		// a hidden row is ignored; for example, with favorites disabled and only favoriteCheck
		// checked, selected is false and the toast shows.
		boolean selected = allCheck.isChecked() ||
				(Prefs.isEnabled(getContext(), 3) && favoriteCheck.isChecked()) ||
				(Prefs.isEnabled(getContext(), 5) && bookmarkCheck.isChecked()) || 
				(Prefs.isEnabled(getContext(), 2) && historyCheck.isChecked())|| 
				(Prefs.isEnabled(getContext(), 8) && noteCheck.isChecked()) ||
				(Prefs.isCategoryEnabled(getContext()) && categoryCheck.isChecked());
		
		if (!selected) {
			Toast.makeText(getContext(), StringRes.noSelection, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The filters added below are read back by restoreSelection in manual mode the next time
		// the dialog opens.
		WordGenerator.reset();
		WordGenerator.setMode(WordGenerator.GenerationMode.MANUAL);
		
		// When all is checked, every other box is ignored even if checked, so only the single ALL
		// filter is added.
		if (allCheck.isChecked()) {
			WordGenerator.addFilter(new FilterItem(FilterSource.ALL));
		} 
		else {
				
			if (Prefs.isEnabled(getContext(), 3)&&  favoriteCheck.isChecked()) {
				WordGenerator.addFilter(new FilterItem(FilterSource.FAVORITE));
			}
			
			if (Prefs.isEnabled(getContext(), 8)&& noteCheck.isChecked()) {
				WordGenerator.addFilter(new FilterItem(FilterSource.NOTE));
			}
			
			if (Prefs.isEnabled(getContext(), 5) && bookmarkCheck.isChecked()) {
				ListFilter f = new ListFilter(FilterSource.BOOKMARK);
				// The filter holds this dialog's own list object rather than a copy; a list of
				// just -1 means every bookmark.
				f.items = selectedBookmarks;
				WordGenerator.addFilter(f);
			}
			
			if (Prefs.isEnabled(getContext(), 2) && historyCheck.isChecked()) {
				HistoryFilter f = new HistoryFilter();
				f.range = historyRange;
				WordGenerator.addFilter(f);
			}

			if (Prefs.isCategoryEnabled(getContext()) && categoryCheck.isChecked()) {
				ListFilter f = new ListFilter(FilterSource.CATEGORY);
				f.items = selectedCategories;
				WordGenerator.addFilter(f);
			}
		}
		
		
		Analytics.log(Analytics.Screen.WORD_GENERATOR, Analytics.Event.SAVE, getContext());
		
		// Dismissal is skipped when the activity is gone or finishing, and any exception from
		// dismiss is swallowed.
		if (getActivity()==null|| getActivity().isFinishing()) return;
		try {
			dismiss();
		}
		catch (Exception e) { }
		
	}
	
	/**
	 * The popup is built once and reused: an All item with id -1 comes first, then one item per
	 * bookmark id, all in one checkable, non-exclusive group.
	 */
	private void showBookmarkMenu() {
		if (bookmarkMenu== null) {
			bookmarkMenu = new PopupMenu(getActivity(), bookmarkRow);
			bookmarkMenu.getMenuInflater().inflate(MenuRes.selectionList, bookmarkMenu.getMenu());
			bookmarkMenu.getMenu().add(IdRes.selectionGroup, -1, 1, StringRes.all);
			for (Bookmark bookmark : (List<Bookmark>)bookmarks) {
				bookmarkMenu.getMenu().add(IdRes.selectionGroup, bookmark.id, 1, bookmark.label);
			}
			bookmarkMenu.getMenu().setGroupCheckable(IdRes.selectionGroup, true, false);
			bookmarkMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					// Toggles the tapped item. Example: with the selection [-1], checking bookmark
					// 7 removes -1 and gives [7]; unchecking 7 then empties the list, so -1 is
					// added back. Checking All clears the list before adding -1.
					menuItem.setChecked(!menuItem.isChecked());
					if (menuItem.isChecked()) {
						if (menuItem.getItemId()==-1) {
							selectedBookmarks.clear();
						}
						else {
							// The index is looked up first because remove(-1) on this raw List
							// would pick the int overload and treat -1 as a position.
							int ind = selectedBookmarks.indexOf(-1);
							if (ind>-1) selectedBookmarks.remove(ind);
						}
						selectedBookmarks.add(menuItem.getItemId());
					}
					else {
						int ind = selectedBookmarks.indexOf(menuItem.getItemId());
						if (ind>-1) selectedBookmarks.remove(ind);	
						if (selectedBookmarks.size() ==0) {
							selectedBookmarks.add(-1);
						}
					}
					
					updateBookmarkText();
					bookmarkMenu.dismiss();
					return true;
				}
				
			});
		}
		
		// Check marks are resynced on every show, because the selection may have changed through
		// restoreSelection or saved state since the menu was built.
		for (int i=0; i< bookmarkMenu.getMenu().size(); i++)  {
			MenuItem m =bookmarkMenu.getMenu().getItem(i);
			m.setChecked(selectedBookmarks.contains(m.getItemId()));
		}
		
		
	bookmarkMenu.show();
	}
	
	/**
	 * Mirrors showBookmarkMenu for categories, using category ids and names and keeping the same
	 * -1 rule in selectedCategories.
	 */
	private void showCategoryMenu() {
		if (categoryMenu== null) {
			categoryMenu = new PopupMenu(getActivity(), categoryRow);
			categoryMenu.getMenuInflater().inflate(MenuRes.selectionList, categoryMenu.getMenu());
			categoryMenu.getMenu().add(IdRes.selectionGroup, -1, 1, StringRes.all);
			for (Category category: (List<Category>)categories) {
				categoryMenu.getMenu().add(IdRes.selectionGroup, category.id, 1, category.name);
			}
			categoryMenu.getMenu().setGroupCheckable(IdRes.selectionGroup, true, false);
			categoryMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					menuItem.setChecked(!menuItem.isChecked());
					if (menuItem.isChecked()) {
						if (menuItem.getItemId()==-1) {
							selectedCategories.clear();
						}
						else {
							int ind = selectedCategories.indexOf(-1);
							if (ind>-1) selectedCategories.remove(ind);
						}
						selectedCategories.add(menuItem.getItemId());
					}
					else {
						int ind = selectedCategories.indexOf(menuItem.getItemId());
						if (ind>-1) selectedCategories.remove(ind);	
						if (selectedCategories.size() ==0) {
							selectedCategories.add(-1);
						}
					}
					
					
					updateCategoryText();
					categoryMenu.dismiss();
					return true;
				}
				
			});
		}
		for (int i=0; i< categoryMenu.getMenu().size(); i++)  {
			MenuItem m =categoryMenu.getMenu().getItem(i);
			m.setChecked(selectedCategories.contains(m.getItemId()));
		}
		
		categoryMenu.show();
	}
	
	/**
	 * A single-choice menu: the items come from the historyRanges resource, and the handler maps
	 * the tapped id to a range; an id that matches no case leaves historyRange unchanged.
	 */
	private void showHistoryMenu() {
		if (historyMenu== null) {
			historyMenu = new PopupMenu(getActivity(), historyRow);
			historyMenu.getMenuInflater().inflate(MenuRes.historyRanges, historyMenu.getMenu());
			historyMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					menuItem.setChecked(true);
					
					if (menuItem.getItemId()== IdRes.menuHistoryDay) historyRange = HistoryRange.DAY;
					else if (menuItem.getItemId()== IdRes.menuHistoryWeek) historyRange = HistoryRange.WEEK;
					else if (menuItem.getItemId()== IdRes.menuHistoryMonth) historyRange = HistoryRange.MONTH;
					else if (menuItem.getItemId()== IdRes.menuHistoryAll) historyRange = HistoryRange.ALL;
					
					updateHistoryText();
					historyMenu.dismiss();
					return true;
				}
				
			});
		}
		
		// Marks the item that matches the current historyRange before the menu shows.
		for (int i=0; i< historyMenu.getMenu().size(); i++) {
			MenuItem m =historyMenu.getMenu().getItem(i);
			if (historyRange == HistoryRange.DAY && m.getItemId()== IdRes.menuHistoryDay)  m.setChecked(true);
			else if (historyRange == HistoryRange.WEEK && m.getItemId()== IdRes.menuHistoryWeek)  m.setChecked(true);
			else if (historyRange == HistoryRange.MONTH && m.getItemId()== IdRes.menuHistoryMonth)  m.setChecked(true);
			else if (historyRange == HistoryRange.ALL && m.getItemId()== IdRes.menuHistoryAll)  m.setChecked(true);
		}
		
		historyMenu.show();
	}
	
	/**
	 * An empty list shows none and a list with -1 shows all; otherwise the labels of matching
	 * bookmarks are joined, so [3, 9] with labels Verbs and Travel gives "Verbs, Travel". Ids that
	 * match no loaded bookmark are skipped, and if none match, none is shown.
	 */
	private void updateBookmarkText() {
		if (selectedBookmarks.size() ==0) bookmarkText.setText(StringRes.none);
		else {
			if (selectedBookmarks.contains(-1)) bookmarkText.setText(StringRes.all);
			else {
			
				List<String> texts= new ArrayList<String>();
				for (Bookmark b : (List<Bookmark>)bookmarks)
					if (selectedBookmarks.contains(b.id)) texts.add(b.label);

				if (texts.size()==0) bookmarkText.setText(StringRes.none);
				else {
					bookmarkText.setText(TextUtils.join(", ", texts));
				}
			}
		}
	}
	
	/**
	 * Same rules as updateBookmarkText. onCreateDialog calls this only when categories are
	 * enabled, the only case in which onCreate loads them.
	 */
	private void updateCategoryText() {
		if (selectedCategories.size() ==0) categoryText.setText(StringRes.none);
		else {
			if (selectedCategories.contains(-1)) categoryText.setText(StringRes.all);
			else {
				List<String> texts= new ArrayList<String>();
				for (Category b : (List<Category>)categories)
					if (selectedCategories.contains(b.id)) texts.add(b.name);

				if (texts.size()==0) 	categoryText.setText(StringRes.none);
				else {
					categoryText.setText(TextUtils.join(", ", texts));
				}
			}
		}
	}
	
	/**
	 * Any range without its own case, ALL included, falls through to the all-history text.
	 */
	private void updateHistoryText() {
		if (historyRange == HistoryRange.HOUR) {
			historyText.setText(StringRes.historyHour);
		} else if (historyRange == HistoryRange.DAY) {
			historyText.setText(StringRes.historyDay);
		}		
		else if (historyRange == HistoryRange.WEEK) {
			historyText.setText(StringRes.historyWeek);
		}
		else if (historyRange == HistoryRange.MONTH) {
			historyText.setText(StringRes.historyMonth);
		}
		else {
			historyText.setText(StringRes.historyAll);
		}
	}
	
	/**
	 * In auto mode the boxes are preset from the last item type stored in the preferences. In
	 * manual mode they are rebuilt from the filters generate added last time. In any other mode
	 * nothing is checked.
	 */
	private void restoreSelection() {
		if (WordGenerator.mode == WordGenerator.GenerationMode.AUTO) {
			
			// Last item type: 3 favorite, 2 history, 5 bookmark, 8 note, 1 category
			int t = Prefs.getLastItemType(getContext());
			if (t== 3) {
				favoriteCheck.setChecked(true);
			}
			else if (t== 2) {
				historyCheck.setChecked(true);
			}
			else if (t== 5) {
				bookmarkCheck.setChecked(true);
				// A stored item id above -1 narrows the bookmark selection to just that bookmark;
				// otherwise the default of all stays.
				if (Prefs.getLastItemId(getContext())>-1) {
					selectedBookmarks.clear();
					selectedBookmarks.add(Prefs.getLastItemId(getContext()));
					
				}
				
			}
			else if (t== 8) {
				noteCheck.setChecked(true);
			}
			else if (t== 1) {
				if (Prefs.isCategoryEnabled(getContext())) {
					categoryCheck.setChecked(true);
					// The stored category preselects the category box, then it is cleared.
					if (Prefs.getLastItemId(getContext())>-1) {
						selectedCategories.clear();
						selectedCategories.add(Prefs.getLastItemId(getContext()));
					}
					Prefs.clearLastCategory(getContext());
				}
				else {
					allCheck.setChecked(true);
				}
			}
			else {
				allCheck.setChecked(true);
			}
		}
		else if (WordGenerator.mode == WordGenerator.GenerationMode.MANUAL) {

			FilterItem a = null;
			// Each source is looked up with a probe FilterItem. The casts below match the types
			// generate stored: ListFilter for bookmarks and categories and HistoryFilter for
			// history.
			int loc = WordGenerator.filters.indexOf(new FilterItem(WordGenerator.FilterSource.ALL));
			if (loc>-1)  a =  (FilterItem) WordGenerator.filters.get(loc);
			
			FilterItem f = null;
			loc = WordGenerator.filters.indexOf(new FilterItem(WordGenerator.FilterSource.FAVORITE));
			if (loc>-1)  f =  (FilterItem) WordGenerator.filters.get(loc);
			
			ListFilter b = null;
			loc = WordGenerator.filters.indexOf(new FilterItem(WordGenerator.FilterSource.BOOKMARK));
			if (loc>-1)  b =  (ListFilter) WordGenerator.filters.get(loc);
			
			HistoryFilter h = null;
			loc = WordGenerator.filters.indexOf(new FilterItem(WordGenerator.FilterSource.HISTORY));
			if (loc>-1)  h =  (HistoryFilter)  WordGenerator.filters.get(loc);
			
			FilterItem n = null;
			loc = WordGenerator.filters.indexOf(new FilterItem(WordGenerator.FilterSource.NOTE));
			if (loc>-1)  n =  (FilterItem) WordGenerator.filters.get(loc);
			
			////CATEGORY
			ListFilter c = null;
			loc = WordGenerator.filters.indexOf(new FilterItem(WordGenerator.FilterSource.CATEGORY));
			if (loc>-1)  c =  (ListFilter) WordGenerator.filters.get(loc);
			
			if (a!=null) allCheck.setChecked(true);
			else {
				if (f!=null) favoriteCheck.setChecked(true);
				if (n!=null) noteCheck.setChecked(true);
				if (h!=null) {
					historyCheck.setChecked(true);
					// The range stored in the history filter becomes the current range, so the
					// history text and menu show it.
					historyRange = h.range;
				}
				if (b!= null) {
					bookmarkCheck.setChecked(true);
					selectedBookmarks.clear();
					// A null item list or one holding -1 collapses to just -1 (all); otherwise the
					// stored ids are copied in.
					if (b.items==null) selectedBookmarks.add(-1);
					else {
						if (b.items.indexOf(-1)>-1) selectedBookmarks.add(-1);
						else selectedBookmarks.addAll(b.items);
					}
					
				}
				
				if (c!=null) {
					categoryCheck.setChecked(true);
					selectedCategories.clear();
					if (c.items==null) selectedCategories.add(-1);
					else {
						if (c.items.indexOf(-1)>-1) selectedCategories.add(-1);
						else {
							for (int i:(List<Integer>)c.items) {
								selectedCategories.add( i);
							}
						}
					}
			}
				
				
			}
		}
	}
	
	
	  /**
	   * The type is stored by its enum name, which onCreate turns back into a GeneratorType with
	   * valueOf.
	   */
	  public static WordGeneratorDialog newInstance(int itemId, GeneratorType  type) {
		  WordGeneratorDialog f = new WordGeneratorDialog();

        // Pass the item id and action type as arguments.
        Bundle args = new Bundle();
        args.putInt(ARG_ITEM_ID, itemId);
        args.putString(ARG_ACTION_TYPE, type.toString());
        f.setArguments(args);
        return f;
    }

	/**
	 * Any filter checkbox change clears "all". onClick for the all row sets watchCheckChanges
	 * false while it copies the all state to the others, so that mass update does not uncheck
	 * "all" again.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (watchCheckChanges)
			 allCheck.setChecked(false);
	}

	@Override
	public void onClick(View v) {
		// The first chain handles save, cancel and the all row. Tapping all flips it and copies
		// its new state to the other five boxes, with watchCheckChanges off so those changes do
		// not uncheck all again.
		if (v.getId() == IdRes.buttonSave) {
			generate();
		} else if (v.getId() == IdRes.buttonCancel) {
			cancel();
		} else if (v.getId() == IdRes.rowAll) {
			allCheck.setChecked(!allCheck.isChecked());
			watchCheckChanges = false;
			 favoriteCheck.setChecked(allCheck.isChecked());
			 bookmarkCheck.setChecked(allCheck.isChecked());
			 historyCheck.setChecked(allCheck.isChecked());
			 noteCheck.setChecked(allCheck.isChecked());
			 categoryCheck.setChecked(allCheck.isChecked());
			 watchCheckChanges = true;
		} 
		else {
			v.getId();
		} 
		
		
		// The second chain handles the other rows. Favorite and note flip their box directly,
		// which through onCheckedChanged also clears all. Bookmark, history and category rows open
		// their menus instead of toggling a box.
		if (v.getId() == IdRes.rowFavorite) {
			favoriteCheck.setChecked(!favoriteCheck.isChecked());
		} else if (v.getId() == IdRes.rowNote) {
			noteCheck.setChecked(!noteCheck.isChecked());
		} 
		else if (v.getId() == IdRes.rowHistory) {
			showHistoryMenu();
		}
		else if (v.getId() == IdRes.rowBookmark) {
			showBookmarkMenu();
		}
		else if (v.getId() == IdRes.rowCategory) {
			showCategoryMenu();
		}

	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Bookmarks are always loaded. Categories are loaded only when the feature is on, which is
		// why every use of categories is guarded by the same check.
		repository = DictionaryHelper.getInstance(getActivity(), null);
		bookmarks = repository.getBookmarks();
		
		if (Prefs.isCategoryEnabled(getContext()))
			categories =repository.getCategories(Category.getRoot());
		
		// Both lists start as [-1] so a fresh dialog defaults to all items; onCreateDialog and
		// restoreSelection may then replace the contents.
		selectedBookmarks=new ArrayList();
		selectedBookmarks.add(-1);
		
		selectedCategories=new ArrayList();
		selectedCategories.add(-1);
		
        if (getArguments() != null) {
        	// valueOf throws if the stored name is missing or matches no constant, so arguments
        	// should come from newInstance.
        	type =GeneratorType.valueOf(getArguments().getString(ARG_ACTION_TYPE));
        	itemId = getArguments().getInt(ARG_ITEM_ID);
        }
        
	
		Analytics.log(Analytics.Screen.WORD_GENERATOR, Analytics.Event.OPEN, getContext());
        
		
        super.onCreate(savedInstanceState);
		
    }


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// On recreation the bundle written by onSaveInstanceState replaces the [-1] defaults
		// seeded in onCreate; a missing array leaves its default in place.
		if (savedInstanceState != null) {
			historyRange =HistoryRange.valueOf(savedInstanceState.getString("selected_history"));

			int[] array = savedInstanceState.getIntArray("selected_bookmarks");

			if (array != null) {
				selectedBookmarks.clear();

				for (int i = 0; i < array.length; i++) {

					selectedBookmarks.add(array[i]);
				}
			}
			
			array = savedInstanceState.getIntArray("selected_categories");

			if (array != null) {
				selectedCategories.clear();

				for (int i = 0; i < array.length; i++) {

					selectedCategories.add(array[i]);
				}
			}

		}
		
		
    	LayoutInflater inflater = getActivity().getLayoutInflater();

		View view = inflater.inflate(LayoutRes.wordGeneratorDialog, null);
		// The hosting activity must implement ComponentBox, or this cast throws
		// ClassCastException.
		listener = (ComponentBox) getActivity();
		
		allRow = view.findViewById(IdRes.rowAll);
		favoriteRow = view.findViewById(IdRes.rowFavorite);
		bookmarkRow = view.findViewById(IdRes.rowBookmark);
		historyRow = view.findViewById(IdRes.rowHistory);
		noteRow = view.findViewById(IdRes.rowNote);
		categoryRow = view.findViewById(IdRes.rowCategory);
		
		allRow.setOnClickListener(this);
		favoriteRow.setOnClickListener(this);
		bookmarkRow.setOnClickListener(this);
		historyRow.setOnClickListener(this);
		noteRow.setOnClickListener(this);
		categoryRow.setOnClickListener(this);
		
		allCheck = view.findViewById(IdRes.checkAll);
		favoriteCheck= view.findViewById(IdRes.checkFavorite);
		historyCheck= view.findViewById(IdRes.checkHistory);
		bookmarkCheck= view.findViewById(IdRes.checkBookmark);
		noteCheck= view.findViewById(IdRes.checkNote);
		categoryCheck= view.findViewById(IdRes.checkCategory);
		historyText= view.findViewById(IdRes.textHistory);
		
		bookmarkText = view.findViewById(IdRes.textBookmark);
		categoryText = view.findViewById(IdRes.textCategory);
		headerText = view.findViewById(IdRes.textHeader);
		view.findViewById(IdRes.buttonCancel).setOnClickListener(this);
		view.findViewById(IdRes.buttonSave).setOnClickListener(this);
		
		// Rows for disabled features are hidden, using the same preference checks that generate
		// uses to ignore their boxes.
		view.findViewById(IdRes.rowCategory).setVisibility(Prefs.isCategoryEnabled(getContext()) ? View.VISIBLE: View.GONE);
		
		favoriteRow.setVisibility(Prefs.isEnabled(getContext(), 3) ? View.VISIBLE: View.GONE);
		bookmarkRow.setVisibility(Prefs.isEnabled(getContext(), 5) ? View.VISIBLE: View.GONE);
		historyRow.setVisibility(Prefs.isEnabled(getContext(), 2) ? View.VISIBLE: View.GONE);
		noteRow.setVisibility(Prefs.isEnabled(getContext(), 8) ? View.VISIBLE: View.GONE);
		
		
		// allCheck gets no listener, so toggling it never triggers onCheckedChanged and never
		// clears itself.
		bookmarkCheck.setOnCheckedChangeListener(this);
		historyCheck.setOnCheckedChangeListener(this);
		categoryCheck.setOnCheckedChangeListener(this);
		favoriteCheck.setOnCheckedChangeListener(this);
		noteCheck.setOnCheckedChangeListener(this);
		
		// restoreSelection runs only on a fresh creation; after recreation the selections come
		// from the bundle read above.
		if (savedInstanceState==null) restoreSelection();
		
		// Summary texts are drawn after the selection is settled, so they reflect either the
		// restored or the saved state.
		updateHistoryText();
		updateBookmarkText();
		
		if (Prefs.isCategoryEnabled(getContext()))
		updateCategoryText();
			
		
		// A plain Dialog without a title, filling the window and closing when touched outside.
		Dialog b = new Dialog(getActivity());
		b.requestWindowFeature(Window.FEATURE_NO_TITLE);
		b.setContentView(view);
		b.setCanceledOnTouchOutside(true);
		
		b.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		 
		return b;
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The raw lists hold boxed Integer ids, so each entry is cast and unboxed into the int
		// array.
		int[] array = new int[selectedBookmarks.size()];

		for (int i = 0; i < selectedBookmarks.size(); i++) {
			array[i] = (Integer) selectedBookmarks.get(i);
		}
		
		int[] arrayC = new int[selectedCategories.size()];

		for (int i = 0; i < selectedCategories.size(); i++) {
			arrayC[i] = (Integer) selectedCategories.get(i);
		}
		
		
		outState.putIntArray("selected_bookmarks", array);
		outState.putIntArray("selected_categories", arrayC);
		outState.putString("selected_history", historyRange.toString());
	}
    /**
     * The cancel event is logged even when the method returns early without dismissing; exceptions
     * from dismiss are swallowed as in generate.
     */
    public void cancel() {
		Analytics.log(Analytics.Screen.WORD_GENERATOR, Analytics.Event.CANCEL, getContext());
    	if (getActivity()==null|| getActivity().isFinishing()) return;
		try {
			super.dismiss();
		}
		catch (Exception e) {}
    }
}
