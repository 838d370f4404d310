/*
 * Holds the two upgrade values bound from data by key name; a version_code absent from the answer
 * reads 0.
 */
package ellerex.com.smartfactory.model;

/**
 * The upgrade answer's data: the newest version code and the absolute URL of its apk.
 */
public class UpgradeDataBean {
    private int version_code;
    private String upgrade_file_path;

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getUpgrade_file_path() {
        return upgrade_file_path;
    }

    public void setUpgrade_file_path(String upgrade_file_path) {
        this.upgrade_file_path = upgrade_file_path;
    }
}
