// Stand-in for the xtooltip library's Tooltip and its Builder (ProGuard names h_2, h_2.d_2 and
// h_2.e_2, as DescriptionFragment calls them): shows the text in a popup above the anchor.
package it.sephiroth.android.library.xtooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class h_2 {
    /** Where the tooltip sits relative to its anchor. */
    public enum e_2 { TOP }

    final d_2 builder;
    PopupWindow popup;

    h_2(d_2 builder) {
        this.builder = builder;
    }

    /** Shows the tooltip above the builder's anchor (or above parent when none was set). */
    public void J(View parent, e_2 gravity, boolean fitToScreen) {
        View anchor = builder.anchor != null ? builder.anchor : parent;
        TextView text = new TextView(builder.context);
        if (builder.style != 0) {
            text.setTextAppearance(builder.context, builder.style);
        }
        text.setText(builder.text);
        text.setBackgroundColor(Color.DKGRAY);
        text.setPadding(16, 8, 16, 8);
        if (builder.maxWidth > 0) {
            text.setMaxWidth(builder.maxWidth);
        }
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        text.setOnClickListener(v -> popup.dismiss());
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        int x = at[0] + builder.xOffset;
        int y = at[1] + builder.yOffset - text.getMeasuredHeight();
        if (fitToScreen) {
            x = Math.max(0, x);
            y = Math.max(0, y);
        }
        popup.showAtLocation(parent, android.view.Gravity.NO_GRAVITY, x, y);
    }

    public static class d_2 {
        final Context context;
        View anchor;
        int xOffset;
        int yOffset;
        c_2 closePolicy;
        int text;
        int maxWidth;
        boolean arrow;
        boolean overlay;
        int style;

        public d_2(Context context) {
            this.context = context;
        }

        /** anchor(view, xoff, yoff, follow) */
        public d_2 a(View anchor, int xOffset, int yOffset, boolean follow) {
            this.anchor = anchor;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            return this;
        }

        /** closePolicy(policy) */
        public d_2 c(c_2 policy) {
            this.closePolicy = policy;
            return this;
        }

        /** text(@StringRes) */
        public d_2 y(int text) {
            this.text = text;
            return this;
        }

        /** maxWidth(px) */
        public d_2 v(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** arrow(show) */
        public d_2 b(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        /** overlay(show) */
        public d_2 w(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        /** styleId(style) */
        public d_2 x(int style) {
            this.style = style;
            return this;
        }

        /** create() */
        public h_2 d() {
            return new h_2(this);
        }
    }
}
