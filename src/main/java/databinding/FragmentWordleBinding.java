/*
 * Finds the word game screen's views once after inflation and groups them by included layout. The
 * groups are the header buttons and texts, the board's row container, the loading view, the
 * keyboard container and a dialog container. Each nested holder searches only below the root of
 * its include.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravolor.mainmodel.R;

/** View binding of fragment_wordle.xml and its included header, board and loading layouts. */
public final class FragmentWordleBinding {

    public static final class Header {
        private final View root;
        public final View infoButton;
        public final View settingsButton;
        public final View statisticsButton;
        public final TextView countdownText;
        public final TextView titleText;

        Header(View root) {
            this.root = root;
            infoButton = root.findViewById(R.id.info_button);
            settingsButton = root.findViewById(R.id.settings_button);
            statisticsButton = root.findViewById(R.id.statistics_button);
            countdownText = root.findViewById(R.id.countdown_text);
            titleText = root.findViewById(R.id.title_text);
        }

        public View getRoot() {
            return root;
        }
    }

    public static final class Board {
        private final View root;
        public final LinearLayout boardContainer;

        Board(View root) {
            this.root = root;
            boardContainer = root.findViewById(R.id.board_container);
        }

        public View getRoot() {
            return root;
        }
    }

    public static final class Loading {
        private final View root;

        /**
         * Only the root is kept; the loading layout's inner views are not bound.
         */
        Loading(View root) {
            this.root = root;
        }

        public View getRoot() {
            return root;
        }
    }

    private final FrameLayout root;
    public final Header header;
    public final Board board;
    public final Loading loading;
    public final LinearLayout keyboardContainer;
    public final FrameLayout dialogContainer;

    /**
     * The root must be a FrameLayout; the includes are found by their include ids: header, board
     * and loading.
     */
    private FragmentWordleBinding(FrameLayout root) {
        this.root = root;
        header = new Header(root.findViewById(R.id.header));
        board = new Board(root.findViewById(R.id.board));
        loading = new Loading(root.findViewById(R.id.loading));
        keyboardContainer = root.findViewById(R.id.keyboard_container);
        dialogContainer = root.findViewById(R.id.dialog_container);
    }

    public static FragmentWordleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the root's layout attributes are resolved against it, but
        // attaching is done by hand below; with attachToParent true the parent must not be null.
        View view = inflater.inflate(R.layout.fragment_wordle, parent, false);
        if (attachToParent) parent.addView(view);
        // The returned binding wraps the same view whether or not it was attached.
        return new FragmentWordleBinding((FrameLayout) view);
    }

    public FrameLayout getRoot() {
        return root;
    }
}
