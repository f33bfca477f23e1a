package app.core;

import android.content.Context;

/** Toolbar id 3: active while the item has a note. */
public class NoteBar extends ToolbarItem {
    public NoteBar() {
        super(3);
    }

    public void update(boolean hasNote, Context context) {
        // The context is not used.
        this.active = hasNote;
    }
}
