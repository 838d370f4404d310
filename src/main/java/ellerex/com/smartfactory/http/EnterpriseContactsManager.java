/*
 * Parses an enterprise contacts response into a list of EnterpriseContactBean, taken from the list
 * field inside data. The constructor runs the base initialize() after super. parseJson and
 * parseXml delegate to the parseEnterpriseContacts overloads, and only the JSON one returns data.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import ellerex.com.smartfactory.model.EnterpriseContactBean;

import org.xmlpull.v1.XmlPullParser;

public class EnterpriseContactsManager extends BaseHttpManager{
    @Override
    public Object parseJson(String json) {
        return parseEnterpriseContacts(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseEnterpriseContacts(parser);
    }

    public EnterpriseContactsManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
        initialize();
    }

    public List<EnterpriseContactBean> parseEnterpriseContacts(XmlPullParser xmlPullParser) {
        return null;
    }

    public List<EnterpriseContactBean> parseEnterpriseContacts(String json) {
        // The raw body is logged before the empty check, so a null body is logged as the text
        // null.
        Log.e("appdebug", "get enterprise contacts result: " + json);
        if(!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            int status = jobj.getInteger("status");
            if(status == 10001) {
                JSONObject obj = jobj.getJSONObject("data");
                String data = obj.getString("list");
                List<EnterpriseContactBean> list = JSON.parseArray(data, EnterpriseContactBean.class);
                return list;
            }
        }
        // Reached for an empty body or any status other than 10001.
        return null;
    }
}
