/*
 * Reads the answer of a file upload through BaseHttpManager typed as String. Only the data text of
 * a status-10001 reply is kept, and parseXml always gives null.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.xmlpull.v1.XmlPullParser;

/**
 * Uploads a file (the avatar as part "file"). On status 10001 returns the data text (the stored
 * path, with a leading "/"); any other status or empty input returns null.
 */
public class UploadHttpManager extends BaseHttpManager<String> {
    public UploadHttpManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    @Override
    public String parseJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            if (jobj.getIntValue("status") == 10001) {
                // data is returned exactly as sent, with no base URL added and no character
                // removed, so any joining is left to the caller.
                return jobj.getString("data");
            }
        }
        return null;
    }

    @Override
    public String parseXml(XmlPullParser parser) {
        return null;
    }
}
