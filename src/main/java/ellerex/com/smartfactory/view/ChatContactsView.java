/*
 * Shows the contact list sorted by initial letter, with a letter side bar for jumping, a search
 * filter, and a bottom menu for blacklisting or deleting selected contacts. Contacts are read from
 * BaseApplication, tagged with an upper-case initial or '#', sorted and handed to
 * SortContactAdapter. The side bar and the list's scroll position are kept in step through the
 * adapter's section methods. Confirmed actions run the contact-manager calls on background threads
 * and post results back with runOnUiThread, so the context must be an Activity.
 */
package ellerex.com.smartfactory.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ellerex.com.smartfactory.BaseApplication;
import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.activity.ApplyAndNotifActivity;
import ellerex.com.smartfactory.activity.BlackListActivity;
import ellerex.com.smartfactory.activity.EnterpriseContactsActivity;
import ellerex.com.smartfactory.adapter.SortContactAdapter;
import ellerex.com.smartfactory.model.NameUsernameBean;
import ellerex.com.smartfactory.model.SortContactBean;
import ellerex.com.smartfactory.utils.CharacterParser;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.utils.UnreadMsgUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 联系人列表页面
 */
public class ChatContactsView extends ChatBaseView {
    @ViewInject(id = R.id.search_bar)
    SearchBar searchBar;
    @ViewInject(id = R.id.list_view)
    ListView listView;
    @ViewInject(id = R.id.empty_view)
    View emptyView; // 如果没有联系人时显示此view
    @ViewInject(id = R.id.side_bar)
    SideBar sideBar;
    @ViewInject(id = R.id.index_hint_tv)
    TextView indexHintView; // 右侧a,b,c...字母索引对应的大字弹框
    /**
     * The click attribute routes taps on this layout and on the other click-bound views to
     * btnClick by name.
     */
    @ViewInject(click = "btnClick", id = R.id.bottom_menu_linear)
    LinearLayout bottomMenuLayout;
    @ViewInject(id = R.id.select_all_checkbox)
    CheckBox selectAllCheckBox;
    @ViewInject(id = R.id.notify_unread_msg_dot)
    TextView unreadMsgDot;
    @ViewInject(click = "btnClick", id = R.id.menu_apply_and_notif)
    View applyAndNotifMenu;
    @ViewInject(click = "btnClick", id = R.id.menu_black_list)
    View blackListMenu;
    @ViewInject(click = "btnClick", id = R.id.menu_enterprise_contacts)
    View enterpriseContactsMenu;
    @ViewInject(click = "btnClick", id = R.id.bottom_menu_cancel_btn)
    Button bottomMenuCancelBtn;
    @ViewInject(click = "btnClick", id = R.id.bottom_menu_add_black_btn)
    Button bottomMenuAddBlackBtn;
    @ViewInject(click = "btnClick", id = R.id.bottom_menu_delete_contacts_btn)
    Button bottomMenuDeleteBtn;

    private Context context;
    private SortContactAdapter adapter;
    private MessageDialog confirmDialog;
    private LoadingDialog loadingDialog;
    /**
     * Set to the number of selected contacts before a batch delete and counted down by each delete
     * thread; those threads share it, hence the atomic type.
     */
    private final AtomicInteger pendingDeleteCount = new AtomicInteger(); // 删除好友的时候，剩余待删除的好友数量

    public ChatContactsView(Context context) {
        super(context);
        init(context);
    }

    public ChatContactsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        View view = inflate(context, R.layout.chat_contacts_view, this);
        // Must run before setupViews, since every injected field stays null until it is bound
        // here.
        FinalActivity.initInjectedView(this, view);

