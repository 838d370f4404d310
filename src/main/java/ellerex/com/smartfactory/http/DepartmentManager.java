/*
 * Parses a department response into a list of DepartmentBean by binding the string form of
 * data.list as an array. The constructor runs the base initialize() after super, and the XML path
 * returns null.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import ellerex.com.smartfactory.model.DepartmentBean;

import org.xmlpull.v1.XmlPullParser;

public class DepartmentManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseDepartments(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseDepartments(parser);
    }

    public DepartmentManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
        initialize();
    }

    public List<DepartmentBean> parseDepartments(XmlPullParser xmlPullParser) {
        return null;
    }

    public List<DepartmentBean> parseDepartments(String json) {
        if(!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            int status = jobj.getInteger("status");
            if(status == 10001) {
                JSONObject obj = jobj.getJSONObject("data");
                // The list is taken as a string and parsed again with the bean class, which is how
                // the typed list is produced.
                String data = obj.getString("list");
                List<DepartmentBean> list = JSON.parseArray(data, DepartmentBean.class);
                return list;
            }
        }
        // Null means an empty body or a status other than 10001.
        return null;
    }
}
