package app.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/** Loads a drawable resource (vector or bitmap) for menus and image views. */
public class DrawableHelper {

    /**
     * AppCompatResources also inflates vector drawables on API levels without native vector
     * support.
     */
    public static Drawable get(Context context, int drawableRes) {
        return AppCompatResources.getDrawable(context, drawableRes);
    }
}
