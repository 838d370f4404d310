/*
 * Parses a login response into a LoginReturnBean bound from the data field. Unlike several
 * managers here, the constructor does not call initialize(). The XML overload of parseLogin
 * returns null.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ellerex.com.smartfactory.model.LoginReturnBean;

import org.xmlpull.v1.XmlPullParser;

public class LoginManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseLogin(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseLogin(parser);
    }

    public LoginManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    public LoginReturnBean parseLogin(String json) {
        // The full login response is logged before parsing, whatever its status.
        Log.e("appdebug", "login result: " + json);
        if(!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            int status = jobj.getInteger("status");
            if(status == 10001) {
                String data = jobj.getString("data");
                LoginReturnBean bean = JSON.parseObject(data, LoginReturnBean.class);
                return bean;
            }
        }
        // Null covers both an empty body and a failed status, so callers cannot tell the two apart
        // from the return value.
        return null;
    }

    public LoginReturnBean parseLogin(XmlPullParser xmlPullParser) {
        return null;
    }
}
