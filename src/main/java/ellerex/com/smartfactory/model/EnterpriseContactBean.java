/*
 * Holds one department contact as fastjson binds it. Every field is a String filled from the JSON
 * key of the same name, including the camel-case positionName.
 */
package ellerex.com.smartfactory.model;

/**
 * A contact of one department (EnterpriseContactsManager). easemob_user is the chat id;
 * headpic is an image path whose first character is dropped before imgBaseUrl is prefixed.
 */
public class EnterpriseContactBean {
    private String easemob_user;
    private String name;
    private String mobile;
    /**
     * For example, "/a.png" loses its first character and becomes "a.png" before the base URL is
     * put in front.
     */
    private String headpic;
    private String positionName;

    public String getEasemob_user() {
        return easemob_user;
    }

    public void setEasemob_user(String easemob_user) {
        this.easemob_user = easemob_user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }
}
