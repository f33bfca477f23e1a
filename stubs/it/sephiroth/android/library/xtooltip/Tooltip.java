// Stand-in for the xtooltip library's Tooltip and its Builder (the library is not available here):
// shows the text in a popup above the anchor.
package it.sephiroth.android.library.xtooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {
    /** Where the tooltip sits relative to its anchor. */
    public enum Gravity { TOP }

    final Builder builder;
    PopupWindow popup;

    Tooltip(Builder builder) {
        this.builder = builder;
    }

    /** Shows the tooltip above the builder's anchor (or above parent when none was set). */
    public void show(View parent, Gravity gravity, boolean fitToScreen) {
        // Gravity is ignored: the popup always sits above the anchor's left edge, moved by xOffset
        // and yOffset, where the library places it by gravity.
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

    public static class Builder {
        final Context context;
        View anchor;
        int xOffset;
        int yOffset;
        /**
         * Stored only: this stub applies no close policy and also ignores arrow, overlay and the
         * anchor's follow flag, all of which the library honours.
         */
        ClosePolicy closePolicy;
        int text;
        int maxWidth;
        boolean arrow;
        boolean overlay;
        int style;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchor(View anchor, int xOffset, int yOffset, boolean follow) {
            this.anchor = anchor;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy) {
            this.closePolicy = policy;
            return this;
        }

        public Builder text(int text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder arrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public Builder overlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder styleId(int style) {
            this.style = style;
            return this;
        }

        public Tooltip create() {
            return new Tooltip(this);
        }
    }
}
