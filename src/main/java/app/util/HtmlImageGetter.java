package app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;


/**
 * Images of a description: an <img> whose src is a base64 data URI ("data:image/png;base64,...")
 * is shown at its own size; other sources are left out. As a tag handler it leaves tags Html does
 * not know as plain text.
 */
public class HtmlImageGetter implements Html.ImageGetter {

    @Override
    public Drawable getDrawable(String source) {
        // Only data URIs; file or http sources return null.
        if (source == null || !source.startsWith("data:"))
            return null;
        int comma = source.indexOf(',');
        // The header before the first comma must end in ";base64", as in "data:image/png;base64".
        if (comma < 0 || !source.substring(0, comma).endsWith(";base64"))
            return null;
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which the catch turns
            // into null.
            byte[] bytes = Base64.decode(source.substring(comma + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // decodeByteArray returns null when the bytes are no image it can read.
            if (bitmap == null)
                return null;
            Drawable drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
            // Bounds in bitmap pixels: a 40x20 image takes 40x20 screen pixels at any density.
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return drawable;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
