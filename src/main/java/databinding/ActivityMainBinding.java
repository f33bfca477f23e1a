/*
 * Looks up the main activity layout's views once, after inflation, and groups them in nested
 * holders that mirror the layout. The drawer, navigation view and ad container sit at the top,
 * then the content part, whose board holds the word list and the description. Each holder searches
 * only below its own root, so an id is resolved within that part.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.custom.BoardLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

/** View binding of layout activity_main, written by hand. */
public final class ActivityMainBinding {
    public final DrawerLayout drawerLayout;
    public final NavigationView navigationView;
    public final FrameLayout adContainer;
    public final Content content;

    /**
     * The root must be the DrawerLayout of activity_main; a missing id leaves its field null, as
     * findViewById returns null.
     */
    private ActivityMainBinding(DrawerLayout root) {
        drawerLayout = root;
        navigationView = root.findViewById(R.id.navigation_view);
        adContainer = root.findViewById(R.id.ad_container);
        content = new Content(root.findViewById(R.id.content));
    }

    public DrawerLayout getRoot() {
        return drawerLayout;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent and not attached, so the root's layout attributes are not
        // resolved against any parent.
        return new ActivityMainBinding((DrawerLayout) inflater.inflate(R.layout.activity_main, null, false));
    }

    /** The content part: app bar, pages, the board and the dialog container. */
    public static final class Content {
        private final View root;
        public final AppBarLayout appBarLayout;
        public final Toolbar toolbar;
        public final TabLayout tabLayout;
        public final ViewPager2 viewPager;
        public final FrameLayout dialogContainer;
        public final Board board;

        Content(View root) {
            this.root = root;
            appBarLayout = root.findViewById(R.id.app_bar_layout);
            toolbar = root.findViewById(R.id.toolbar);
            tabLayout = root.findViewById(R.id.tab_layout);
            viewPager = root.findViewById(R.id.view_pager);
            dialogContainer = root.findViewById(R.id.dialog_container);
            // The board view is taken as a BoardLayout; a view of another type under this id would
            // fail with a ClassCastException.
            board = new Board(root.findViewById(R.id.board));
        }

        public View getRoot() {
            return root;
        }
    }

    /** The board that slides over the pages: the see-through word list strip and the description. */
    public static final class Board {
        private final BoardLayout root;
        public final Description description;
        public final BoardLayout wordList;

        Board(BoardLayout root) {
            this.root = root;
            // The description is itself a BoardLayout, searched below the board, and its container
            // is then searched below the description.
            description = new Description(root.findViewById(R.id.description));
            wordList = root.findViewById(R.id.word_list);
        }

        public BoardLayout getRoot() {
            return root;
        }
    }

    /** The description part of the board, with the container of the description fragment. */
    public static final class Description {
        private final BoardLayout root;
        public final FrameLayout container;

        Description(BoardLayout root) {
            this.root = root;
            container = root.findViewById(R.id.container);
        }

        public BoardLayout getRoot() {
            return root;
        }
    }
}
