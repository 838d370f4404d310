/*
 * Holds one grid cell. The two-argument constructor sets the avatar and username only and leaves
 * name null, while the empty one is for filling through setters.
 */
package ellerex.com.smartfactory.model;

/**
 * One cell of a group member grid. The add cell has the avatar "null".
 */
public class GroupMemberBean {
    private String name;
    private String username;
    private String avatarUrl;

    public GroupMemberBean() {
    }

    /**
     * The argument order is avatar first and then username, the reverse of the field order.
     */
    public GroupMemberBean(String avatarUrl, String username) {
        this.avatarUrl = avatarUrl;
        this.username = username;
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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
