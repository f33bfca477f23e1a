package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager's pages, keyed by page id. Item ids are the positions, so ViewPager2 tags each page
 * fragment "f" + position.
 */
public class PagesAdapter extends FragmentStateAdapter {

    private final FragmentManager fragmentManager;
    private final List<Page> pages = new ArrayList<>();

    public PagesAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        this.fragmentManager = fragmentManager;
    }

    public void setPages(List<Page> items) {
        pages.clear();
        pages.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The position must be within 0 to getItemCount() - 1, because pages.get throws otherwise.
        Page page = pages.get(position);
        // The given fragment is used once; a page created again after its fragment was removed
        // gets a new instance of the same class.
        if (!page.used) {
            page.used = true;
            return page.fragment;
        }
        // The FragmentFactory builds by class name, so a page's class needs a public no-argument
        // constructor, and the new instance gets none of the given fragment's arguments.
        return fragmentManager.getFragmentFactory().instantiate(
                page.fragment.getClass().getClassLoader(), page.fragment.getClass().getName());
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public int getPageCount() {
        return pages.size();
    }

    /** The page's fragment as the pager added it, or null while it is not created. */
    public Fragment getFragmentAt(int position) {
        // ViewPager2 tags each page "f" + item id, and the item id is the position here. For
        // example, position 2 finds the fragment tagged "f2".
        return fragmentManager.findFragmentByTag("f" + getItemId(position));
    }

    public int getPageId(int position) {
        // An out-of-range position gives -1, the same value getPosition returns for a missing id.
        return position >= 0 && position < pages.size() ? pages.get(position).getId() : -1;
    }

    public String getTitle(int position) {
        return pages.get(position).title;
    }

    /** The position of the page with this id, or -1 when it is not in the pager. */
    public int getPosition(int pageId) {
        // If two pages share an id, the first one wins.
        for (int i = 0; i < pages.size(); i++)
            if (pages.get(i).getId() == pageId)
                return i;
        return -1;
    }

    public static class Page {
        private final int id;
        private final Fragment fragment;
        private final String title;
        private final int iconRes;
        private int order;
        /**
         * Set once the given fragment has been handed to the pager.
         */
        private boolean used;

        public Page(int id, Fragment fragment, String title, int iconRes) {
            this.id = id;
            this.fragment = fragment;
            this.title = title;
            this.iconRes = iconRes;
        }

        public int getId() {
            return id;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }
}
