/*
 * Parses a notice response into a list of NoticeBean from data.list. The constructor only calls
 * super, without initialize(), and parseXml delegates to an overload that returns null.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import ellerex.com.smartfactory.model.NoticeBean;

import org.xmlpull.v1.XmlPullParser;

public class NoticeManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseNotices(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseNotices(parser);
    }

    public NoticeManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    public List<NoticeBean> parseNotices(XmlPullParser xmlPullParser) {
        return null;
    }

    public List<NoticeBean> parseNotices(String json) {
        if(!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            int status = jobj.getInteger("status");
            if(status == 10001) {
                JSONObject obj = jobj.getJSONObject("data");
                // A successful status with no data object falls through to the final null rather
                // than yielding a list.
                if(obj != null) {
                    String str = obj.getString("list");
                    // parseArray binds the list string into NoticeBean objects one element at a
                    // time, keeping the array order.
                    List<NoticeBean> list = JSON.parseArray(str, NoticeBean.class);
                    return list;
                }
            }
        }
        return null;
    }
}
