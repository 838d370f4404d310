/*
 * Wraps one private SharedPreferences file named after the package. Writes go through apply, so
 * they reach memory at once and disk later, and a read right after a write sees the new value.
 * User profiles are stored as fastjson JSON under "user_info_" plus the username.
 */
package ellerex.com.smartfactory.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import ellerex.com.smartfactory.model.UserInfoBean;

/**
 * Description : 应用的SharedPreferences读写，init需在getInstance之前调用
 */
public class SPUtils {
    /**
     * Null until init runs, so any call through getInstance before init fails with a
     * NullPointerException.
     */
    private static SPUtils instance;
    private SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SPUtils(context.getApplicationContext());
    }

    public static SPUtils getInstance() {
        return instance;
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /** expires是AccessToken从现在起的有效秒数，保存为过期时刻(毫秒) */
    public void saveAccessTokenExpireTime(long expires) {
        // Stores an absolute moment so later checks compare it with the clock directly: expires
        // 7200 saved at time T gives T + 7,200,000 ms.
        setLong("access_token_expire_time", System.currentTimeMillis() + expires * 1000);
    }

    /** refreshExpires是RefreshToken从现在起的有效秒数，保存为过期时刻(毫秒) */
    public void saveRefreshTokenExpireTime(long refreshExpires) {
        setLong("refresh_token_expire_time", System.currentTimeMillis() + refreshExpires * 1000);
    }

    /** 没有保存过时返回null */
    public UserInfoBean getUserInfo(String username) {
        // Reading before any setUserInfo for this username returns null rather than an empty bean.
        String json = sp.getString("user_info_" + username, null);
        return json == null ? null : JSON.parseObject(json, UserInfoBean.class);
    }

    public void setUserInfo(String username, UserInfoBean bean) {
        setString("user_info_" + username, JSON.toJSONString(bean));
    }
}
