/*
 * Holds one leave type bound by name from JSON; id is 0 and name is null when a key is missing.
 */
package ellerex.com.smartfactory.model;

/**
 * A leave type: the id sent with a leave request and the name shown.
 */
public class LeaveTypeBean {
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