        setupViews();
    }

    /** 初始化各个view等 */
    private void setupViews() {
        // 设置侧边字母栏的滚动监听
        sideBar.setOnFingerMoveListener(sideBarListener);
        // 加载联系人
        loadContacts();
        // 设置全选按钮的监听
        selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
        // 初始化一些对话框
        confirmDialog = new MessageDialog(context);
        // One dialog instance serves both confirmations; each button tap replaces its content and
        // listener before showing it.
        confirmDialog.setCancelable(true);
        confirmDialog.setTitle("提示");
        loadingDialog = new LoadingDialog(context, R.style.MyDialogTheme);
        loadingDialog.setMessage("请稍等...");
        // 设置searchBar的内容变化监听
        searchBar.setOnSearchTextChangeListener(new SearchBar.OnSearchTextChangeListener() {
            @Override
            public void onSearchTextChanged(String text) {
                // The adapter is null until loadContacts has found at least one contact, so typing
                // while the list is empty does nothing.
                if (adapter != null) {
                    if (text == null || text.length() == 0) {
                        adapter.resetFilter();
                    } else {
                        adapter.filter(text.toString());
                    }
                }
            }
        });
        // 更新未读消息
        updateUnreadDot();
    }

    /** 侧边字母栏的滚动监听 */
    private SideBar.FingerMoveListener sideBarListener = new SideBar.FingerMoveListener() {
        @Override
        public void onLetterSelected(String letter) {
            indexHintView.setVisibility(View.VISIBLE);
            indexHintView.setText(letter);
            // '#' is the top entry of the bar and maps to the top of the list.
            if ("#".equals(letter)) {
                listView.setSelection(0);
            } else {
                // The letter's code minus 'A' gives the section index: 'C' gives 67 - 65 = 2, and
                // the adapter turns that into the first list position of that section.
                int section = (letter.toCharArray())[0];
                if (adapter != null) {
                    listView.setSelection(adapter.getPositionForSection(section - 'A'));
                }
            }
        }

        @Override
        public void onFingerUp() {
            // 手指松开的时候，隐藏掉右边字母对应的大字的黑色框
            indexHintView.setVisibility(View.GONE);
        }
    };

    /** 隐藏字母索引对应的大字弹框 */
    public void hideIndexHint() {
        indexHintView.setVisibility(View.GONE);
    }

    /** ListView的滚动监听 */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 滚动联系人的时候，根据当前第一个可见item的位置改变来高亮右侧对应的字母

            int section = adapter.getSectionForPosition(firstVisibleItem);
            if (section == 26) { // #字符的情况，sidebar中对应0位置
                sideBar.highlightItem(0);
            } else {
                sideBar.highlightItem(section + 1); // +1是因为sidebar有一个0位置指向#
            }
        }
    };

    private void loadContacts() {
        List<NameUsernameBean> contactList = BaseApplication.getInstance().getContacts();
        // 无好友显示提示
        if (contactList == null || contactList.size() == 0) {
            listView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
            return;
        }
        listView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);

        // 给联系人加上字母标记
        List<SortContactBean> sortList = new ArrayList<>();
        for (int i = 0; i < contactList.size(); i++) {
            String name = contactList.get(i).getName();
            // Reads the first character unconditionally, so every name must be non-empty.
            char initialChar = name.charAt(0);
            char firstChar = '#';
            // The 32 offset converts ASCII lowercase to uppercase: 'b' (98) becomes 'B' (66).
            if (initialChar >= 'a' && initialChar <= 'z') {
                firstChar = (char) (initialChar - 32); // 转成大写
            } else if (initialChar >= 'A' && initialChar <= 'Z') {
                firstChar = initialChar; // 已经是大写
            } else if (CharacterParser.isChineseCharacter(initialChar)) { // 中文
                String pinyinName = CharacterParser.getPinYinSpelling(initialChar);
                // 截取第一个字母，作为视图和拼音排序的依据
                if (!TextUtils.isEmpty(pinyinName)) {
                    // The same 32 offset is applied to the pinyin's first character; an empty
                    // spelling leaves the initial as '#'.
                    firstChar = (char) (pinyinName.charAt(0) - 32); // 拼音首字母转成大写
                }
            } else {
                // Digits and other symbols keep their own character instead of joining '#', so a
                // '1' (49) sorts ahead of 'A' (65).
                firstChar = initialChar; // 其他字符保持原样
            }
            // 放入list
            SortContactBean bean = new SortContactBean();
            bean.setName(name);
            bean.setUsername(contactList.get(i).getUsername());
            bean.setFirstLetter(firstChar);
            sortList.add(bean);
        }
        // 让联系人按照拼音首字母进行排序
        Collections.sort(sortList, contactComparator);
        // A new adapter is built on every load, so selections and any search filter on the
        // previous adapter are not carried over.
        adapter = new SortContactAdapter(context, sortList, R.layout.contacts_list_item);
        listView.setAdapter(adapter);
        // 监听好友列表的item滚动
        listView.setOnScrollListener(scrollListener);
        // 监听界面中选中的好友变化
        adapter.setOnSelectionListener(new SortContactAdapter.OnSelectionListener() {
            @Override
            public void onSelectionChanged(List<SortContactBean> selectedContacts) {
                // The bottom menu is shown exactly while at least one contact is selected.
                if (selectedContacts != null && selectedContacts.size() > 0) {
                    bottomMenuLayout.setVisibility(VISIBLE);
                } else {
                    bottomMenuLayout.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void refresh() {
        loadContacts();
        updateUnreadDot();
    }

    /** 根据未读通知数量显示或隐藏红点 */
    private void updateUnreadDot() {
        // Any count above zero shows the dot; zero or below hides it.
        int unreadCount = UnreadMsgUtils.getInstance().getUnreadNotificationMsgCount();
        if (unreadCount > 0) {
            unreadMsgDot.setVisibility(VISIBLE);
        } else {
            unreadMsgDot.setVisibility(GONE);
        }
    }

    /** 按钮点击事件 */
    public void btnClick(View view) {
        // Referenced by name from the click attributes of the injected fields, so renaming it or
        // changing its parameter breaks those bindings.
        switch (view.getId()) {
            case R.id.menu_apply_and_notif:
                context.startActivity(new Intent(context, ApplyAndNotifActivity.class));
                break;
            case R.id.menu_black_list:
                context.startActivity(new Intent(context, BlackListActivity.class));
                break;
            case R.id.menu_enterprise_contacts:
                context.startActivity(new Intent(context, EnterpriseContactsActivity.class));
                break;
            case R.id.bottom_menu_cancel_btn: // 底部菜单的取消按钮
                bottomMenuLayout.setVisibility(GONE);
                if (adapter != null) {
                    adapter.deselectAll();
                }
                break;
            case R.id.bottom_menu_add_black_btn: // 添加到黑名单
                if (adapter != null) {
                    // Captured as final so the dialog's OK handler acts on the contacts selected
                    // when the button was tapped.
                    final List<SortContactBean> selectedContacts = adapter.getSelectedContacts();
                    if (selectedContacts != null && selectedContacts.size() > 0) {
                        String content = "确定要将选中的" + selectedContacts.size() + "人加入黑名单吗？";
                        confirmDialog.setContent(content);
                        confirmDialog.setListener(new MessageDialog.OkCancelListener() {
                            @Override
                            public void onOk() {
                                // The menu hides at once; the list reloads only when the
                                // background work posts back.
                                addToBlacklist(selectedContacts);
                                bottomMenuLayout.setVisibility(GONE);
                            }

                            @Override
                            public void onCancel() {}
                        });
                        confirmDialog.showDialog();
                    } else {
                        UITools.showToast(context, "没有选中好友");
                    }
                }
                break;
            case R.id.bottom_menu_delete_contacts_btn:
                // 删除好友
                final List<SortContactBean> selectedContacts = adapter.getSelectedContacts();
                if (selectedContacts != null && selectedContacts.size() != 0) {
                    String content = "确定要删除选中的" + selectedContacts.size() + "个好友吗？";
                    confirmDialog.setContent(content);
                    confirmDialog.setListener(new MessageDialog.OkCancelListener() {
                        @Override
                        public void onOk() {
                            deleteContacts(selectedContacts);
                            bottomMenuLayout.setVisibility(GONE);
                        }

                        @Override
                        public void onCancel() {}
                    });
                    confirmDialog.showDialog();
                } else {
                    UITools.showToast(context, "没有选中好友");
                }
                break;
        }
    }

    /** 全选标记的变化监听 */
    private CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (adapter == null) return;
            if (isChecked) {
                adapter.selectAll();
            } else {
                adapter.deselectAll();
            }
        }
    };

    /** 联系人的排序 */
    private Comparator<SortContactBean> contactComparator = new Comparator<SortContactBean>() {
        @Override
        public int compare(SortContactBean lhs, SortContactBean rhs) {
            return compareContacts(lhs, rhs);
        }

        public int compareContacts(SortContactBean lhs, SortContactBean rhs) {
            // Equal initials compare as 0; otherwise '#' goes after everything else and the rest
            // compare by character code, giving the order 'A' < 'Z' < '#'.
            int result = 1;

            if (lhs.getFirstLetter() == rhs.getFirstLetter()) {
                result = 0;
            } else if ('#' == rhs.getFirstLetter()) {
                result = -1;
            } else if ('#' == lhs.getFirstLetter()) {
                result = 1;
            } else if (lhs.getFirstLetter() > rhs.getFirstLetter()) {
                result = 1;
            } else {
                result = -1;
            }
            return result;
        }
    };

    /** 将一些好友加入黑名单 */
    private void addToBlacklist(final List<SortContactBean> contactList) {
        pendingDeleteCount.set(contactList.size());
        loadingDialog.showWithAnimation();

        // One thread handles the selected contacts in sequence. Each is blacklisted through
        // EMContactManager first and only then moved from the contact list to the temporary
        // contacts, so a contact whose call throws stays where it was.
        new Thread() {
            @Override
            public void run() {
                boolean failed = false;
                for (SortContactBean bean : contactList) {
                    String username = bean.getUsername();
                    try {
                        EMContactManager.getInstance().addUserToBlackList(username, true);
                        BaseApplication.getInstance().removeContact(username); // 移除好友
                        BaseApplication.getInstance().addTempContact(username); // 临时好友
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                        failed = true;
                        // 出现错误，刷新UI显示
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                UITools.showToast(context, "将好友添加到黑名单失败");
                                loadContacts();
                            }
                        });
                    }
                }
                // 全部处理完成
                final boolean allBlacklisted = !failed;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (allBlacklisted) {
                            UITools.showToast(context, "将好友添加至黑名单成功");
                        }
                        loadContacts();
                    }
                });
            }
        }.start();
    }

    /** 删除一些好友 */
    private void deleteContacts(final List<SortContactBean> contactList) {
        pendingDeleteCount.set(contactList.size());
        loadingDialog.showWithAnimation();
        // Each contact gets its own thread, so deletions run concurrently and may finish in any
        // order.
        for (SortContactBean bean : contactList) {
            final String username = bean.getUsername();

            new Thread() {
                @Override
                public void run() {
                    try {
                        EMContactManager.getInstance().deleteContact(username);
                        BaseApplication.getInstance().removeContact(username);

                        // 是否全部删除完成
                        // The deletion that brings the count to zero posts the success message. A
                        // failed deletion does not count down, so success is shown only when every
                        // deletion succeeded.
                        if (pendingDeleteCount.decrementAndGet() <= 0) {
                            // 删除完成
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    UITools.showToast(context, "删除好友成功");
                                    loadContacts();
                                }
                            });
                        }
                    } catch (EaseMobException e) {
                        // A failure dismisses the loading dialog and reloads at once, even while
                        // other deletion threads are still running.
                        e.printStackTrace();
                        // 出现错误，刷新UI显示
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                UITools.showToast(context, "删除好友失败");
                                loadContacts();
                            }
                        });
                    }
                }
            }.start();
        }
    }
}
