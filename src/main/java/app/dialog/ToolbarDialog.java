/*
 * Lets the user pick which popup menu entries appear in a toolbar. onCreateDialog copies the
 * non-hidden entries from MenuItems into a list, and showRows adds one checkbox row per entry;
 * toggling a row writes straight into that entry's enabled flag. The buttons decide the outcome:
 * Save hands the edited list to MenuItems.saveItems, Reset calls MenuItems.reset, and Cancel
 * stores nothing. The host hears of a save or reset only through a listener set with setListener
 * before a button is pressed.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.R;

import java.util.ArrayList;
import java.util.List;

import app.core.MenuItems;
import app.core.ToolbarItem;

/**
 * The description toolbar's entries in their order: a check shows an entry in the toolbar. Save
 * keeps the setup, Reset goes back to the default one.
 */
public class ToolbarDialog extends DialogFragment {

    /**
     * Called after the store has been written: onChanged after a save, onReset after a reset.
     */
    public interface ToolbarListener {
        void onChanged();

        void onReset();
    }

    private ToolbarListener listener;
    /**
     * Holds the non-hidden entries in MenuItems order; the rows are built from this list and Save
     * passes it whole.
     */
    private final List<ToolbarItem> items = new ArrayList<>();
    private LinearLayout rows;

    public static ToolbarDialog newInstance() {
        return new ToolbarDialog();
    }

    public void setListener(ToolbarListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        for (ToolbarItem item : MenuItems.getPopupItems(requireContext())) {
            if (!item.isHidden()) {
                items.add(item);
            }
        }
        // Inflated without a parent because the AlertDialog gives the view its container through
        // setView.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_toolbar, null);
        rows = view.findViewById(R.id.toolbar_rows);
        showRows();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.toolbar_manager)
                .setView(view)
                .setPositiveButton(R.string.dialog_save, (d, which) -> {
                    MenuItems.saveItems(requireContext(), items);
                    if (listener != null) {
                        listener.onChanged();
                    }
                })
                .setNeutralButton(R.string.toolbar_reset, (d, which) -> {
                    MenuItems.reset(requireContext());
                    if (listener != null) {
                        listener.onReset();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    private void showRows() {
        for (ToolbarItem item : items) {
            View row = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_toolbar_row, rows, false);
            CheckBox check = row.findViewById(R.id.toolbar_check);
            check.setText(item.getLabel(requireContext()));
            check.setChecked(item.isEnabled());
            // A toggle changes only the item object; nothing is stored until Save.
            check.setOnCheckedChangeListener((b, checked) -> item.setEnabled(checked));
            rows.addView(row);
        }
    }
}
