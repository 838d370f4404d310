/*
 * Shows a company directory as two lists: departments on one side, and the contacts of the tapped
 * department on the other. Departments are fetched once at start. Tapping one sets currentDepartId
 * and either shows the contacts cached for it in contactCache or requests them from the server,
 * which fills the cache on a non-empty reply. A contact tap opens a one-to-one chat or, when the
 * screen was started with select_deliver, returns that contact to the caller. A long press stores
 * the contact in selectedContact and opens a menu dialog whose actions send a friend request, call
 * or text that contact.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.BaseApplication;
import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.DepartmentAdapter;
import ellerex.com.smartfactory.adapter.EnterpriseContactAdapter;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.DepartmentManager;
import ellerex.com.smartfactory.http.EnterpriseContactsManager;
import ellerex.com.smartfactory.model.DepartmentBean;
import ellerex.com.smartfactory.model.EnterpriseContactBean;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.EnterpriseContactMenuDialog;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class EnterpriseContactsActivity extends BaseActivity {

    /**
     * Preference key that remembers whether the hint bar was closed; it is read with a default of
     * true, so the hint shows until closeHint stores false.
     */
    private static final String SHOW_HINT_KEY = "should_show_hint";

    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.depart_list_view)
    ListView departListView;

    @ViewInject(id = R.id.contacts_list_view)
    ListView contactsListView;

    @ViewInject(id = R.id.hint_divider)
    View hintDivider;

    @ViewInject(id = R.id.hint_linear)
    View hintLinear;

    /**
     * The click attribute makes the injector call closeHint when this button is tapped.
     */
    @ViewInject(click = "closeHint", id = R.id.hint_delete_btn)
    ImageView hintDeleteBtn;

    private DepartmentAdapter departAdapter;
    private EnterpriseContactAdapter contactAdapter;
    private DepartmentManager departRequest;
    private EnterpriseContactsManager contactRequest;
    //显示通讯录的菜单对话框
    private EnterpriseContactMenuDialog contactActionDialog;
    //当前长按选择的通讯录
    private EnterpriseContactBean selectedContact;
    //缓存每个部门的通讯录列表，key为DepartId，value为List
    private SparseArray<List<EnterpriseContactBean>> contactCache;

    /**
     * Id of the last tapped department; it keys both the cache lookup and the cache write.
     */
    private int currentDepartId = 0;
    /**
     * True when the caller wants a contact picked; set from the intent in initView and checked on
     * every contact tap.
     */
    private boolean selectDeliver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_contacts);
        FinalActivity.initInjectedView(this);
        // Created before loadDepartments so the cache exists by the time any department can be
        // tapped.
        contactCache = new SparseArray<>();
        initView();
        loadDepartments();

    }

    private void initView() {
        // In picking mode the hint bar is always hidden; otherwise its visibility follows the
        // stored preference.
        selectDeliver = getIntent().getBooleanExtra("select_deliver", false);
        if (!selectDeliver) {
            titleView.setTitle("企业通讯录");
            titleView.setLeftBtnVisible(true);
            boolean shouldShowHint = SPUtils.getInstance().getBoolean(SHOW_HINT_KEY, true);
            if (shouldShowHint) {
                hintDivider.setVisibility(View.VISIBLE);
                hintLinear.setVisibility(View.VISIBLE);
            } else {
                hintLinear.setVisibility(View.GONE);
                hintDivider.setVisibility(View.GONE);
            }
        } else {
            titleView.setTitle("选择抄送人");
            titleView.setLeftBtnVisible(true);
            hintLinear.setVisibility(View.GONE);
            hintDivider.setVisibility(View.GONE);
        }
    }

    private void loadDepartments() {
        departRequest = new DepartmentManager(this, Global.GET_DEPART_URL, BaseHttpManager.DataType.JSON);
        // The stored access token is sent as a bearer token with the request.
        departRequest.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
        departRequest.setProgressMessage("正在获取部门数据...");
        departRequest.setShowProgress(true);
        departRequest.setCallback(new BaseHttpManager.HttpCallback<List<DepartmentBean>>() {
            @Override
            public void onSuccess(List<DepartmentBean> departmentBeans) {
                // A null or empty reply only toasts; on the first load the department list then
                // gets no adapter, so there is nothing to tap.
                if (departmentBeans != null && departmentBeans.size() > 0) {
                    showDepartments(departmentBeans);
                } else {
                    UITools.showToast(EnterpriseContactsActivity.this, "没有部门数据");
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                UITools.showToast(EnterpriseContactsActivity.this, "获取部门数据失败");
                Log.e("dev_trace", "get enterprise contacts error, msg = " + errorMsg);
            }
        });
        // Sent as a GET with no parameters.
        departRequest.request(null, BaseHttpManager.Method.GET);

        /**
         * 初始化显示企业通讯录详情Dialog
         */
        contactActionDialog = new EnterpriseContactMenuDialog(this);
        // The dialog is built once and reused; each action reads selectedContact, which the
        // long-click listener sets before showing the dialog, so these handlers rely on a long
        // press having come first.
        contactActionDialog.setListener(new EnterpriseContactMenuDialog.EnterpriseContactMenuListener() {

            @Override
            public void onAddContacts() {
                UITools.showToast(EnterpriseContactsActivity.this, "批量添加为好友");
            }

            @Override
            public void onAddContact() {
                // Read into a final local so the background thread uses this username even if
                // another contact is long-pressed meanwhile.
                final String selectedUsername = selectedContact.getEasemob_user();
                //如果用户名已存在，只提示不再添加
                if (BaseApplication.getInstance().isContactExist(selectedUsername)) {
                    String name = selectedContact.getName();
                    UITools.showToast(EnterpriseContactsActivity.this, name + "已存在于你的好友列表或黑名单中");
                } else {
                    //添加成为好友
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Blocking SDK call, so it runs on its own thread and reports back
                                // through runOnUiThread.
                                EMContactManager.getInstance().addContact(selectedUsername, "加个好友呗~");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UITools.showToast(EnterpriseContactsActivity.this, "发送好友请求成功");
                                    }
                                });
                            } catch (EaseMobException exception) {
                                exception.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UITools.showToast(EnterpriseContactsActivity.this, "发送好友请求失败");
                                    }
                                });
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onCall() {
                String phone = selectedContact.getMobile();
                // ACTION_CALL dials at once rather than opening the dialer, and Android only
                // allows it with the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            }

            @Override
            public void onSendMessage() {
                String phone = selectedContact.getMobile();
                // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
                // contact's mobile number.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + phone));
                startActivity(intent);
            }
        });
    }

    /**
     * 显示部门信息
     */
    private void showDepartments(List<DepartmentBean> data) {
        // The adapter and click listener are created on the first call only; later calls swap in
        // the new data and refresh.
        if (departAdapter == null) {
            departAdapter = new DepartmentAdapter(EnterpriseContactsActivity.this, data, R.layout.depart_list_item);
            departListView.setAdapter(departAdapter);
            departListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    //更改背景色
                    departAdapter.setSelectedPosition(position);
                    DepartmentBean bean = departAdapter.getItem(position);
                    int departId = bean.getId();
                    // Must be set before showCachedContacts, which looks up the cache by this id,
                    // and before loadContacts, whose reply is cached under it.
                    currentDepartId = departId;
                    //显示当前缓存的数据
                    boolean hasCached = showCachedContacts();
                    //如果没有缓存数据，再发网络请求获取数据
                    if (!hasCached) {
                        // Only uncached departments reach the network. Example: tap department 3,
                        // then 5, then 3 again; the third tap is served from contactCache without
                        // a request, provided 3 returned a non-empty list.
                        String url = Global.getEnterpriseContactUrl(departId);
                        loadContacts(url);
                    }
                }
            });
        } else {
            departAdapter.setData(data);
            departAdapter.notifyDataSetChanged();
        }
    }

    private void loadContacts(String url) {
        Log.e("dev_trace", "获取企业通讯录的url = " + url);
        // A new manager is made for every request; the field holds only the latest one.
        contactRequest = new EnterpriseContactsManager(this, url, BaseHttpManager.DataType.JSON);
        contactRequest.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
        contactRequest.setShowProgress(true);
        contactRequest.setProgressMessage("正在获取数据...");
        contactRequest.setCallback(new BaseHttpManager.HttpCallback<List<EnterpriseContactBean>>() {
            @Override
            public void onSuccess(List<EnterpriseContactBean> list) {
                // Only non-empty lists are cached. An empty department is requested again on every
                // tap, and shows an empty list.
                if (list != null && list.size() > 0) {
                    showContacts(list);
                    //缓存数据
                    contactCache.put(currentDepartId, list);
                } else {
                    // Showing an empty list keeps the previous department's contacts from staying
                    // on screen.
                    showContacts(new ArrayList<EnterpriseContactBean>());
                    UITools.showToast(EnterpriseContactsActivity.this, "该部门没有数据");
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                // On failure the contact list stays as it was and nothing is cached.
                UITools.showToast(EnterpriseContactsActivity.this, "获取数据失败" + errorMsg);
            }
        });
        contactRequest.request(null, BaseHttpManager.Method.GET);
    }

    /**
     * 读取当前部门的缓存，有缓存则直接显示
     * @return true表示有缓存，false表示没有缓存
     */
    private boolean showCachedContacts() {
        // A hit also needs a non-empty list; otherwise the caller falls back to the network.
        boolean hasCached = false;
        List<EnterpriseContactBean> list = contactCache.get(currentDepartId);
        if (list != null && list.size() > 0) {
            showContacts(list);
            hasCached = true;
        }
        return hasCached;
    }

    /**
     * 显示企业通讯录的联系人列表
     */
    private void showContacts(List<EnterpriseContactBean> list) {
        // Same pattern as showDepartments: the first call builds the adapter and both listeners,
        // and later calls only replace the data.
        if (contactAdapter == null) {
            contactAdapter = new EnterpriseContactAdapter(EnterpriseContactsActivity.this, list, R.layout.enterprise_contact_list_item);
            contactsListView.setAdapter(contactAdapter);
            contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    EnterpriseContactBean bean = contactAdapter.getItem(position);
                    // In "select_deliver" mode the tapped contact is returned to the caller.
                    if (selectDeliver) {
                        // The chosen contact's chat username and display name go back to the
                        // caller as RESULT_OK extras, and return stops a chat from opening.
                        Intent data = new Intent();
                        data.putExtra("username", bean.getEasemob_user());
                        data.putExtra("name", bean.getName());
                        setResult(RESULT_OK, data);
                        finish();
                        return;
                    }
                    // Otherwise opens a one-to-one chat with the tapped contact, keyed by its chat
                    // username.
                    Intent intent = new Intent(EnterpriseContactsActivity.this, ChattingActivity.class);
                    intent.putExtra("isGroupChat", false);
                    intent.putExtra("username", bean.getEasemob_user());
                    intent.putExtra("name", bean.getName());
                    startActivity(intent);
                }
            });
            contactsListView.setOnItemLongClickListener(longClickListener);
        } else {
            contactAdapter.setData(list);
            contactAdapter.notifyDataSetChanged();        }
    }

    /**
     * 长按事件监听器，长按显示菜单
     */
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Stored before show so the dialog's action handlers act on this contact.
            selectedContact = contactAdapter.getItem(position);
            contactActionDialog.setContact(selectedContact);
            contactActionDialog.show();
            // Returning true consumes the long press, so the item click listener does not also
            // fire for it.
            return true;
        }
    };

    public void closeHint(View view) {
        // The stored flag keeps the hint hidden on later visits, and the two visibility calls hide
        // it now.
        SPUtils.getInstance().setBoolean(SHOW_HINT_KEY, false);
        hintDivider.setVisibility(View.GONE);
        hintLinear.setVisibility(View.GONE);
    }

}
