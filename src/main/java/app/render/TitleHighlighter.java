/*
 * Wraps each case-insensitive occurrence of a title in the text parts of HTML in bold and the
 * theme's accent color. The constructor fixes the color once. highlight passes only the text
 * between tags to mark, so markup and attribute values stay as they were.
 */
package app.render;

import android.app.Activity;
import android.util.TypedValue;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Marks the item's title where it occurs in the text of its HTML description (tags untouched). */
public class TitleHighlighter {

    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    private final String color;

    public TitleHighlighter(Activity activity) {
        TypedValue value = new TypedValue();
        int argb = activity.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? value.data : 0xFFE91E63;
        // Alpha is dropped: an accent of 0xFF3366CC becomes "#3366CC". A fixed fallback is used
        // when colorAccent is not a color.
        color = String.format(Locale.US, "#%06X", argb & 0xFFFFFF);
    }

    public String highlight(String title, String description) {
        if (title == null || title.trim().isEmpty() || description == null)
            return description;
        Pattern word = Pattern.compile(Pattern.quote(title.trim()), Pattern.CASE_INSENSITIVE);
        StringBuilder out = new StringBuilder();
        Matcher tags = TAG.matcher(description);
        int last = 0;
        while (tags.find()) {
            // Text is matched gap by gap between tags, so a title split by a tag, as in
            // c<i>at</i>, is not marked.
            out.append(mark(word, description.substring(last, tags.start())));
            out.append(tags.group());
            last = tags.end();
        }
        out.append(mark(word, description.substring(last)));
        return out.toString();
    }

    private String mark(Pattern word, String text) {
        // $0 puts back the matched text with its own case: "Cat" stays "Cat" for the title "cat".
        return word.matcher(text).replaceAll("<b><font color=\"" + color + "\">$0</font></b>");
    }
}
