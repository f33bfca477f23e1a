/*
 * Keeps the app's settings in one private SharedPreferences file, always opened through the
 * application context so every caller reads and writes the same store. Most getters go through
 * bool or getInt, which return the caller's default when the context is null, and the setters
 * write with apply(). Other classes such as Helper also use getInt and putInt with keys of their
 * own. The language getters share one static AppUnit that is loaded on first use and kept until
 * clearCache(), so after the active dictionary changes, clearCache() must run before the languages
 * are read again.
 */
package com.bravolor.mainmodel.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

/**
 * The app's settings over one SharedPreferences file. The defaults give a working new install:
 * Search, Favorites, Notes, History, Books, Study sheet and the word game pages on, Meanings,
 * Quiz, Practice and Training off; billing, ads and accounts on. Language names and codes come
 * from the active dictionary (AppUnit) and are cached until clearCache().
 */
public class Prefs {

    /**
     * getDictionaryMode stores this as the constant's name; only the exact text "Separated" maps
     * to Separated, and anything else, including a missing key, gives Single.
     */
    public enum DictionaryMode { Single, Separated }

    public static final int MIN_LOOKUP_LENGTH = 3;
    /** Copy formats: the indices of the copy-format choice list. */
    public static final int COPY_FORMAT_TEXT = 0;
    public static final int COPY_FORMAT_TITLE_ONLY = 1;
    public static final int COPY_FORMAT_TITLE_AND_TEXT = 2;

    /**
     * Shared by every language getter and static, so it lasts as long as the process; null means
     * the next getter loads it again.
     */
    private static AppUnit cachedUnit;

    /**
     * Going through getApplicationContext keeps one file per app whichever activity or service
     * passes its context.
     */
    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A null context returns the given default instead of failing, so the built-in defaults apply
     * wherever no context is at hand.
     */
    private static boolean bool(Context c, String key, boolean def) {
        return c == null ? def : sp(c).getBoolean(key, def);
    }

    /**
     * A null context silently drops the write; apply() updates the in-memory values at once and
     * writes to disk in the background.
     */
    private static void setBool(Context c, String key, boolean value) {
        if (c != null) sp(c).edit().putBoolean(key, value).apply();
    }

    // ---- generic values

    public static int getInt(Context context, String key, int def) {
        // Same null-context rule as bool: no context means the default comes back.
        return context == null ? def : sp(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) sp(context).edit().putInt(key, value).apply();
    }

    /** Reads a Boolean, Integer, Long, Float or String value; the default's type picks the getter. */
    public static Object getPreference(Context context, String key, Object def) {
        // The contains check comes first, so a missing key returns def itself, even when def is
        // null. A String or other default falls through to the raw stored value, so the result's
        // type is whatever was stored, not def's type.
        SharedPreferences p = sp(context);
        if (!p.contains(key)) return def;
        if (def instanceof Boolean) return p.getBoolean(key, (Boolean) def);
        if (def instanceof Integer) return p.getInt(key, (Integer) def);
        if (def instanceof Long) return p.getLong(key, (Long) def);
        if (def instanceof Float) return p.getFloat(key, (Float) def);
        return p.getAll().get(key);
    }

    /**
     * A null value removes the key, so a later getPreference returns its default. Types without
     * their own putter are stored through toString, so a Double 1.5 comes back as the String
     * "1.5".
     */
    public static void setPreference(Context context, String key, Object value) {
        SharedPreferences.Editor e = sp(context).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else if (value == null) e.remove(key);
        else e.putString(key, value.toString());
        e.apply();
    }

    /** Sets a one-shot flag ("key_up_fav", ...) that consumeFlag reads and clears. */
    public static void setFlag(Context context, String key) {
        setBool(context, key, true);
    }

    /**
     * Reading and then removing the key makes true come back once per setFlag; a second call, or a
     * key never set, gives false.
     */
    public static boolean consumeFlag(Context context, String key) {
        boolean set = bool(context, key, false);
        if (set) sp(context).edit().remove(key).apply();
        return set;
    }

    /**
     * Only drops the cached AppUnit; the next language getter loads the active one again.
     */
    public static void clearCache() {
        cachedUnit = null;
    }

    // ---- pages and features

    /** Page ids: 1 search, 2 history, 3 favorites, 5 notes, 7 practice, 8 study sheet, 9 books,
     *  10/12/17 training, 11 quiz, 14 word game, 15 meanings. */
    public static boolean isPageEnabled(Context context, int pageId) {
        // The key is per page id, so a stored value overrides this default for that id only. Page
        // 11 with nothing stored is off, and page 3 is on.
        boolean def = pageId == 1 || pageId == 2 || pageId == 3 || pageId == 5 || pageId == 8
                || pageId == 9 || pageId == 14;
        return bool(context, "page_enabled_" + pageId, def);
    }

