/*
 * Parses a leave-type response into a list of LeaveTypeBean, taken from the list field of data.
 * The constructor runs the base initialize() after super. parseJson and parseXml route to the
 * parseLeaveTypes overloads, and the XML one returns null.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import ellerex.com.smartfactory.model.LeaveTypeBean;

import org.xmlpull.v1.XmlPullParser;

public class LeaveTypeManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseLeaveTypes(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseLeaveTypes(parser);
    }

    public LeaveTypeManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
        initialize();
    }

    public List<LeaveTypeBean> parseLeaveTypes(XmlPullParser xmlPullParser) {
        return null;
    }

    public List<LeaveTypeBean> parseLeaveTypes(String json) {
        if(!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            int status = jobj.getInteger("status");
            if(status == 10001) {
                JSONObject obj = jobj.getJSONObject("data");
                // The list is passed on as a string so that parseArray can bind each element to
                // LeaveTypeBean.
                String arrStr = obj.getString("list");
                List<LeaveTypeBean> beans = JSON.parseArray(arrStr, LeaveTypeBean.class);
                return beans;
            }
        }
        // Null for an empty body or any other status.
        return null;
    }
}
