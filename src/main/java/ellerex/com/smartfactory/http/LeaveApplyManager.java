/*
 * Parses a leave-application response into a list of ApplyForLeaveBean from data.list. The
 * constructor runs the base initialize() after super, and the XML overload returns null.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import ellerex.com.smartfactory.model.ApplyForLeaveBean;

import org.xmlpull.v1.XmlPullParser;

public class LeaveApplyManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseLeaveApplies(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseLeaveApplies(parser);
    }

    public LeaveApplyManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
        initialize();
    }

    public List<ApplyForLeaveBean> parseLeaveApplies(XmlPullParser xmlPullParser) {
        return null;
    }

    public List<ApplyForLeaveBean> parseLeaveApplies(String json) {
        if(!TextUtils.isEmpty(json)) {
            // Unlike the other list managers, logging happens inside the empty check, so an empty
            // body writes nothing to the log.
            Log.e("appdebug", "获取请假申请记录：" + json);
            JSONObject jobj = JSON.parseObject(json);
            int status = jobj.getInteger("status");
            if(status == 10001) {
                JSONObject obj = jobj.getJSONObject("data");
                String jsonArrStr = obj.getString("list");
                // An empty or absent list string is caught here and gives null instead of being
                // passed to parseArray.
                if(!TextUtils.isEmpty(jsonArrStr)) {
                    List<ApplyForLeaveBean> list = JSON.parseArray(jsonArrStr, ApplyForLeaveBean.class);
                    return list;
                }
            }
        }
        return null;
    }
}
