/*
 * Holds the login data object as fastjson binds it by key name. It carries the API tokens, the
 * user and company, and the login pair for the chat service.
 */
package ellerex.com.smartfactory.model;

/**
 * The data object of the login answer (LoginManager). expires and refresh_expires are lifetimes
 * in seconds from now.
 */
public class LoginReturnBean {
    private String access_token;
    /**
     * This is a lifetime, not a point in time, so its end is the arrival time plus this value,
     * e.g. 7200 received at second 1000 ends at second 8200.
     */
    private long expires;
    private String refresh_token;
    private long refresh_expires;
    private int user_id;
    /**
     * Defaults to false when the key is absent, so such an answer reads as having no samples.
     */
    private boolean had_samples;
    private String company_alias;
    /**
     * This value and easemob_password form the chat account's login pair, which is separate from
     * the access_token of the HTTP API.
     */
    private String easemob_username;
    private String easemob_password;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getRefresh_expires() {
        return refresh_expires;
    }

    public void setRefresh_expires(long refresh_expires) {
        this.refresh_expires = refresh_expires;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public boolean isHad_samples() {
        return had_samples;
    }

    public void setHad_samples(boolean had_samples) {
        this.had_samples = had_samples;
    }

    public String getCompany_alias() {
        return company_alias;
    }

    public void setCompany_alias(String company_alias) {
        this.company_alias = company_alias;
    }

    public String getEasemob_username() {
        return easemob_username;
    }

    public void setEasemob_username(String easemob_username) {
        this.easemob_username = easemob_username;
    }

    public String getEasemob_password() {
        return easemob_password;
    }

    public void setEasemob_password(String easemob_password) {
        this.easemob_password = easemob_password;
    }
}
