/*
 * Shows the blacklisted users in a list. It reads them from the temporary contact store kept by
 * BaseApplication, and fills that store from the chat server on a background thread when it is
 * empty. onCreate injects the views, registers a refresh receiver and then loads. Both the local
 * path and the successful server path end in refreshList, which reads the store again and either
 * binds it to the adapter or hides the content area. Any broadcast of ACTION_REFRESH_LIST makes
 * the list re-read the store until onDestroy unregisters the receiver.
 */
package ellerex.com.smartfactory.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.List;

import ellerex.com.smartfactory.BaseApplication;
import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.BlackListAdapter;
import ellerex.com.smartfactory.model.NameUsernameBean;
import ellerex.com.smartfactory.view.LoadingDialog;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * BlackListActivity
 * 黑名单
 *
 */
public class BlackListActivity extends BaseActivity {
    /**
     * Action handled by refreshReceiver. It is registered in initView and removed in onDestroy.
     */
    public static final String ACTION_REFRESH_LIST = "ellerex.com.smartfactory.BlackListActivity.ACTION_REFRESH_LIST";
    @ViewInject(id = R.id.title_view)
    TitleView titleView;
    @ViewInject(id = R.id.content_linear)
    LinearLayout contentLayout;
    @ViewInject(id = R.id.list_view)
    ListView listView;
    private BlackListAdapter adapter;
    private LoadingDialog loadingDialog;

    /**
     * The receiver is registered without a Handler, so onReceive runs on the main thread and may
     * touch the views directly.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        // Must follow setContentView so the @ViewInject fields resolve against the inflated
        // layout. It must come before initView, which uses titleView.
        FinalActivity.initInjectedView(this);
        initView();
        loadBlackList();
    }

    private void initView() {
        registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH_LIST));
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("黑名单");

        loadingDialog = new LoadingDialog(this, R.style.MyDialogTheme);
        loadingDialog.setMessage("正在获取黑名单...");
        // The dialog is not cancelable, so only the worker thread's posted tasks dismiss it.
        loadingDialog.setCancelable(false);
    }


    // 本地没有黑名单数据时从服务器导入
    private void loadBlackList() {
        // A non-empty store skips the network. A null or empty store falls through to the server
        // fetch.
        List<NameUsernameBean> blackList = BaseApplication.getInstance().getTempContacts();
        if (blackList != null && blackList.size() != 0) {
            refreshList();
        } else {
            loadingDialog.showWithAnimation();
            // The server call blocks, so it runs off the main thread, and every view change is
            // posted back with runOnUiThread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        List<String> userlist = EMContactManager.getInstance()
                                .getBlackListUsernamesFromServer();
                        if (userlist != null && userlist.size() > 0) {
                            for (String username : userlist) {
                                // Each username goes into the shared store. The posted task then
                                // re-reads the whole store in refreshList rather than using this
                                // single name.
                                BaseApplication.getInstance().addTempContact(username);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        refreshList();
                                    }
                                });
                            }
                        } else {
                            // A null or empty server result hides the content area instead of
                            // showing an empty list.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    contentLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    } catch (EaseMobException e) {
                        // The dialog is dismissed on a server error as well, because it cannot be
                        // cancelled by the user.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                contentLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    private void refreshList() {
        List<NameUsernameBean> blackList = BaseApplication.getInstance().getTempContacts();
        if (blackList != null && blackList.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            // The adapter is created on the first non-empty load. Later refreshes pass it the
            // fresh list and notify it, so the ListView keeps the same adapter.
            if (adapter == null) {
                adapter = new BlackListAdapter(this, blackList, R.layout.black_list_item);
                listView.setAdapter(adapter);
            } else {
                adapter.setData(blackList);
                adapter.notifyDataSetChanged();
            }
        } else {
            // A null or empty store hides the whole content area.
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView; Android reports a leaked receiver if a
        // registration is left behind.
        unregisterReceiver(refreshReceiver);
    }
}
