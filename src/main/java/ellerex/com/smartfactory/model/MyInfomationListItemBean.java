/*
 * Immutable row: all three values come through the constructor and there are no setters, so
 * changing a row means building a new bean.
 */
package ellerex.com.smartfactory.model;

/**
 * One row of the "me" and person info lists: icon, title and the value shown. The values
 * "qrcode" and "settings" mark the two link rows.
 */
public class MyInfomationListItemBean {
    private int resId;
    private String title;
    private String info;

    public MyInfomationListItemBean(int resId, String title, String info) {
        this.resId = resId;
        this.title = title;
        this.info = info;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }
}
