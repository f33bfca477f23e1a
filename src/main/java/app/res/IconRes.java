package app.res;

import com.bravolor.mainmodel.R;

/** Drawables (R.drawable) under the names the code uses. */
public final class IconRes {
    /**
     * Both bookmark states; the resource names must exist in R.drawable.
     */
    public static final int bookmarkOn = R.drawable.bookmark_on;
    public static final int bookmarkOff = R.drawable.bookmark_off;

    private IconRes() {
    }
}
