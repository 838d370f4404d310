/*
 * Parses a monthly check-in response into a CheckinRecordMonthBean. parseJson and parseXml
 * delegate to the matching parseCheckinMonth overloads, and the XML overload returns null.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ellerex.com.smartfactory.model.CheckinRecordMonthBean;

import org.xmlpull.v1.XmlPullParser;

public class CheckinMonthManager extends BaseHttpManager{
    @Override
    public Object parseJson(String json) {
        return parseCheckinMonth(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseCheckinMonth(parser);
    }

    public CheckinMonthManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    public CheckinRecordMonthBean parseCheckinMonth(XmlPullParser xmlPullParser) {
        return null;
    }

    public CheckinRecordMonthBean parseCheckinMonth(String json) {
        if(!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            int status = jobj.getInteger("status");
            if(status == 10001) {
                // The data field is read back as a string and bound to the bean. The bean then
                // runs calculate() before it is returned, so callers get it with that step already
                // done.
                String dataStr = jobj.getString("data");
                CheckinRecordMonthBean bean = JSON.parseObject(dataStr, CheckinRecordMonthBean.class);
                if(bean != null) {
                    bean.calculate();
                }
                return bean;
            }
        }
        // Null covers an empty body and any status other than 10001.
        return null;
    }
}