    public static void setPageEnabled(Context context, int pageId, boolean enabled) {
        setBool(context, "page_enabled_" + pageId, enabled);
    }

    /** Ascending order of the pages in the pager and the drawer. */
    public static int getPageOrder(Context context, int pageId) {
        // A page's position in this array is its default order, and a page not listed gets
        // order.length, so it sorts after all listed pages. For example, page 3 gives 2 and page
        // 10 gives 11. The ids are distinct, so the loop finds at most one match. A stored
        // "page_order_<id>" replaces the default.
        int[] order = {9, 1, 3, 5, 2, 8, 14, 16, 11, 7, 15};
        int def = order.length;
        for (int i = 0; i < order.length; i++) if (order[i] == pageId) def = i;
        return getInt(context, "page_order_" + pageId, def);
    }

    /** The stored start page, or Search (1) when that page is switched off (16 stands for 10, 12 and 17). */
    public static int getDefaultStartPage(Context context) {
        int page = getInt(context, "default_start_page", 1);
        // Page 16 counts as on when any of 10, 12 or 17 is on; its own page_enabled_16 is not
        // read. Page 15 also needs the meanings switch, so a stored 15 that is enabled while
        // meanings is off still falls back to 1.
        boolean on = page == 16 ? isPageEnabled(context, 10) || isPageEnabled(context, 12) || isPageEnabled(context, 17)
                : isPageEnabled(context, page) && (page != 15 || isMeaningsEnabled(context));
        return on ? page : 1;
    }

    public static void setDefaultStartPage(Context context, int pageId) {
        putInt(context, "default_start_page", pageId);
    }

    /** Feature codes: 2 history, 3 favorites, 5 bookmarks (books), 8 notes. */
    public static boolean isEnabled(Context context, int feature) {
        // Unlike the page switches, every feature code defaults to on until a false is stored.
        return bool(context, "feature_enabled_" + feature, true);
    }

    public static boolean isCategoryEnabled(Context context) {
        return bool(context, "categories_enabled", true);
    }

    public static boolean isMeaningsEnabled(Context context) {
        return bool(context, "meanings_enabled", false);
    }

    public static boolean isPagesMenuEnabled(Context context) {
        return bool(context, "pages_menu_enabled", true);
    }

    public static boolean isTabBarVisible(Context context) {
        return bool(context, "tab_bar_visible", true);
    }

    public static void setTabBarVisible(Context context, boolean visible) {
        setBool(context, "tab_bar_visible", visible);
    }

    public static boolean isRecentSearchEnabled(Context context) {
        return bool(context, "recent_search_enabled", true);
    }

    public static boolean isHistoryEnabled(Context context) {
        return bool(context, "history_enabled", true);
    }

    /** 0 logs every opening, 1 logs once per item, 2 logs nothing. */
    public static int getHistoryMode(Context context) {
        return getInt(context, "history_mode", 0);
    }

    public static boolean isEditEnabled(Context context) {
        return bool(context, "edit_enabled", true);
    }

    public static boolean isAddEditEnabled(Context context) {
        return bool(context, "add_edit_enabled", true);
    }

    public static boolean isOptionRowVisible(Context context) {
        return bool(context, "search_option_row_visible", true);
    }

    public static boolean isFlagFilterEnabled(Context context) {
        return bool(context, "search_flag_filter_enabled", true);
    }

    /** Whether search also looks inside the descriptions (written by SearchFilter.FlagFilter). */
    public static boolean isFullTextSearch(Context context) {
        return bool(context, "search_full_text", false);
    }

    public static void setFullTextSearch(Context context, boolean enabled) {
        setBool(context, "search_full_text", enabled);
    }

    public static DictionaryMode getDictionaryMode(Context context) {
        // A null context skips the file and gives Single.
        String mode = context == null ? null : sp(context).getString("dictionary_mode", null);
        return DictionaryMode.Separated.name().equals(mode) ? DictionaryMode.Separated : DictionaryMode.Single;
    }

    // ---- billing, ads, accounts

    public static boolean isBillingEnabled(Context context) {
        return bool(context, "billing_enabled", true);
    }

    public static boolean isPremium(Context context) {
        return bool(context, "premium", false);
    }

    public static void setPremium(Context context, boolean premium) {
        setBool(context, "premium", premium);
    }

    public static boolean isAdsEnabled(Context context) {
        return bool(context, "ads_enabled", true);
    }

    public static boolean isInterstitialEnabled(Context context) {
        return bool(context, "interstitial_enabled", true);
    }

