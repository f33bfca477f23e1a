package screens;

import com.bravolor.mainmodel.R;

import common.PlainPage;

/** The page with id 15; it shows its title. */
public class MeaningsFragment extends PlainPage {

    public MeaningsFragment() {
        // Title resource first, then the page id 15.
        super(R.string.page_title_meanings, 15);
    }
}
