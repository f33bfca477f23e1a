package app.core;

/** A word category. Categories form a tree under the root (id 0). */
public class Category {

    public static final int ROOT_ID = 0;
    /**
     * parentId -1 marks no parent. This is one shared instance with public fields, so a change
     * shows to every caller.
     */
    private static final Category ROOT = new Category(ROOT_ID, "", -1);

    public int id;
    public String name;
    public int parentId;

    /**
     * id stays 0 here, which is ROOT_ID.
     */
    public Category() {
    }

    public Category(int id, String name, int parentId) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
    }

    /** The root; its children are the selectable categories. */
    public static Category getRoot() {
        return ROOT;
    }
}
