package screens;

import com.bravolor.mainmodel.R;

import common.PlainPage;

/** The page with id 11; it shows its title. */
public class QuizFragment extends PlainPage {

    public QuizFragment() {
        // Title resource first, then the page id 11.
        super(R.string.page_title_quiz, 11);
    }
}
