/*
 * Turns the JSON answer of the contact search into a list of SearchContactBean. parseJson is the
 * only working path, and parseXml always returns null. The constructor hands the context, URL and
 * DataType to BaseHttpManager and then calls initialize().
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import ellerex.com.smartfactory.model.SearchContactBean;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the people found by the contact search (Global.SEARCH_CONTACTS_URL) from data.list.
 */
public class SearchContactsManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            // Only status 10001 produces a list; anything else gives null.
            if (jobj.getIntValue("status") == 10001) {
                // The list is read as text from data.list and then bound entry by entry, so
                // {"status":10001,"data":{"list":[a,b]}} yields two beans in array order.
                List<SearchContactBean> list = JSON.parseArray(jobj.getJSONObject("data").getString("list"),
                        SearchContactBean.class);
                return list;
            }
        }
        return null;
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return null;
    }

    public SearchContactsManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
        initialize();
    }
}
