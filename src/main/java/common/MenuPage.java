package common;

/** One page entry of the drawer: the page id (also the menu item id), its order, title and icon. */
public class MenuPage {

    public int id;
    /**
     * The constructor leaves order at 0 until it is assigned.
     */
    public int order;
    public int title;
    public int icon;

    public MenuPage(int id, int title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
