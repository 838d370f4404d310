/*
 * Turns a token-refresh response into its integer status. When the status is 10001, it also stores
 * the new access token and its expiry through SPUtils. The base class's parseJson and parseXml
 * hooks delegate to the two parseAccessToken overloads, and only the JSON one does any work.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ellerex.com.smartfactory.utils.SPUtils;

import org.xmlpull.v1.XmlPullParser;

public class AccessTokenManager extends BaseHttpManager {
    @Override
    public Object parseJson(String json) {
        return parseAccessToken(json);
    }

    @Override
    public Object parseXml(XmlPullParser parser) {
        return parseAccessToken(parser);
    }

    public AccessTokenManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    public Integer parseAccessToken(XmlPullParser xmlPullParser) {
        // The XML overload returns null, so an XML-typed manager never reports a status or stores
        // a token.
        return null;
    }

    public Integer parseAccessToken(String json) {
        // the response carries the access token, so it is not logged
        Log.e("appdebug", "refresh access token result received");
        // Stays null only for an empty or null body; any parsed body returns its status, whether
        // or not it is 10001.
        Integer integer = null;
        if(!TextUtils.isEmpty(json)) {
            JSONObject jobj = JSON.parseObject(json);
            int status = jobj.getInteger("status");
            if(status == 10001) {
                JSONObject obj = jobj.getJSONObject("data");
                String access_token = obj.getString("access_token");
                long expires = obj.getLong("expires");
                // Both the token and its expiry are written before the status is returned, so a
                // caller acting on a 10001 result reads the new values.
                SPUtils.getInstance().setString("access_token", access_token);
                SPUtils.getInstance().saveAccessTokenExpireTime(expires);
            }
            integer = status;
        }
        return integer;
    }
}
