/*
 * Parses the check-in answer into a map that callers read by key.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Checks in with a face photo, at the server or at the router. Returns a map, never null, holding
 * "status" as an Integer and "time" (unix seconds) as a Long, each only when the answer has it.
 */
public class CheckinHttpManager extends BaseHttpManager<Map<Object, Object>> {
    public CheckinHttpManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    @Override
    public Map<Object, Object> parseJson(String json) {
        // An empty body gives an empty map rather than null, so callers can call get without a
        // null check.
        Map<Object, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            if (jobj.containsKey("status")) {
                // A JSON null under "status" gives null from getInteger, so the key is present
                // with a null value.
                map.put("status", jobj.getInteger("status"));
            }
            // fastjson reads a 10-digit number as an Integer, while callers cast time to Long.
            if (jobj.containsKey("time")) {
                map.put("time", jobj.getLong("time"));
            }
        }
        return map;
    }

    @Override
    public Map<Object, Object> parseXml(XmlPullParser parser) {
        return null;
    }
}
