/*
 * Chooses its parser by the url prefix set at construction or by setUrl.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.model.SearchUserBean;
import ellerex.com.smartfactory.model.VerifyResultBean;

import org.xmlpull.v1.XmlPullParser;

/**
 * Binds the data of the answer to what the url asks for: the employee search
 * (Global.SEARCH_USER_URL) gives a List of SearchUserBean on status 10001, else null; the
 * router's Wi-Fi check gives a VerifyResultBean (its status 6001 confirms the check-in Wi-Fi).
 */
public class HttpRequestManager extends BaseHttpManager {
    public HttpRequestManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    @Override
    public Object parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jobj = JSON.parseObject(json);
        // data is taken as text and parsed a second time into the target type.
        String data = jobj.getString("data");
        // setUrl can change urlStr, so the choice follows the current url; a url that extends
        // SEARCH_USER_URL with a path or query still matches.
        if (urlStr.startsWith(Global.SEARCH_USER_URL)) {
            return jobj.getIntValue("status") == 10001 ? JSON.parseArray(data, SearchUserBean.class) : null;
        }
        // Every other url, not only the Wi-Fi check, is bound as VerifyResultBean, and this path
        // does not check the status.
        return JSON.parseObject(data, VerifyResultBean.class);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return null;
    }
}
