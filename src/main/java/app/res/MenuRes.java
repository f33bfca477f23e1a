/*
 * Five menu ids, each equal to its R.menu value; selectionList and historyRanges stand for
 * selection_list and history_ranges, and the rest keep the resource name.
 */
package app.res;

import com.bravolor.mainmodel.R;

/** Menus (R.menu) under the names the code uses. */
public final class MenuRes {
    public static final int tts_language_popup = R.menu.tts_language_popup;
    public static final int description_popup = R.menu.description_popup;
    public static final int description_selection = R.menu.description_selection;
    public static final int selectionList = R.menu.selection_list;
    public static final int historyRanges = R.menu.history_ranges;

    private MenuRes() {
    }
}
