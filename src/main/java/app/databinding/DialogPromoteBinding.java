/*
 * Inflates dialog_promote without a parent and looks up its close, cancel and exit buttons, its
 * exit container and its list once. Callers then reach these views through fields instead of ids.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.R;

/** View binding of layout dialog_promote. */
public final class DialogPromoteBinding {
    private final LinearLayout root;
    /**
     * findViewById returns null for an id the layout does not contain, so each of these fields is
     * null when its view is absent.
     */
    public final View closeButton, cancelButton, exitButton, exitContainer;
    public final RecyclerView recyclerView;

    private DialogPromoteBinding(LinearLayout root) {
        this.root = root;
        closeButton = root.findViewById(R.id.close_button);
        cancelButton = root.findViewById(R.id.cancel_button);
        exitButton = root.findViewById(R.id.exit_button);
        exitContainer = root.findViewById(R.id.exit_container);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static DialogPromoteBinding inflate(LayoutInflater inflater) {
        // The layout's root must be a LinearLayout, or this cast throws. With no parent, the root
        // gets no layout params from a container.
        return new DialogPromoteBinding((LinearLayout) inflater.inflate(R.layout.dialog_promote, null, false));
    }
}
