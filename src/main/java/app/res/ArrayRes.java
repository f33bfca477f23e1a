package app.res;

import com.bravolor.mainmodel.R;

/** Arrays (R.array) under the names the code uses. */
public final class ArrayRes {
    /**
     * Aliases an R.array resource; the resource must exist under that name.
     */
    public static final int copy_formats = R.array.copy_formats;

    private ArrayRes() {
    }
}
