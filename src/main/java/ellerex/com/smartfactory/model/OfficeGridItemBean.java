/*
 * Holds the two values of one grid cell, filled through setters; an unset icon id is 0 and an
 * unset title is null.
 */
package ellerex.com.smartfactory.model;

/**
 * One cell of the office grid: an icon resource id and a title.
 */
public class OfficeGridItemBean {
    private int resId;
    private String title;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
