/*
 * Finds and joins the check-in Wi-Fi whose SSID is saved in preferences under "checkin_wifi_ssid".
 * detectWifi shows a loading dialog and runs ScanWifiTask, which either switches Wi-Fi on and
 * waits for enabling to finish, or drops the current connection. The task then starts a scan and
 * sets shouldOperateBroadcast. getScanResultBroadcast, meant to run when scan results arrive, acts
 * only while that flag is set. If the saved SSID is both in range and among the saved
 * configurations, it keeps enabling that network on a background thread until connected; otherwise
 * it shows a message dialog. saveCurrentSSID records the current network as the check-in one.
 */
package ellerex.com.smartfactory.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.view.LoadingDialog;
import ellerex.com.smartfactory.view.MessageDialog;

public class WifiUtils {
    private static final int SCAN_TIMEOUT = 8;
    private WifiManager wifiManager;
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * Held in the quoted form that WifiInfo.getSSID returns; for a network named Lab the stored
     * value includes the surrounding quotes.
     */
    private String wifiSSID;
    /**
     * Set once the scan task has called startScan and cleared after one result broadcast is
     * handled, so results from scans this class did not start are ignored.
     */
    private boolean shouldOperateBroadcast = false;

    public WifiUtils(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        loadingDialog = new LoadingDialog(context, R.style.MyDialogTheme);
        wifiSSID = SPUtils.getInstance().getString("checkin_wifi_ssid", "");
    }

    public boolean isWifiOpen() {
        return wifiManager.isWifiEnabled();
    }

    public boolean isWifiConnected() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        wifiManager.getConnectionInfo().getRssi();
        // A network id of -1 means the device is not associated with any configured network.
        return wifiInfo != null && wifiInfo.getNetworkId() != -1;
    }

    /**
     * Disabling the network as well as disconnecting stops it from reconnecting by itself before
     * the scan runs.
     */
    public void disconnectWifi() {
        if (isWifiConnected()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int networkId = wifiInfo.getNetworkId();
                wifiManager.disableNetwork(networkId);
                wifiManager.disconnect();
            }
        }
    }

    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Scan results carry the SSID without quotes, so it is wrapped before comparing: a scanned Lab
     * becomes the quoted form matching the saved value. Returns the first match, or null for a
     * null, empty or non-matching list.
     */
    public ScanResult isCheckinWifiScanned(List<ScanResult> scanResultList) {
        if (scanResultList != null && scanResultList.size() > 0) {
            for (ScanResult scanResult : scanResultList) {
                String SSID = scanResult.SSID;
                if (!TextUtils.isEmpty(SSID)) {
                    if (("\"" + SSID + "\"").equals(wifiSSID)) {
                        return scanResult;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Configured networks already store the SSID quoted, so it is compared directly; returns null
     * if the check-in network was never saved on this device.
     */
    public WifiConfiguration getHisConnectedCheckinWifi() {
        List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
        if (wifiConfigurationList != null && wifiConfigurationList.size() > 0) {
            for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                String SSID = wifiConfiguration.SSID;
                if (!TextUtils.isEmpty(SSID)) {
                    if (SSID.equals(wifiSSID)) {
                        return wifiConfiguration;
                    }
                }
            }
        }
        return null;
    }

    public int getRssi() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            int rssi = wifiInfo.getRssi();
            return rssi;
        }
        // Returned when no connection info is available.
        return -200;
    }

    public void detectWifi() {
        if (!isWifiOpen()) {
            loadingDialog.setMessage("正在打开WIFI...");
        } else {
            loadingDialog.setMessage("正在扫描周边WIFI...");
        }
        loadingDialog.showWithAnimation();

        new ScanWifiTask().execute();
    }

    /**
     * Runs the enable-or-disconnect step on the UI thread, then the wait and the scan in the
     * background, with progress updates used to hand the enabled state back.
     */
    private class ScanWifiTask extends AsyncTask<Void, Integer, Void> {

        private static final int STATE_DISABLED = 1;
        private static final int STATE_ENABLING = 2;
        /**
         * True while waiting for Wi-Fi to come up. onProgressUpdate clears it on the UI thread
         * once the state is ENABLED, and that lets the background loop reach the scan branch.
         */
        private boolean wasWifiClosed;
        private boolean scanPending = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!isWifiOpen()) {
                wasWifiClosed = true;
                openWifi();
            } else {
                disconnectWifi();
                wasWifiClosed = false;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Repeats until a scan has been started. While wasWifiClosed is set, each pass polls
            // every 100 ms through the ENABLING state and then publishes progress so the UI thread
            // can check whether Wi-Fi is now fully on.
            while (scanPending) {

                if (wasWifiClosed) {
                    int state = wifiManager.getWifiState();
                    // 检查Wi-Fi状态是不是在开启
                    while (state == WifiManager.WIFI_STATE_ENABLING) {
                        publishProgress(STATE_ENABLING);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        state = wifiManager.getWifiState();
                    }
                    publishProgress(STATE_ENABLING);
                } else {
                    // The results arrive later by broadcast, which getScanResultBroadcast handles;
                    // the flag set next is what lets it act.
                    wifiManager.startScan();
                    shouldOperateBroadcast = true;
                    scanPending = false;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            int status = values[0];

            switch (status) {
                case STATE_ENABLING:
                    // Only the ENABLED state flips the task to scanning; the loading text changes
                    // at the same moment.
                    if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && isWifiOpen()) {
                        loadingDialog.setMessage("正在扫描周边WIFI...");
                        wasWifiClosed = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void getScanResultBroadcast() {
        if (shouldOperateBroadcast) {

            loadingDialog.dismiss();

            List<ScanResult> scanResultList = wifiManager.getScanResults();

            ScanResult scanResult = isCheckinWifiScanned(scanResultList);
            // Auto-connect needs the network both in range and already configured, so that
            // enableNetwork has an existing network id to use.
            final WifiConfiguration wifiConfiguration = getHisConnectedCheckinWifi();

            MessageDialog msgDialog = new MessageDialog(context);
            if (scanResult != null && wifiConfiguration != null) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Keeps calling enableNetwork, with true to disable the other networks,
                        // until a connection is reported.
                        while (!isWifiConnected()) {
                            wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                        }
                    }
                }.start();
                UITools.showToast(context, "正在自动连接打卡WIFI");
            } else {
                msgDialog.setContent("周边没有发现可打卡的WIFI，请进入打卡WIFI覆盖的区域，或者手动连接打卡WIFI。");
                msgDialog.setListener(new MessageDialog.OkCancelListener() {
                    @Override
                    public void onOk() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                msgDialog.showDialog();
            }
            // Cleared so later broadcasts are ignored until detectWifi runs again.
            shouldOperateBroadcast = false;
        }
    }

    public void saveCurrentSSID() {
        // Saves the SSID in the quoted form from getSSID, which both lookup methods above compare
        // against.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String SSID = wifiInfo.getSSID();
            SPUtils.getInstance().setString("checkin_wifi_ssid", SSID);
        }
    }
}
