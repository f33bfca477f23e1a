package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The TextView that shows the description (spanned text with links, selectable). */
public class JellyBeanSpanFixTextView extends TextView {
    /**
     * Adds no behaviour of its own; both constructors pass straight through to TextView.
     */
    public JellyBeanSpanFixTextView(Context context) {
        super(context);
    }

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
