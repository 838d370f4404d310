/*
 * Holds one department bound from data.list by the keys id and name; an absent id reads as 0.
 */
package ellerex.com.smartfactory.model;

/**
 * A department of data.list (DepartmentManager). The id picks the department's contacts.
 */
public class DepartmentBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
