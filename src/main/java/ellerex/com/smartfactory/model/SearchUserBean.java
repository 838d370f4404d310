/*
 * Holds one employee hit, bound from JSON keys of the same names; absent numbers read 0 and absent
 * texts null.
 */
package ellerex.com.smartfactory.model;

/**
 * An employee found by the name search of face sampling (SEARCH_USER_URL). had_sample tells
 * whether the employee already has face samples.
 */
public class SearchUserBean {
    private int user_id;
    private String name;
    private String headpic;
    private String mobile;
    /**
     * When absent from the answer it reads false, the same as having no samples yet. The key here
     * is had_sample, while LoginReturnBean uses had_samples.
     */
    private boolean had_sample;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isHad_sample() {
        return had_sample;
    }

    public void setHad_sample(boolean had_sample) {
        this.had_sample = had_sample;
    }
}
