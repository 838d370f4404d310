/*
 * Keeps the device's position up to date from an unbound background service. Creating the service
 * builds an AMap location client, attaches the listener and starts continuous high-accuracy fixes
 * every 30 seconds. Each fix is saved as text in SPUtils under last_longitude, last_latitude and
 * last_address, so other code can read the latest position without binding. Destroying the service
 * unregisters the listener and then destroys the client, so onCreate must have run first.
 */
package ellerex.com.smartfactory.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import ellerex.com.smartfactory.utils.SPUtils;

/**
 * 
 * ClassName : GetPosService
 * Function :   后台获取位置信息
 *
 */
public class GetPosService extends Service{

    /**
     * Filled in by initLocation and handed to the client; it is not read again after that.
     */
    public AMapLocationClientOption mLocationOption=null;

    public AMapLocationClient mlocationClient = null;
    @Override
    public void onCreate() {
        super.onCreate();
        mlocationClient = new AMapLocationClient(getApplicationContext());
        // The listener is attached before initLocation because initLocation ends by starting
        // location, and fixes must have somewhere to go from the first one.
        mlocationClient.setLocationListener(locationListener);
        initLocation();
    }

    /**
     * 初始化定位参数并启动定位
     */
    private void initLocation(){

        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否单次定位
        mLocationOption.setOnceLocation(false);
        //设置是否开启wifi扫描
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔。单位毫秒
        mLocationOption.setInterval(30000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }


    /**
     * 定位监听
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            Log.d("jdoe","receive location...");
            // A null fix returns early and leaves the previously stored values as they were.
            if (null == location) {
                Log.d("jdoe","location == null");
                return;
            }
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            String address = location.getAddress();

            Log.d("jdoe", "longitude = " + longitude);
            Log.d("jdoe", "latitude = " + latitude);
            Log.d("jdoe", "address = " + address);

            // Values are stored as strings through concatenation, so a null address is saved as
            // the text "null" rather than removing the key.
            SPUtils.getInstance().setString("last_longitude",""+longitude);
            SPUtils.getInstance().setString("last_latitude",""+latitude);
            SPUtils.getInstance().setString("last_address",""+address);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before the client is destroyed, so no fix is delivered to the
        // service while the client shuts down.
        mlocationClient.unRegisterLocationListener(locationListener);
        Log.d("jdoe","unRegisterLocationListener");
        // 停止定位并销毁定位客户端
        mlocationClient.onDestroy();
    }
}
