/*
 * Searches for users by phone number or name and shows the matches in a list through
 * AddContactAdapter. The search button's click is bound by name to searchContacts. That method
 * sends a GET with the trimmed key through a SearchContactsManager. Its callback creates the
 * adapter on the first non-empty result and swaps the data of that same adapter on later ones.
 */
package ellerex.com.smartfactory.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.AddContactAdapter;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.SearchContactsManager;
import ellerex.com.smartfactory.model.SearchContactBean;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 添加好友：按手机号或姓名搜索用户，在结果列表中向其发送好友请求。
 */
public class AddContactActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;
    @ViewInject(id = R.id.search_et)
    EditText searchEditText;
    @ViewInject(id = R.id.search_btn, click = "searchContacts")
    Button searchButton;
    @ViewInject(id = R.id.list_view)
    ListView listView;

    /**
     * Created on the first non-empty result and reused afterwards, so the ListView keeps a single
     * adapter for the life of the screen.
     */
    private AddContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        // Must run after setContentView, because the injected fields are looked up in the inflated
        // layout and stay null until then.
        FinalActivity.initInjectedView(this);
        titleView.setTitle("添加好友");
        titleView.setLeftBtnVisible(true);
    }

    /**
     * Bound through the click attribute of searchButton, so its name and its single View parameter
     * must stay as they are.
     */
    public void searchContacts(View view) {
        String key = searchEditText.getText().toString().trim();
        // A blank or whitespace-only entry sends no request.
        if (TextUtils.isEmpty(key)) {
            UITools.showToast(this, "请输入手机号或姓名来搜索");
            return;
        }
        SearchContactsManager manager = new SearchContactsManager(this, Global.SEARCH_CONTACTS_URL, BaseHttpManager.DataType.JSON);
        manager.setProgressMessage("正在搜索...");
        manager.setCallback(new BaseHttpManager.HttpCallback<List<SearchContactBean>>() {
            @Override
            public void onSuccess(List<SearchContactBean> list) {
                // An empty answer leaves the previous results on screen and only shows a toast.
                if (list == null || list.size() == 0) {
                    UITools.showToast(AddContactActivity.this, "没有找到对应用户");
                } else if (adapter == null) {
                    adapter = new AddContactAdapter(AddContactActivity.this, list, R.layout.add_contact_list_item);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                UITools.showToast(AddContactActivity.this, "搜索出错" + msg);
            }
        });
        AjaxParams params = new AjaxParams();
        params.put("key", key);
        manager.request(params, BaseHttpManager.Method.GET);
    }
}
