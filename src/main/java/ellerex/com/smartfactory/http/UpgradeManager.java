/*
 * Fetches the upgrade answer and binds it to UpgradeDataBean through the typed BaseHttpManager, so
 * callers get the bean without a cast. XML answers are not handled, and parseXml always gives
 * null.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ellerex.com.smartfactory.model.UpgradeDataBean;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks for the newest version of the app. On status 10001 the data object binds to
 * UpgradeDataBean; any other status or empty input returns null.
 */
public class UpgradeManager extends BaseHttpManager<UpgradeDataBean> {
    public UpgradeManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    @Override
    public UpgradeDataBean parseJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            if (jobj.getIntValue("status") == 10001) {
                // The data object is read back as JSON text and bound a second time, so its
                // version_code and upgrade_file_path keys fill the fields of the same names.
                return JSON.parseObject(jobj.getString("data"), UpgradeDataBean.class);
            }
        }
        return null;
    }

    @Override
    public UpgradeDataBean parseXml(XmlPullParser parser) {
        return null;
    }
}