    public static boolean isRewardedAdEnabled(Context context) {
        return bool(context, "rewarded_ad_enabled", true);
    }

    public static boolean isAccountEnabled(Context context) {
        return bool(context, "account_enabled", true);
    }

    /**
     * The counter only changes through the increment and reset below; this class does not check it
     * against any limit.
     */
    public static int getInterstitialCount(Context context) {
        return getInt(context, "interstitial_count", 0);
    }

    public static void incrementInterstitialCount(Context context) {
        putInt(context, "interstitial_count", getInterstitialCount(context) + 1);
    }

    public static void resetInterstitialCount(Context context) {
        putInt(context, "interstitial_count", 0);
    }

    /**
     * Milliseconds since the epoch of the last saved interstitial; 0 when none was saved.
     */
    public static long getLastInterstitialTime(Context context) {
        return sp(context).getLong("interstitial_time", 0L);
    }

    public static void saveInterstitialTime(Context context) {
        sp(context).edit().putLong("interstitial_time", System.currentTimeMillis()).apply();
    }

    // ---- restart, reload and data flags

    public static boolean isRestartRequired(Context context) {
        // These three are plain stored booleans. Unlike consumeFlag they are not cleared on
        // reading, so whoever acts on one must set it back to false.
        return bool(context, "restart_required", false);
    }

    public static void setRestartRequired(Context context, boolean value) {
        setBool(context, "restart_required", value);
    }

    public static boolean isReloadRequired(Context context) {
        return bool(context, "reload_required", false);
    }

    public static void setReloadRequired(Context context, boolean value) {
        setBool(context, "reload_required", value);
    }

    public static boolean isDataChanged(Context context) {
        return bool(context, "data_changed", false);
    }

    public static void setDataChanged(Context context, boolean value) {
        setBool(context, "data_changed", value);
    }

    // ---- theme and look

    public static boolean isNightMode(Context context) {
        return bool(context, "night_mode", false);
    }

    /**
     * The value comes before the context here and in setThemeChanged and setCopyFormat, unlike
     * most setters of this class.
     */
    public static void setNightMode(boolean night, Context context) {
        setBool(context, "night_mode", night);
    }

    public static boolean isThemeChanged(Context context) {
        return bool(context, "theme_changed", false);
    }

    public static void setThemeChanged(boolean changed, Context context) {
        setBool(context, "theme_changed", changed);
    }

