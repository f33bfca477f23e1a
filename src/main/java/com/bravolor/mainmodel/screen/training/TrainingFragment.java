package com.bravolor.mainmodel.screen.training;

import com.bravolor.mainmodel.R;

import common.PlainPage;

/** The page with id 16; it shows its title. */
public class TrainingFragment extends PlainPage {

    public TrainingFragment() {
        // The title string and the page id 16 go to PlainPage.
        super(R.string.page_title_training, 16);
    }
}
