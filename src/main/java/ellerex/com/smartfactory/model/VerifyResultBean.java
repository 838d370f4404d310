/*
 * Holds the two numbers of the Wi-Fi check answer; both are ints, so a field missing from the
 * answer reads as 0 rather than null.
 */
package ellerex.com.smartfactory.model;

/**
 * The router's Wi-Fi check answer: status 6001 means the check-in Wi-Fi, and rssi (dBm) is the
 * weakest signal allowed for checking in.
 */
public class VerifyResultBean {
    private int status;
    private int rssi;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
