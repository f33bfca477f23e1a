package app.core;

/** Toolbar ids 5 and 7: active while their text is being spoken. */
public class HighlightState extends ToolbarItem {
    /**
     * Only ids 5 and 7 are built as this class by MenuItems.create.
     */
    public HighlightState(int id) {
        super(id);
    }

    public void setHighlighted(boolean highlighted) {
        this.active = highlighted;
    }
}
