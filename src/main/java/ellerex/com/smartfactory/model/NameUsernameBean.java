/*
 * Holds one person's name and avatar keyed by chat username. The empty constructor serves JSON
 * binding, and the three-argument one fills all fields in the order name, username, headpic.
 */
package ellerex.com.smartfactory.model;

/**
 * A chat username with the person's name and avatar path (NameUsernameManager binds the data
 * object to it).
 */
public class NameUsernameBean {
    private String name;
    private String username;
    private String headpic;

    public NameUsernameBean() {
    }

    public NameUsernameBean(String name, String username, String headpic) {
        this.name = name;
        this.username = username;
        this.headpic = headpic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }
}
