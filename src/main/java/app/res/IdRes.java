/*
 * Gathers the view and menu ids of the description panel, its menus and the word generator dialog
 * in one Java class. Every field is a public static final int equal to an R.id value of this
 * module, and the class has no behavior or state beyond them.
 */
package app.res;

import com.bravolor.mainmodel.R;

/** View and menu ids (R.id) under the names the code uses. */
public final class IdRes {
    // description panel
    public static final int play_button = R.id.play_button;
    /**
     * Each field copies the R.id value of its resource, so callers depend on this class rather
     * than on R. Renaming an id in a layout or menu file makes the matching line here fail to
     * compile, which points to every use that must change.
     */
    public static final int toolbar_recycler = R.id.toolbar_recycler;
    public static final int tooltip_anchor = R.id.tooltip_anchor;
    public static final int close_button = R.id.close_button;
    public static final int expand_button = R.id.expand_button;
    public static final int menu_button = R.id.menu_button;
    public static final int speaker_button = R.id.speaker_button;
    public static final int title_text = R.id.title_text;
    public static final int description_text = R.id.description_text;
    public static final int scroll_layout = R.id.scroll_layout;
    public static final int nested_scroll = R.id.nested_scroll;
    public static final int more_text = R.id.more_text;
    public static final int web_view = R.id.web_view;
    public static final int content_layout = R.id.content_layout;
    public static final int message_layout = R.id.message_layout;
    public static final int category_button = R.id.category_button;
    public static final int category_text = R.id.category_text;
    public static final int note_first_layout = R.id.note_first_layout;
    public static final int note_second_layout = R.id.note_second_layout;
    public static final int note_first_text = R.id.note_first_text;
    public static final int note_second_text = R.id.note_second_text;
    public static final int app_ads_layout = R.id.app_ads_layout;
    public static final int ads_icon = R.id.ads_icon;
    public static final int ads_title = R.id.ads_title;
    public static final int ads_text = R.id.ads_text;
    public static final int ads_info = R.id.ads_info;
    // description menus
    public static final int first_language = R.id.first_language;
    public static final int toolbar_manager = R.id.toolbar_manager;
    public static final int action_speak_first = R.id.action_speak_first;
    public static final int action_speak_second = R.id.action_speak_second;
    public static final int action_speak = R.id.action_speak;
    public static final int action_speak_menu = R.id.action_speak_menu;
    public static final int action_add = R.id.action_add;
    public static final int action_share = R.id.action_share;
    public static final int action_search = R.id.action_search;
    // word generator dialog
    public static final int rowAll = R.id.row_all;
    /**
     * Field names in this group are camelCase while the resource names are snake_case (rowFavorite
     * is R.id.row_favorite), so search by the resource name when tracing a layout.
     */
    public static final int rowFavorite = R.id.row_favorite;
    public static final int rowBookmark = R.id.row_bookmark;
    public static final int rowHistory = R.id.row_history;
    public static final int rowNote = R.id.row_note;
    public static final int rowCategory = R.id.row_category;
    public static final int checkAll = R.id.check_all;
    public static final int checkFavorite = R.id.check_favorite;
    public static final int checkHistory = R.id.check_history;
    public static final int checkBookmark = R.id.check_bookmark;
    public static final int checkNote = R.id.check_note;
    public static final int checkCategory = R.id.check_category;
    public static final int textHistory = R.id.text_history;
    public static final int textBookmark = R.id.text_bookmark;
    public static final int textCategory = R.id.text_category;
    public static final int textHeader = R.id.text_header;
    public static final int buttonCancel = R.id.button_cancel;
    public static final int buttonSave = R.id.button_save;
    public static final int selectionGroup = R.id.selection_group;
    public static final int menuHistoryDay = R.id.menu_history_day;
    public static final int menuHistoryWeek = R.id.menu_history_week;
    public static final int menuHistoryMonth = R.id.menu_history_month;
    public static final int menuHistoryAll = R.id.menu_history_all;

    /**
     * Private so the class serves only as a holder of constants and is never instantiated.
     */
    private IdRes() {
    }
}
