/*
 * Builds a filled circle in the given color, 12dp across: at density 3 that is 36px, and with a
 * null context density 1 gives 12px.
 */
package app.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** The small round icon that shows a word's type by its color. */
public class ColorIcons {

    public static Drawable create(Context context, int color) {
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        int size = Math.round(12 * density);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(size, size);
        return drawable;
    }
}
