/*
 * Builds a UserInfoBean from a profile response by combining two parts of data. The profile object
 * supplies the bean's fields, and an optional company object adds a company name and logo. The XML
 * overload returns null, and the constructor does not call initialize().
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ellerex.com.smartfactory.model.UserInfoBean;

import org.xmlpull.v1.XmlPullParser;

public class UserProfileManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseUserProfile(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseUserProfile(parser);
    }

    public UserProfileManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    public UserInfoBean parseUserProfile(XmlPullParser xmlPullParser) {
        return null;
    }

    public UserInfoBean parseUserProfile(String json) {
        Log.e("appdebug", "get user info: " + json);
        if(!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            // getIntValue gives 0 for a missing status, which fails the check and leads to null.
            int status = jobj.getIntValue("status");
            if(status == 10001) {
                JSONObject data = jobj.getJSONObject("data");
                if(data != null) {
                    String s = data.getString("profile");
                    UserInfoBean bean = JSON.parseObject(s, UserInfoBean.class);
                    JSONObject companyObj = data.getJSONObject("company");
                    // Without a company object, the bean is returned with only the profile fields
                    // set.
                    if(companyObj != null) {
                        bean.setCompanyName(companyObj.getString("name"));
                        bean.setCompanyLogo(companyObj.getString("logo"));
                    }
                    return bean;
                }
            }
        }
        return null;
    }
}
