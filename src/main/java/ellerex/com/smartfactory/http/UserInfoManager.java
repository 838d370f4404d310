/*
 * Parses a user-info response into a UserInfoBean bound directly from the data field. The
 * constructor runs the base initialize() after super, and the XML overload returns null.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ellerex.com.smartfactory.model.UserInfoBean;

import org.xmlpull.v1.XmlPullParser;

public class UserInfoManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseUserInfo(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseUserInfo(parser);
    }

    public UserInfoManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
        initialize();
    }

    public UserInfoBean parseUserInfo(XmlPullParser xmlPullParser) {
        return null;
    }

    public UserInfoBean parseUserInfo(String json) {
        // The raw body is logged before parsing, whatever its status.
        Log.e("appdebug", "get user info result: " + json);
        if(!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            int status = jobj.getInteger("status");
            if(status == 10001) {
                // The whole data object maps onto the bean, with no nested profile or company
                // objects read separately as in the profile parser.
                UserInfoBean bean =
                        JSON.parseObject(jobj.getString("data"), UserInfoBean.class);
                return bean;
            }
        }
        return null;
    }
}
