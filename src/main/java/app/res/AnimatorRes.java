package app.res;

import com.bravolor.mainmodel.R;

/** Tween animations (R.anim) loaded with AnimationUtils. */
public final class AnimatorRes {
    /**
     * Aliases an R.anim resource; the resource must exist under that name.
     */
    public static final int description_enter = R.anim.description_enter;

    private AnimatorRes() {
    }
}
