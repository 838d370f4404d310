/*
 * Runs the app's main screen: four bottom tabs (check-in, chat, office, me) swap fragments into
 * one container, and the screen wires those fragments to the chat SDK, broadcasts and EventBus.
 * onCreate injects views, registers on EventBus, builds the tabs, attaches the broadcast receiver
 * and chat listeners, then starts the position service and kicks off unread-count, profile,
 * upgrade and shift refreshes. actionReceiver turns broadcasts into fragment refreshes and the
 * connection hint bar, while EventBus events set the title's add button and lock or unlock tabs.
 * Each resume reloads groups, conversations and contacts on a worker thread and caches the contact
 * lists in preferences for the next start. onDestroy undoes every registration.
 */
package ellerex.com.smartfactory.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.BaseApplication;
import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.listener.ConnectionListener;
import ellerex.com.smartfactory.listener.ContactListener;
import ellerex.com.smartfactory.listener.GroupListener;
import ellerex.com.smartfactory.listener.MessageListener;
import ellerex.com.smartfactory.fragment.ChatFragment;
import ellerex.com.smartfactory.fragment.CheckinFragment;
import ellerex.com.smartfactory.fragment.MeFragment;
import ellerex.com.smartfactory.fragment.OfficeFragment2;
import ellerex.com.smartfactory.service.GetPosService;
import ellerex.com.smartfactory.utils.CheckUpgradeUtils;
import ellerex.com.smartfactory.utils.CrashHandler;
import ellerex.com.smartfactory.utils.NameUsernameUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.utils.UnreadMsgUtils;
import ellerex.com.smartfactory.utils.WorkShiftsUtils;
import ellerex.com.smartfactory.view.TitleView;
import ellerex.com.smartfactory.view.LoadingDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseActivity {

    /**
     * These three actions, plus the system Wi-Fi scan action, are the only ones registerListeners
     * adds to the filter; actionReceiver switches on them.
     */
    public static final String ACTION_REFRESH_USER_INFO =
            "ellerex.com.smartfactory.activity.MainActivity.ACTION_REFRESH_USER_INFO";

    public static final String ACTION_REFRESH_UNREAD_MSG_COUNT =
            "ellerex.com.smartfactory.activity.MainActivity.ACTION_REFRESH_UNREAD_MSG_COUNT";

    public static final String ACTION_CONNECTION_STATE_CHANGE =
            "ellerex.com.smartfactory.activity.MainActivity.ACTION_CONNECTION_STATE_CHANGE";

    /**
     * Values read from the "connection_state" extra of ACTION_CONNECTION_STATE_CHANGE and kept in
     * connectionState, where setNetwork acts only on DISCONNECT and NEWWORK_ERROR.
     */
    public static final int CONNECTION_STATE_CONNECT = 0;
    public static final int CONNECTION_STATE_DISCONNECT = 1;
    public static final int CONNECTION_STATE_NEWWORK_ERROR = 2;

    @ViewInject(id = R.id.radio_group)
    RadioGroup tabGroup;

    @ViewInject(id = R.id.radio_checkin)
    RadioButton checkinRadio;

    @ViewInject(id = R.id.radio_chat)
    RadioButton chatRadio;

    @ViewInject(id = R.id.radio_office)
    RadioButton officeRadio;

    @ViewInject(id = R.id.radio_me)
    RadioButton meRadio;

    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.dot_chat)
    View chatDot;

    /**
     * The click attribute names setNetwork, which runs when the hint bar is tapped, so that
     * method's name and public (View) signature must stay in step with this.
     */
    @ViewInject(id = R.id.connection_hint_linear, click = "setNetwork")
    LinearLayout connectionHintLayout;

    @ViewInject(id = R.id.connection_hint_tv)
    TextView connectionHintText;

    private FragmentManager fragmentManager;
    /**
     * Reassigned per tab switch: an Android FragmentTransaction can be committed only once, so
     * each switch begins a new one.
     */
    private FragmentTransaction fragmentTransaction;

    private CheckinFragment checkinFragment;
    private ChatFragment chatFragment;
    private Fragment officeFragment;
    private MeFragment meFragment;

    /**
     * Last index published on the "currentTabIndex" EventBus tag via refreshUI; it, not the
     * selected tab, picks what the title's right button opens.
     */
    private int currentTab = 0;

    /**
     * Which bottom tab is showing: 0 check-in, 1 chat, 2 office, 3 me, set in onCheckedChanged;
     * back, pause and resume use it to act on the check-in fragment only when it is showing.
     */
    private int selectedTabIndex = 0;

    /**
     * Time in ms of the back press that showed the exit toast; compared against a 3000 ms window.
     */
    private long lastBackPressTime = 0L;

    /**
     * Starts at 0, the same as CONNECTION_STATE_CONNECT, so tapping the hint bar before any
     * connection broadcast does nothing.
     */
    private int connectionState;

    /**
     * Built lazily on the first loginChatServer and reused on later retries.
     */
    private LoadingDialog loadingDialog;

    /** Added to the chat SDK in registerListeners and removed in onDestroy. */
    private ConnectionListener connectionListener;
    private GroupListener groupListener;
    private MessageListener messageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView so the annotated fields can be found in the inflated layout;
        // everything after this uses them.
        FinalActivity.initInjectedView(this);
        CrashHandler.getInstance().init(this);

        // Makes refreshUI and changedTabButtonsStatus receive their tagged events; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);

        setupViews();
        registerListeners();

        // Runs for as long as this activity lives; stopped in onDestroy.
        startService(new Intent(this, GetPosService.class));

        // Needs chatDot, so it can only run after view injection.
        refreshUnreadCount();

        NameUsernameUtils.getInstance().refreshNameAndHeadpic();

        checkUpgrade();

        WorkShiftsUtils.getShifts(this);
    }

    private void setupViews() {
        // Tapping the title opens TestActivity only when the stored phone number equals this fixed
        // value; any other number, or none, makes the tap do nothing.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = SPUtils.getInstance().getString("phone_number", "");
                if ("13800000000".equals(phone)) {
                    startActivity(new Intent(MainActivity.this, TestActivity.class));
                }
            }
        });

        titleView.setRightBtnResource(R.drawable.ic_add_selector);
        titleView.setOnRightBtnClickListener(rightBtnClickListener);

        // The title shows the stored company alias, falling back to a fixed name when none is
        // stored.
        String companyAlias = SPUtils.getInstance().getString("company_alias", "工厂宝");
        titleView.setTitle(companyAlias);

        // Each fragment is created once and reused, so every tab switch re-attaches the same
        // instance and its fields survive switching.
        checkinFragment = new CheckinFragment();
        chatFragment = new ChatFragment();
        officeFragment = new OfficeFragment2();
        meFragment = new MeFragment();

        fragmentManager = getSupportFragmentManager();
        // The check-in tab is shown first, matching selectedTabIndex's initial 0.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, checkinFragment);
        fragmentTransaction.commit();

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                fragmentTransaction = fragmentManager.beginTransaction();
                switch (checkedId) {
                    case R.id.radio_checkin:
                        selectedTabIndex = 0;
                        titleView.setRightBtnVisible(false);
                        fragmentTransaction.replace(R.id.container, checkinFragment).commit();
                        break;
                    case R.id.radio_chat:
                        selectedTabIndex = 1;
                        // Re-applies the title button for the last published index: visible for
                        // currentTab 1 or 2, otherwise left as the previous tab set it, which the
                        // other three tabs set to hidden.
                        refreshUI(currentTab);
                        fragmentTransaction.replace(R.id.container, chatFragment).commit();
                        chatFragment.refreshViews();
                        break;
                    case R.id.radio_office:
                        selectedTabIndex = 2;
                        titleView.setRightBtnVisible(false);
                        fragmentTransaction.replace(R.id.container, officeFragment).commit();
                        break;
                    case R.id.radio_me:
                        selectedTabIndex = 3;
                        titleView.setRightBtnVisible(false);
                        fragmentTransaction.replace(R.id.container, meFragment).commit();
                        break;
                }
            }
        });
    }

    /**
     * Opens a screen chosen by currentTab: 1 add contact, 2 create group, 0 coworkers circle;
     * nothing while the me tab (selectedTabIndex 3) is showing or for any other index. Example:
     * currentTab 2 on the chat tab opens CreateGroupActivity.
     */
    private View.OnClickListener rightBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentTab == 1 && selectedTabIndex != 3) {
                startActivity(new Intent(MainActivity.this, AddContactActivity.class));
            } else if (currentTab == 2 && selectedTabIndex != 3) {
                startActivity(new Intent(MainActivity.this, CreateGroupActivity.class));
            } else if (currentTab == 0 && selectedTabIndex != 3) {
                startActivity(new Intent(MainActivity.this, CoworkersCircleActivity.class));
            }
        }
    };

    /**
     * Stores the index for the right button; only 1 and 2 show the add button, other values leave
     * its visibility unchanged, e.g. index 0 keeps whatever the last tab switch set.
     */
    @Subscriber(tag = "currentTabIndex")
    public void refreshUI(int index) {
        currentTab = index;
        switch (index) {
            case 1:
            case 2:
                titleView.setRightBtnVisible(true);
                titleView.setRightBtnResource(R.drawable.ic_add_selector);
                break;
        }
    }

    /**
     * Status 1 disables the chat, office and me tabs, so no other tab can be picked; 0, 2 and 3
     * re-enable them; any other value changes nothing.
     */
    @Subscriber(tag = "checkinStatusChanged")
    public void changedTabButtonsStatus(int status) {
        switch (status) {
            case 0:
            case 2:
            case 3:
                chatRadio.setEnabled(true);
                officeRadio.setEnabled(true);
                meRadio.setEnabled(true);
                break;
            case 1:
                chatRadio.setEnabled(false);
                officeRadio.setEnabled(false);
                meRadio.setEnabled(false);
                break;
        }
    }

    /**
     * Routes each registered action to the fragment or view it affects; fragment nulls are checked
     * although setupViews creates all four before registration.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_REFRESH_USER_INFO:
                    if (meFragment != null) {
                        meFragment.refresh();
                    }
                    break;
                case ACTION_REFRESH_UNREAD_MSG_COUNT:
                    refreshUnreadCount();
                    if (chatFragment != null) {
                        chatFragment.refreshViews();
                    }
                    break;
                case ACTION_CONNECTION_STATE_CHANGE:
                    // A missing extra yields -1, which matches no case: the hint bar is left as it
                    // was, but connectionState becomes -1 and the Wi-Fi check below still runs.
                    int state = intent.getIntExtra("connection_state", -1);
                    connectionState = state;
                    switch (state) {
                        case CONNECTION_STATE_CONNECT:
                            connectionHintLayout.setVisibility(View.GONE);
                            // On reconnect the hint bar is hidden and the office page reloaded.
                            if (officeFragment != null) {
                                ((OfficeFragment2) officeFragment).loadOfficeUrl();
                            }
                            break;
                        case CONNECTION_STATE_DISCONNECT:
                            connectionHintLayout.setVisibility(View.VISIBLE);
                            connectionHintText.setText("连接不上聊天服务器");
                            break;
                        case CONNECTION_STATE_NEWWORK_ERROR:
                            connectionHintLayout.setVisibility(View.VISIBLE);
                            connectionHintText.setText("网络连接断开");
                            break;
                    }
                    // The check-in fragment rechecks Wi-Fi on every connection broadcast, whatever
                    // the state.
                    if (checkinFragment != null) {
                        checkinFragment.verifyWifiState(false);
                    }
                    break;
                // System broadcast for finished Wi-Fi scans, forwarded to the check-in fragment.
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    if (checkinFragment != null) {
                        checkinFragment.onGetScanResult();
                    }
                    break;
            }
        }
    };

    private void registerListeners() {
        // Paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONNECTION_STATE_CHANGE);
        filter.addAction(ACTION_REFRESH_USER_INFO);
        filter.addAction(ACTION_REFRESH_UNREAD_MSG_COUNT);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(actionReceiver, filter);

        // Set rather than added, so it replaces any contact listener set before.
        EMContactManager.getInstance().setContactListener(new ContactListener(this));

        connectionListener = new ConnectionListener(this);
        EMChatManager.getInstance().addConnectionListener(connectionListener);

        groupListener = new GroupListener(this);
        EMGroupManager.getInstance().addGroupChangeListener(groupListener);

        messageListener = new MessageListener(this);
        EMChatManager.getInstance().registerEventListener(messageListener);

        // Called after all four listeners are attached, so they are in place when the chat SDK is
        // marked initialised.
        EMChat.getInstance().setAppInited();
    }

    @Override
    public void onBackPressed() {
        // While a check-in is in status 1 on the check-in tab, back cancels that check-in instead
        // of starting the exit sequence.
        if (selectedTabIndex == 0 && checkinFragment != null) {
            int status = checkinFragment.getCheckinStatus();
            if (status == 1) {
                checkinFragment.cancelCheckin(false);
                return;
            }
        }

        // Press at 10000 ms shows the toast; a press at 12500 (2500 ≤ 3000) moves the task to the
        // back, one at 13500 shows the toast again. The activity is moved back, not finished.
        long currentBackTime = System.currentTimeMillis();
        if (currentBackTime - lastBackPressTime > 3000) {
            UITools.showToast(this, "再按一次退出工厂宝");
            lastBackPressTime = currentBackTime;
        } else {
            moveTaskToBack(true);
        }
    }

    private void checkUpgrade() {
        new CheckUpgradeUtils(this).checkUpgrade(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with JPushInterface.onPause in onPause.
        JPushInterface.onResume(this);

        if (chatFragment != null) {
            chatFragment.refreshViews();
        }

        // Contacts, groups and conversations are reloaded on every resume, not only at creation.
        loadConversationsAndContacts();

        refreshUnreadCount();

        // The Wi-Fi check runs only when the check-in tab is showing.
        if (selectedTabIndex == 0 && checkinFragment != null) {
            checkinFragment.verifyWifiState(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen on the check-in tab cancels the check-in with true, whereas back
        // press passes false.
        if (selectedTabIndex == 0 && checkinFragment != null) {
            checkinFragment.cancelCheckin(true);
        }

        JPushInterface.onPause(this);
    }

    /**
     * Counts unread conversations, not messages: 3 unread conversations store 3; a null or empty
     * list resets the stored count. The dot then follows UnreadMsgUtils' total rather than this
     * list directly.
     */
    private void refreshUnreadCount() {
        List<String> unreadConversationList = EMChatManager.getInstance().getConversationsUnread();
        if (unreadConversationList != null && unreadConversationList.size() > 0) {
            UnreadMsgUtils.getInstance().setUnreadConversationMsgCount(unreadConversationList.size());
        } else {
            UnreadMsgUtils.getInstance().resetUnreadConversationMsgCount();
        }

        int totalUnreadMsgCount = UnreadMsgUtils.getInstance().getTotalUnreadMsgCount();
        if (totalUnreadMsgCount > 0) {
            chatDot.setVisibility(View.VISIBLE);
        } else {
            chatDot.setVisibility(View.GONE);
        }
    }

    /**
     * Network error opens system settings, a chat-server disconnect retries login, and any other
     * state does nothing.
     */
    public void setNetwork(View view) {
        switch (connectionState) {
            case CONNECTION_STATE_NEWWORK_ERROR:
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
                break;
            case CONNECTION_STATE_DISCONNECT:
                loginChatServer();
                break;
        }
    }

    private void loadConversationsAndContacts() {
        // Cached lists are applied first so contacts are available at once, before the server
        // round trip below.
        restoreLocalContacts();

        new Thread() {
            @Override
            public void run() {
                // A server group failure is only printed; conversations and contacts still load
                // afterwards.
                EMGroupManager.getInstance().loadAllGroups();
                try {
                    EMGroupManager.getInstance().getGroupsFromServer();
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
                EMChatManager.getInstance().loadAllConversations();

                try {
                    final List<String> contactList = EMChatManager.getInstance().getContactUserNames();
                    Log.e("appdev", "contact list: " + contactList);
                    // Shares one try with the contact fetch, so a blacklist failure skips the
                    // whole contact update.
                    final List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
                    // A null contact list skips the update entirely, including the blacklist. An
                    // empty one is saved too, so removed contacts are not restored.
                    if (contactList != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread, so BaseApplication's contacts are changed
                                // on the main thread. Blacklisted names are left out of contacts
                                // and added as temp contacts: contacts [a, b, c] with blacklist
                                // [b] save [a, c] and [b].
                                List<String> contacts = new ArrayList<>();
                                List<String> blacks = new ArrayList<>();

                                for (String username : contactList) {
                                    if (blackList != null && blackList.contains(username)) {
                                        continue;
                                    }
                                    BaseApplication.getInstance().addContact(username);
                                    contacts.add(username);
                                }

                                if (blackList != null) {
                                    for (String username : blackList) {
                                        BaseApplication.getInstance().addTempContact(username);
                                        blacks.add(username);
                                    }
                                }
                                // Saved as JSON string arrays that restoreLocalContacts parses on
                                // the next resume.
                                SPUtils.getInstance().setString("local_contacts", JSON.toJSONString(contacts));
                                SPUtils.getInstance().setString("local_blacks", JSON.toJSONString(blacks));
                            }
                        });
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Only adds names from the cached lists; a missing or empty string, or an empty array, skips
     * that list. Nothing already held is removed.
     */
    private void restoreLocalContacts() {
        String contactsStr = SPUtils.getInstance().getString("local_contacts", null);
        if (!TextUtils.isEmpty(contactsStr)) {
            List<String> contactList = JSON.parseArray(contactsStr, String.class);
            if (contactList != null && contactList.size() > 0) {
                for (String username : contactList) {
                    BaseApplication.getInstance().addContact(username);
                }
            }
        }

        String blacksStr = SPUtils.getInstance().getString("local_blacks", null);
        if (!TextUtils.isEmpty(blacksStr)) {
            List<String> blackList = JSON.parseArray(blacksStr, String.class);
            if (blackList != null && blackList.size() > 0) {
                for (String username : blackList) {
                    BaseApplication.getInstance().addTempContact(username);
                }
            }
        }
    }

    private void loginChatServer() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.MyDialogTheme);
            // Back can cancel the dialog, but a tap outside it cannot.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setMessage("正在登录聊天服务器...");
        }

        // Credentials come from preferences, empty strings when not stored.
        final String username = SPUtils.getInstance().getString("chat_nick", "");
        final String pwd = SPUtils.getInstance().getString("chat_pwd", "");

        loadingDialog.showWithAnimation();
        new Thread() {
            @Override
            public void run() {
                // Both outcomes switch to the UI thread before touching the dialog or showing a
                // toast. Success reloads contacts and conversations; on failure the error code and
                // text are ignored.
                EMChatManager.getInstance().login(username, pwd, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                loadConversationsAndContacts();
                                UITools.showToast(MainActivity.this, "登录聊天服务器成功");
                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                UITools.showToast(MainActivity.this, "登录聊天服务器失败");
                            }
                        });
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases, in turn, what onCreate and registerListeners set up: the EventBus
        // subscription, position service, receiver and the three chat listeners kept in fields.
        EventBus.getDefault().unregister(this);
        stopService(new Intent(this, GetPosService.class));

        unregisterReceiver(actionReceiver);
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
        EMChatManager.getInstance().unregisterEventListener(messageListener);
        ShareSDK.stopSDK(this);
    }
}
