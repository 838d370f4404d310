/*
 * Parses a response whose data field binds to a NameUsernameBean, returning it when the status is
 * 10001 and null otherwise. The constructor runs the base initialize() after super, and the XML
 * overload returns null.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ellerex.com.smartfactory.model.NameUsernameBean;

import org.xmlpull.v1.XmlPullParser;

public class NameUsernameManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseNameUsername(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseNameUsername(parser);
    }

    public NameUsernameManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
        initialize();
    }

    public NameUsernameBean parseNameUsername(XmlPullParser xmlPullParser) {
        return null;
    }

    public NameUsernameBean parseNameUsername(String json) {
        if(!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            int status = jobj.getInteger("status");
            if(status == 10001) {
                // data is taken as a string and bound in a second parse, so its field names have
                // to match the bean's properties to be filled.
                String dataStr = jobj.getString("data");
                NameUsernameBean bean = JSON.parseObject(dataStr, NameUsernameBean.class);
                return bean;
            }
        }
        return null;
    }
}
