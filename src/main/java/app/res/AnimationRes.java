package app.res;

import com.bravolor.mainmodel.R;

/** Styles (R.style) for window animations and the tooltip. */
public final class AnimationRes {
    /**
     * Each field only aliases an R style; the resource name must exist.
     */
    public static final int dialogAnimation = R.style.dialog_animation;
    public static final int tooltip_style = R.style.tooltip_style;

    private AnimationRes() {
    }
}
