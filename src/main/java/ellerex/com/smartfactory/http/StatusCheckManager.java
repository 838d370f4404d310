/*
 * Reduces a response to its status field alone, for calls where only the result code matters; the
 * rest of the body is ignored. The constructor runs the base initialize() after super, and the XML
 * overload returns null.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import org.xmlpull.v1.XmlPullParser;

public class StatusCheckManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseStatusCheck(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseStatusCheck(parser);
    }

    public StatusCheckManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
        initialize();
    }

    public Integer parseStatusCheck(XmlPullParser xmlPullParser) {
        return null;
    }

    public Integer parseStatusCheck(String json) {
        if(!TextUtils.isEmpty(json)) {
            return JSON.parseObject(json).getInteger("status");
        }
        // Null for an empty or null body.
        return null;
    }
}
