/*
 * A toolbar entry whose label carries a count and a name. Calling update() stores both, makes the
 * entry visible and marks it active only when the count is above zero.
 */
package app.core;

import android.content.Context;

/** Toolbar id 2: the item's books, with their count and the newest book's name. */
public class RelatedBar extends ToolbarItem {
    int count;
    String label;

    public RelatedBar() {
        super(2);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void update(int count, String label) {
        this.count = count;
        this.label = label;
        this.visible = true;
        this.active = count > 0;
    }

    @Override
    public CharSequence getLabel(Context context) {
        // A count of 0 uses the plain resource name even if a label was set. For example, count 3
        // with label "Travel" gives "Travel (3)", and count 3 with a null label gives the resource
        // name followed by " (3)".
        if (count == 0) {
            return super.getLabel(context);
        }
        return (label != null ? label : super.getLabel(context)) + " (" + count + ")";
    }
}
