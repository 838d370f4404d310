/*
 * Reads only the status field of a JSON response and returns it as an Integer, or null for an
 * empty body. The constructor does not call initialize(), and the XML path returns null.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import org.xmlpull.v1.XmlPullParser;

public class StatusCodeManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseStatusCode(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseStatusCode(parser);
    }

    public StatusCodeManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    public Integer parseStatusCode(XmlPullParser xmlPullParser) {
        return null;
    }

    public Integer parseStatusCode(String json) {
        if(!TextUtils.isEmpty(json)) {
            // getInteger returns the boxed value, so a body without a status field also gives null
            // here.
            return JSON.parseObject(json).getInteger("status");
        }
        return null;
    }
}
