/*
 * Inflates dialog_word without a parent and resolves its buttons, icons and text views once into
 * final fields, so dialog code reaches views by field rather than by id. Views whose image or text
 * is set are typed as ImageView or TextView, and the rest are typed as plain View.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravolor.mainmodel.R;

/** View binding of layout dialog_word. */
public final class DialogWordBinding {
    private final LinearLayout root;
    /**
     * Typed as plain View, so only View methods such as click listeners and visibility can be used
     * on these without a cast.
     */
    public final View closeButton, addToListButton, settingsButton, detailsButton, statusButton, progressBar, categoryLayout;
    public final ImageView bookmarkButton, typeIcon;
    public final TextView dateText, titleText, descriptionText, categoryText;

    private DialogWordBinding(LinearLayout root) {
        this.root = root;
        closeButton = root.findViewById(R.id.close_button);
        addToListButton = root.findViewById(R.id.add_to_list_button);
        settingsButton = root.findViewById(R.id.settings_button);
        detailsButton = root.findViewById(R.id.details_button);
        statusButton = root.findViewById(R.id.status_button);
        progressBar = root.findViewById(R.id.progress_bar);
        categoryLayout = root.findViewById(R.id.category_layout);
        bookmarkButton = root.findViewById(R.id.bookmark_button);
        typeIcon = root.findViewById(R.id.type_icon);
        dateText = root.findViewById(R.id.date_text);
        titleText = root.findViewById(R.id.title_text);
        descriptionText = root.findViewById(R.id.description_text);
        categoryText = root.findViewById(R.id.category_text);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static DialogWordBinding inflate(LayoutInflater inflater) {
        // The root of dialog_word must be a LinearLayout, or the cast throws ClassCastException.
        return new DialogWordBinding((LinearLayout) inflater.inflate(R.layout.dialog_word, null, false));
    }
}
