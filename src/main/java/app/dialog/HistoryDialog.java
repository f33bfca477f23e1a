/*
 * Reads one item's lookups and joins them into one text, one line per lookup with its date and
 * time in the user's formats. The text is shown in an AlertDialog whose OK button only closes it.
 * An empty list shows history_empty instead.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.DictionaryHelper;

import java.util.Date;
import java.util.List;

import app.core.HistoryItem;

/** The lookups of one item, newest first, each with its date and time. */
public class HistoryDialog extends DialogFragment {

    private static final String ITEM_ID = "item_id";

    public static HistoryDialog newInstance(int itemId) {
        HistoryDialog dialog = new HistoryDialog();
        Bundle args = new Bundle();
        args.putInt(ITEM_ID, itemId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<HistoryItem> lookups = DictionaryHelper.getInstance(requireContext(), null)
                .getItemHistory(requireArguments().getInt(ITEM_ID));
        StringBuilder text = new StringBuilder();
        for (HistoryItem lookup : lookups) {
            // Seconds become milliseconds; the 1000L keeps the product a long, so large timestamps
            // do not overflow an int.
            Date date = new Date(lookup.timestamp * 1000L);
            // The date and time formats come from the context, so they follow the device's
            // settings, such as the 24-hour clock. New formatters are created for each lookup.
            text.append(DateFormat.getDateFormat(requireContext()).format(date)).append(' ')
                    .append(DateFormat.getTimeFormat(requireContext()).format(date)).append('\n');
        }
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_history, null);
        ((TextView) view.findViewById(R.id.history_text)).setText(
                lookups.isEmpty() ? getString(R.string.history_empty) : text.toString().trim());
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.history_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
