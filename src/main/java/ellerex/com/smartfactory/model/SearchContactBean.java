/*
 * Holds one search hit as fastjson binds it from the JSON keys of the same names. easemob_user is
 * the chat username of the person found, and fields missing from the answer stay null.
 */
package ellerex.com.smartfactory.model;

/**
 * A person found by the add-contact search (data.list of SEARCH_CONTACTS_URL).
 */
public class SearchContactBean {
    private String name;
    private String headpic;
    private String company_name;
    private String easemob_user;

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

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getEasemob_user() {
        return easemob_user;
    }

    public void setEasemob_user(String easemob_user) {
        this.easemob_user = easemob_user;
    }
}
