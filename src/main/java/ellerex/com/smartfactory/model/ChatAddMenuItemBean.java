/*
 * Holds the two values of one menu cell, filled through setters after the no-argument constructor.
 * Unset, the icon id is 0 and the title is null.
 */
package ellerex.com.smartfactory.model;

/**
 * One cell of the chat "+" menu: an icon resource id and a title.
 */
public class ChatAddMenuItemBean {
    private int imgResId;
    private String menuTitle;

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }
}
