package screens;

import com.bravolor.mainmodel.R;

import common.PlainPage;

/** The page with id 7; it shows its title. */
public class PracticeFragment extends PlainPage {

    public PracticeFragment() {
        // Title resource first, then the page id 7.
        super(R.string.page_title_practice, 7);
    }
}
