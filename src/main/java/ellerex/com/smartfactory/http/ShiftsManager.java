/*
 * Parses a shift response into a ShiftsBean. On status 10001 it also saves the raw data JSON
 * through SPUtils under work_shifts. The XML overload returns null, and the constructor does not
 * call initialize().
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ellerex.com.smartfactory.model.ShiftsBean;
import ellerex.com.smartfactory.utils.SPUtils;

import org.xmlpull.v1.XmlPullParser;

public class ShiftsManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseShifts(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseShifts(parser);
    }

    public ShiftsManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    public ShiftsBean parseShifts(XmlPullParser xmlPullParser) {
        return null;
    }

    public ShiftsBean parseShifts(String json) {
        Log.e("appdebug", "get shifts return: " + json);
        if(!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            // getIntValue yields 0 when status is absent, so such a body simply fails the 10001
            // test.
            int status = jobj.getIntValue("status");
            if(status == 10001) {
                String data = jobj.getString("data");
                // The string is stored before binding, so the saved copy is the server's text
                // exactly as received, not a re-serialised bean.
                SPUtils.getInstance().setString("work_shifts", data);
                return JSON.parseObject(data, ShiftsBean.class);
            }
        }
        return null;
    }
}
