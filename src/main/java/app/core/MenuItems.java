package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravolor.mainmodel.helper.AudioController;
import com.bravolor.mainmodel.helper.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the description toolbar and its overflow list. The user's order and each entry's
 * toolbar switch are kept in the "description_toolbar" preferences.
 */
public final class MenuItems {
    /**
     * Id 11 has no action and is never created. An id added here also needs a TITLES and ICONS
     * entry.
     */
    static final int[] IDS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16};

    private MenuItems() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("description_toolbar", Context.MODE_PRIVATE);
    }

    static ToolbarItem create(Context context, int id) {
        ToolbarItem item;
        if (id == 1) {
            item = new AudioController();
        } else if (id == 2) {
            item = new RelatedBar();
        } else if (id == 3) {
            item = new NoteBar();
        } else if (id == 5 || id == 7) {
            item = new HighlightState(id);
        } else {
            item = new ToolbarItem(id);
        }
        SharedPreferences prefs = prefs(context);
        // Defaults: switched on, and ordered by id.
        item.enabled = prefs.getBoolean("enabled_" + id, true);
        item.order = prefs.getInt("order_" + id, id);
        // Availability is worked out from the current settings on every build and is never stored.
        item.hidden = ((id == 5 || id == 7) && !Prefs.isTtsAvailable(context))
                || (id == 3 && !Prefs.isEnabled(context, 8))
                || (id == 10 && !Prefs.isEditEnabled(context));
        return item;
    }

    /** Every entry, available or not, in the user's order; the list may be changed. */
    public static List<ToolbarItem> getPopupItems(Context context) {
        List<ToolbarItem> items = new ArrayList<>();
        if (context == null) {
            // Without a context the result is an empty list, not null.
            return items;
        }
        for (int id : IDS) {
            items.add(create(context, id));
        }
        sortItems(items);
        return items;
    }

    /** The entries shown in the toolbar: switched on and available; null without a context. */
    public static List getItems(Context context) {
        if (context == null) {
            return null;
        }
        List<ToolbarItem> items = getPopupItems(context);
        // Walks backwards so that removing an entry does not shift the ones still to check.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!items.get(i).isEnabled() || items.get(i).isHidden()) {
                items.remove(i);
            }
        }
        return items;
    }

    public static void sortItems(List<ToolbarItem> items) {
        // Collections.sort is stable, so entries with equal order keep their IDS order.
        Collections.sort(items, (a, b) -> Integer.compare(a.order, b.order));
    }

    /** Keeps the list's order and each entry's toolbar switch. */
    public static void saveItems(Context context, List<ToolbarItem> items) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (int i = 0; i < items.size(); i++) {
            ToolbarItem item = items.get(i);
            // Positions are renumbered from 0 in the list's order. Entries missing from the list
            // keep their old stored order.
            item.order = i;
            editor.putInt("order_" + item.id, i).putBoolean("enabled_" + item.id, item.enabled);
        }
        // apply writes in the background. Later reads in this process already see the new values.
        editor.apply();
    }

    /** Back to the default order with every entry switched on; tooltips already seen stay seen. */
    public static void reset(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (int id : IDS) {
            // Only order and toolbar switches are removed; the tooltip_ keys in the same file
            // stay.
            editor.remove("order_" + id).remove("enabled_" + id);
        }
        editor.apply();
    }
}
