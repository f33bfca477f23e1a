package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A part of the main screen's board, with the two properties MainActivity animates: yFraction moves the view down
 * by that fraction of its height (0 in place, 1 out of sight below), yWeight is its weight in the vertical
 * LinearLayout that holds it.
 */
public class BoardLayout extends FrameLayout {
    private float yFraction;

    public BoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getYFraction() {
        return yFraction;
    }

    public void setYFraction(float fraction) {
        yFraction = fraction;
        // Before the first layout the height is 0, so the offset stays 0 until onSizeChanged
        // applies the stored fraction.
        setTranslationY(getHeight() * fraction);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reapplies the fraction to the new height, e.g. 0.5 of 800 px gives 400 px, so the view
        // keeps its relative position after a resize.
        setTranslationY(h * yFraction);
    }

    public float getYWeight() {
        // The parent must be a LinearLayout; other layout params throw ClassCastException.
        return ((LinearLayout.LayoutParams) getLayoutParams()).weight;
    }

    public void setYWeight(float weight) {
        ((LinearLayout.LayoutParams) getLayoutParams()).weight = weight;
        // A new weight takes effect only on the next layout pass.
        requestLayout();
    }

    public int getViewHeight() {
        return getHeight();
    }
}