    public static void applyTheme(boolean night, Activity activity) {
        // Sets the process-wide default night mode through AppCompatDelegate without storing
        // anything; setNightMode is what records the choice.
        AppCompatDelegate.setDefaultNightMode(
                night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** 1 follows the device, 2 portrait, 3 landscape. */
    public static int getScreenOrientation(Context context) {
        return getInt(context, "screen_orientation", 1);
    }

    public static int getAppColor(Context context) {
        // The default colour is resolved from resources on each call when no colour is stored, and
        // ContextCompat.getColor is called before getInt's null check, so the context must not be
        // null.
        return getInt(context, "app_color", ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public static int getToolbarColor(Context context) {
        // The toolbar has no key of its own and follows the app colour.
        return getAppColor(context);
    }

    public static int getStatusBarColor(Context context) {
        return getInt(context, "status_bar_color", ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public static int getIconTint(Context context) {
        return 0xFF757575;
    }

    /** Colour of the type icon of dictionary items (type 0). */
    public static int getDefaultTypeColor(Context context) {
        // Without a context a fixed colour is returned; with one, the colour comes from the app's
        // resources.
        return context == null ? 0xFF1565C0 : ContextCompat.getColor(context, R.color.colorPrimary);
    }

    /** Colour of the type icon of the user's own items. */
    public static int getOtherTypeColor(Context context) {
        return context == null ? 0xFFFF8F00 : ContextCompat.getColor(context, R.color.colorAccent);
    }

    public static boolean isTypeIconEnabled(Context context) {
        return bool(context, "type_icon_enabled", true);
    }

    // ---- description

    public static int getTextAppearance(Context context) {
        // The default is a platform text appearance style resource, not a size.
        return getInt(context, "text_appearance", android.R.style.TextAppearance_Medium);
    }

    /** Saved description text size in pixels; 0 or less means none was saved. */
    public static float getTextSize(Context context) {
        // The default of -1 is what makes an unsaved size read as 0 or less, so callers test for a
        // value above 0.
        return sp(context).getFloat("text_size", -1f);
    }

    public static void saveTextSize(Context context, float size) {
        if (context != null) sp(context).edit().putFloat("text_size", size).apply();
    }

    public static boolean isSpeakerEnabled(Context context) {
        return bool(context, "speaker_enabled", true);
    }

    public static boolean isShowMoreEnabled(Context context) {
        return bool(context, "show_more_enabled", true);
    }

    public static boolean isDecodeEnabled(Context context) {
        return bool(context, "decode_enabled", true);
    }

    public static boolean isTitleInShare(Context context) {
        return bool(context, "title_in_share", true);
    }

    public static int getCopyFormat(Context context) {
        return getInt(context, "copy_format", COPY_FORMAT_TEXT);
    }

    public static void setCopyFormat(int format, Context context) {
        putInt(context, "copy_format", format);
    }

    // ---- the source an item was opened from (WordGenerator's AUTO mode reads it)

    /** Source types: 1 category, 2 history, 3 favorites, 5 bookmarks (books), 8 notes, other all. */
    public static void setItemSource(Context context, int type) {
        // The id is reset to -1 so an id left by an earlier source is never paired with the new
        // type; call setLastItemId after this, not before.
        putInt(context, "last_item_type", type);
        putInt(context, "last_item_id", -1);
    }

    /** The id of the book or category the item was opened from; -1 or lower for none. */
    public static void setLastItemId(Context context, int id) {
        putInt(context, "last_item_id", id);
    }

    public static int getLastItemType(Context context) {
        return getInt(context, "last_item_type", -1);
    }

    public static int getLastItemId(Context context) {
        return getInt(context, "last_item_id", -1);
    }

    public static void clearLastCategory(Context context) {
        // Only a category source loses its id; a book or any other source keeps the stored id.
        if (getLastItemType(context) == 1) putInt(context, "last_item_id", -1);
    }

    // ---- languages (index 0 first, 1 second) of the active dictionary

    private static AppUnit unit(Context context) {
        // Whichever context comes first loads the unit, and later calls reuse it until
        // clearCache().
        if (cachedUnit == null) cachedUnit = DictionaryConfiguration.getActiveAppUnit(context);
        return cachedUnit;
    }

    public static String getFirstLanguageName(Context context) {
        return unit(context).firstLanguageName;
    }

    public static String getSecondLanguageName(Context context) {
        return unit(context).secondLanguageName;
    }

    /** BCP 47 code such as "en-US". */
    public static String getFirstLanguageCode(Context context) {
        return unit(context).firstLanguageCode;
    }

    public static String getSecondLanguageCode(Context context) {
        return unit(context).secondLanguageCode;
    }

    public static int getFirstLanguageIcon(Context context) {
        return R.drawable.ic_language_first;
    }

    public static int getSecondLanguageIcon(Context context) {
        return R.drawable.ic_language_second;
    }

    /** The dictionary has words in only one language. */
    public static boolean isSingleLanguage(Context context) {
        // A dictionary counts as single-language when its second code is null, whatever the first
        // code is.
        return unit(context).secondLanguageCode == null;
    }

    /** The dictionary has words in the first / second language (the word game needs them). */
    public static boolean isFirstLanguageAvailable(Context context) {
        return unit(context).firstLanguageCode != null;
    }

    public static boolean isSecondLanguageAvailable(Context context) {
        return unit(context).secondLanguageCode != null;
    }

    /** Speech in the first / second language is switched on. */
    public static boolean isFirstLanguageEnabled(Context context) {
        // The user's switch and the dictionary must both allow it: a dictionary with no second
        // code makes isSecondLanguageEnabled false even when tts_second_enabled is stored as true.
        return bool(context, "tts_first_enabled", true) && isFirstLanguageAvailable(context);
    }

    public static boolean isSecondLanguageEnabled(Context context) {
        return bool(context, "tts_second_enabled", true) && isSecondLanguageAvailable(context);
    }

    public static boolean isTtsAvailable(Context context) {
        return bool(context, "tts_enabled", true);
    }

    /** The word game offers a choice of language. */
    public static boolean isLanguageSelectionEnabled(Context context) {
        // A single-language dictionary never offers the choice, whatever is stored under the word
        // game key.
        return !isSingleLanguage(context) && bool(context, "wordle_language_selection", true);
    }

    /** Keyboard rows of the word game for language index 0 or 1. */
    public static String[] getKeyboardCharacters(Context context, int languageIndex) {
        // Index 1 picks the second language and any other index, such as 0, picks the first.
        String code = languageIndex == 1 ? getSecondLanguageCode(context) : getFirstLanguageCode(context);
        // A code starting with "es", such as "es-ES", gets the extra letter at the end of the
        // middle row; a null code or any other code gets the plain three rows.
        if (code != null && code.startsWith("es")) {
            return new String[]{"QWERTYUIOP", "ASDFGHJKLÑ", "ZXCVBNM"};
        }
        return new String[]{"QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};
    }
}
