/*
 * Resolves a chat username to a display name and head picture. getNameByUsername answers at once
 * from a SharedPreferences cache of JSON beans. Otherwise fetch issues one GET per username and
 * parks every caller in waiting, and when the request ends, answer empties that list into the
 * callbacks. Successful answers are cached, and refreshNameAndHeadpic refetches every cached
 * username. init must run before getInstance returns a usable object.
 */
package ellerex.com.smartfactory.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.NameUsernameManager;
import ellerex.com.smartfactory.model.NameUsernameBean;

/**
 * Description : 根据环信用户名获取昵称和头像，结果保存在本地，下次直接使用。
 * Callbacks run on the main thread; an unknown user or a failed request answers ("", "").
 */
public class NameUsernameUtils {
    private static NameUsernameUtils instance;
    private Context context;
    private SharedPreferences cache; // username -> NameUsernameBean as JSON
    /**
     * Maps each username with a request in flight to the callbacks that asked meanwhile; an entry
     * exists exactly while its request is pending.
     */
    private Map<String, List<Callback>> waiting = new HashMap<>();

    private NameUsernameUtils(Context context) {
        this.context = context;
        cache = context.getSharedPreferences("name_username", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new NameUsernameUtils(context.getApplicationContext());
    }

    public static NameUsernameUtils getInstance() {
        return instance;
    }

    /** cb may be null, which only fills the local copy */
    public void getNameByUsername(String username, Callback cb) {
        // Any cached JSON is used as it is; an existing entry changes only when
        // refreshNameAndHeadpic fetches it again.
        String json = cache.getString(username, null);
        if (json == null) {
            fetch(username, cb);
        } else if (cb != null) {
            NameUsernameBean bean = JSON.parseObject(json, NameUsernameBean.class);
            cb.onNamePicRetured(bean.getName(), bean.getHeadpic());
        }
    }

    /** 重新获取本地保存的所有昵称和头像 */
    public void refreshNameAndHeadpic() {
        for (String username : cache.getAll().keySet()) {
            fetch(username, null);
        }
    }

    private void fetch(final String username, Callback cb) {
        List<Callback> callbacks = waiting.get(username);
        // A second call for the same username while the first is pending only joins the list, so
        // two quick lookups cause one request and both callbacks still fire.
        boolean requested = callbacks != null;
        if (!requested) {
            callbacks = new ArrayList<>();
            waiting.put(username, callbacks);
        }
        if (cb != null) {
            callbacks.add(cb);
        }
        if (requested) {
            return;
        }
        NameUsernameManager manager = new NameUsernameManager(context, Global.getNameUsernameUrl(username), BaseHttpManager.DataType.JSON);
        manager.setShowProgress(false);
        manager.setCallback(new BaseHttpManager.HttpCallback<NameUsernameBean>() {
            @Override
            public void onSuccess(NameUsernameBean bean) {
                // A null bean is not cached, so the next lookup tries the server again, while the
                // current callers get empty strings.
                if (bean != null) {
                    cache.edit().putString(username, JSON.toJSONString(bean)).apply();
                }
                answer(username, bean);
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                answer(username, null);
            }
        });
        manager.request(null, BaseHttpManager.Method.GET);
    }

    private void answer(String username, NameUsernameBean bean) {
        // remove both returns this username's callers and clears the entry, so a later lookup
        // starts a new request.
        for (Callback cb : waiting.remove(username)) {
            cb.onNamePicRetured(bean == null ? "" : bean.getName(), bean == null ? "" : bean.getHeadpic());
        }
    }

    public interface Callback {
        void onNamePicRetured(String name, String headpic);
    }
}
