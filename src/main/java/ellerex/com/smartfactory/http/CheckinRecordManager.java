/*
 * Parses one day's check-in records from the status field and data.list of the answer.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import ellerex.com.smartfactory.model.CheckinRecordBean;

import org.xmlpull.v1.XmlPullParser;

/**
 * The check-ins of one day. On status 10001 data.list binds to CheckinRecordBean; any other
 * status, a missing data object or empty input returns null.
 */
public class CheckinRecordManager extends BaseHttpManager<List<CheckinRecordBean>> {
    public CheckinRecordManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    @Override
    public List<CheckinRecordBean> parseJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            // Read before the status check, and a status of 10001 with no data object still
            // returns null.
            JSONObject data = jobj.getJSONObject("data");
            if (jobj.getIntValue("status") == 10001 && data != null) {
                // Records bind to CheckinRecordBean by field name; an empty list stays empty,
                // which is distinct from the null returned for a failed status.
                return JSON.parseArray(data.getString("list"), CheckinRecordBean.class);
            }
        }
        return null;
    }

    @Override
    public List<CheckinRecordBean> parseXml(XmlPullParser parser) {
        return null;
    }
}
