package app.core;

import android.content.Context;

import com.bravolor.mainmodel.R;

/**
 * One entry of the description toolbar and its overflow popup, ids 1 to 16 (11 has no action).
 * Two entries are equal when their ids are, whatever their class.
 */
public class ToolbarItem {
    /**
     * Indexed by id, so the length of 17 covers ids 1 to 16. Slots 0 and 11 hold 0, which means no
     * name.
     */
    static final int[] TITLES = {0, R.string.toolbar_download, R.string.toolbar_books,
            R.string.toolbar_note, R.string.toolbar_share, R.string.toolbar_speak_title,
            R.string.toolbar_random, R.string.toolbar_speak_text, R.string.toolbar_next,
            R.string.toolbar_previous, R.string.toolbar_edit, 0, R.string.toolbar_larger,
            R.string.toolbar_smaller, R.string.toolbar_history, R.string.toolbar_manager,
            R.string.toolbar_copy};
    /**
     * Indexed like TITLES. Slots 0 and 11 hold 0, which means no icon.
     */
    static final int[] ICONS = {0, R.drawable.tb_download, R.drawable.tb_books, R.drawable.tb_note,
            R.drawable.tb_share, R.drawable.tb_speak_title, R.drawable.tb_random,
            R.drawable.tb_speak_text, R.drawable.tb_next, R.drawable.tb_previous, R.drawable.tb_edit,
            0, R.drawable.tb_larger, R.drawable.tb_smaller, R.drawable.tb_history,
            R.drawable.tb_manager, R.drawable.tb_copy};

    public final int id;
    /** String resource of the name. */
    public int title;
    /** Drawable resource of the icon. */
    public int icon;
    /** Drawn in the active colour: speaking, has a note, downloaded. */
    protected boolean active;
    protected boolean visible = true;
    /** Shown in the toolbar (the user's choice in the toolbar manager). */
    boolean enabled = true;
    /** Not available with the current settings (no speech, notes or editing). */
    boolean hidden;
    /** Position in the user's order. */
    int order;

    public ToolbarItem(int id) {
        this.id = id;
        // The default order is the id. MenuItems.create replaces it with the saved position.
        this.order = id;
        // Ids outside 1 to 16 keep title and icon at 0.
        if (id > 0 && id < TITLES.length) {
            title = TITLES[id];
            icon = ICONS[id];
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The text under the icon. */
    public CharSequence getLabel(Context context) {
        // A title of 0 gives an empty label, not a resource lookup.
        return title == 0 ? "" : context.getString(title);
    }

    /** The entries with a long-press action explain it once. */
    public boolean needsTooltip() {
        return id == 6 || id == 8 || id == 9 || id == 16;
    }

    public int getTooltipRes() {
        return R.string.tooltip_long_press;
    }

    public boolean isTooltipShown(Context context) {
        // Stored per id in the toolbar preferences file. MenuItems.reset leaves these flags in
        // place.
        return MenuItems.prefs(context).getBoolean("tooltip_" + id, false);
    }

    public void markTooltipShown(Context context) {
        MenuItems.prefs(context).edit().putBoolean("tooltip_" + id, true).apply();
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so a subclass instance equals a plain ToolbarItem with the same id.
        return o instanceof ToolbarItem && ((ToolbarItem) o).id == id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares ids only.
        return id;
    }
}
