/*
 * Builds a list of ContactBean from a contacts response. Each element of data.lists holds its
 * contact under a nested friend field, and each one is bound in turn. The constructor calls the
 * base initialize() after super, and parseXml delegates to an overload that returns null.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.model.ContactBean;

import org.xmlpull.v1.XmlPullParser;

public class ContactsManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseContacts(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseContacts(parser);
    }

    public ContactsManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
        initialize();
    }

    public List<ContactBean> parseContacts(XmlPullParser xmlPullParser) {
        return null;
    }

    public List<ContactBean> parseContacts(String json) {
        Log.e("appdebug", "get contacts return: " + json);
        if(!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            int status = jobj.getInteger("status");
            if(status == 10001) {
                JSONObject obj = jobj.getJSONObject("data");
                JSONArray jarr = obj.getJSONArray("lists");
                // An absent or empty lists array falls through to null rather than an empty list.
                // So null stands both for a failed request and for having no contacts.
                if(jarr != null && jarr.size() > 0) {
                    List<ContactBean> list = new ArrayList<>();
                    for(int i = 0; i < jarr.size(); i++) {
                        JSONObject jo = jarr.getJSONObject(i);
                        // Only the friend object of each entry is bound into a bean; any sibling
                        // fields in the entry are ignored.
                        String data = jo.getString("friend");
                        ContactBean bean = JSON.parseObject(data, ContactBean.class);
                        list.add(bean);
                    }
                    return list;
                }
            }
        }
        return null;
    }
}
