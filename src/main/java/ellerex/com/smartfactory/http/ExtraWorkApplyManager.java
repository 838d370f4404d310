/*
 * Parses an extra-work application response into a list of ApplyForExtraWorkBean read from
 * data.list. The constructor runs the base initialize() after super. The XML overload returns
 * null, so only JSON responses give a list.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import ellerex.com.smartfactory.model.ApplyForExtraWorkBean;

import org.xmlpull.v1.XmlPullParser;

public class ExtraWorkApplyManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseExtraWorkApplies(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseExtraWorkApplies(parser);
    }

    public ExtraWorkApplyManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
        initialize();
    }

    public List<ApplyForExtraWorkBean> parseExtraWorkApplies(XmlPullParser xmlPullParser) {
        return null;
    }

    public List<ApplyForExtraWorkBean> parseExtraWorkApplies(String json) {
        if(!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            int status = jobj.getInteger("status");
            if(status == 10001) {
                JSONObject obj = jobj.getJSONObject("data");
                // Reading list as a string and parsing it again with the bean class yields the
                // typed list, in the array's order.
                String str = obj.getString("list");
                List<ApplyForExtraWorkBean> list = JSON.parseArray(str, ApplyForExtraWorkBean.class);
                return list;
            }
        }
        // Null for an empty body or a status other than 10001.
        return null;
    }
}
