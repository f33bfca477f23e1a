package app.res;

import com.bravolor.mainmodel.R;

/** Colours (R.color) under the names the code uses. */
public final class ColorRes {
    /**
     * Aliases an R.color resource; the resource must exist under that name.
     */
    public static final int link_color = R.color.link_color;

    private ColorRes() {
    }
}
