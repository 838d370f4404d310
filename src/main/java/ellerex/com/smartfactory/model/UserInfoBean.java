/*
 * Plain data holder for one user's profile. fastjson fills it from a server answer, and SPUtils
 * writes it out and reads it back as JSON. Each private property is reached only through its
 * getter and setter pair, which is what that JSON round trip goes through.
 */
package ellerex.com.smartfactory.model;

/**
 * A user's profile (data of GET_USER_INFO, or data.profile plus data.company of the by-username
 * profile). gender 1 is male; headpic and companyLogo are image paths. SPUtils keeps a copy per
 * chat username, so every property has a getter and a setter.
 */
public class UserInfoBean {
    private String name;
    private String headpic;
    private String region;
    /**
     * An int, so a profile whose JSON lacks gender reads back as 0, which is not the value 1 that
     * marks male.
     */
    private int gender;
    private String mobile;
    private String weixin;
    private String qq;
    private String departmentName;
    private String positionName;
    private String companyName;
    private String companyLogo;
    /**
     * SPUtils keys the stored copy by the username argument of setUserInfo rather than by this
     * field, so the two are not required to match.
     */
    private String username;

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

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
