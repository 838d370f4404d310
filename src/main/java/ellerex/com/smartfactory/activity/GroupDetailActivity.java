/*
 * Shows a chat group's members and description, and lets the user invite, remove, leave or
 * dissolve the group. initViews reads groupId and groupName from the intent. It uses the cached
 * local group to decide whether the saved chat nickname is the owner. Then loadGroupFromServer
 * fetches a fresh copy on a worker thread, and refreshMembers builds the grid from it on the UI
 * thread. The invite, remove, exit and dissolve calls each run on a new Thread behind
 * loadingDialog, and dismiss it from runOnUiThread on success or on EaseMobException. The shared
 * group field supplies counts and members, and editMode switches grid taps between opening and
 * deleting members.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.GroupMemberAdapter;
import ellerex.com.smartfactory.model.GroupMemberBean;
import ellerex.com.smartfactory.model.SortContactBean;
import ellerex.com.smartfactory.utils.NameUsernameUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.AutoHeightGridView;
import ellerex.com.smartfactory.view.LoadingDialog;
import ellerex.com.smartfactory.view.MessageDialog;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GroupDetailActivity extends BaseActivity {

    /**
     * Request code used when starting SelectContactsActivity; onActivityResult matches on it to
     * read the chosen contacts.
     */
    public static final int REQUEST_CODE_INVITE_FRIEND = 100;
    /**
     * Broadcast after the owner dissolves the group, just before this screen finishes.
     */
    public static final String ACTION_GROUP_DESSOLVED =
            "ellerex.com.activity.GroupDetailActivity.ACTION_GROUP_DESSOLVED";
    /**
     * Broadcast after a non-owner leaves the group, just before this screen finishes.
     */
    public static final String ACTION_EXIT_GROUP =
            "ellerex.com.activity.GroupDetailActivity.ACTION_EXIT_GROUP";

    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.group_member_tv)
    TextView memberCountTv;

    @ViewInject(id = R.id.group_member_delete_hint_tv)
    TextView deleteHintTv;

    @ViewInject(id = R.id.group_member_grid_view)
    AutoHeightGridView memberGrid;

    @ViewInject(id = R.id.group_desc_tv)
    TextView descTv;

    @ViewInject(id = R.id.complete_btn, click = "btnClick")
    Button completeBtn;

    @ViewInject(id = R.id.bottom_btn, click = "btnClick")
    Button bottomBtn;

    private String groupName;
    private String groupId;
    private EMGroup group;
    private GroupMemberAdapter memberAdapter;

    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;

    /**
     * Set once in initViews. It picks the bottom button text, the confirmation text,
     * exitAndDeleteGroup versus exitFromGroup, and whether the long-click listener is attached.
     */
    private boolean isOwner = false;
    /**
     * Turned on by a long press on a member and off by the complete button; while true, taps on
     * members ask to delete them.
     */
    private boolean editMode = false;  // 正在以编辑的模式查看成员界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        // Injection must follow setContentView so the annotated ids resolve, and must precede
        // initViews, which uses every injected field.
        FinalActivity.initInjectedView(this);
        initViews();
    }

    private void initViews() {
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        // finish() does not stop this method, so each failure branch returns to skip the rest of
        // setup.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(groupName)) {
            UITools.showToast(this, "群组信息错误");
            finish();
            return;
        }
        // The cached local copy is enough for the owner check before the server copy arrives. If
        // it is null, the screen closes here instead of failing at group.getOwner().
        group = EMGroupManager.getInstance().getGroup(groupId);
        if (group == null) {
            UITools.showToast(this, "群组信息错误");
            finish();
            return;
        }
        titleView.setTitle(groupName + "详情");
        titleView.setLeftBtnVisible(true);
        loadingDialog = new LoadingDialog(this, R.style.MyDialogTheme);
        messageDialog = new MessageDialog(this);

        String username = SPUtils.getInstance().getString("chat_nick", "");
        String owner = group.getOwner();
        // A missing nickname fails the isEmpty test and falls to the non-owner branch.
        if (!TextUtils.isEmpty(username) && username.equals(owner)) {
            // 若群主即为自己
            isOwner = true;
            deleteHintTv.setVisibility(View.VISIBLE);
            bottomBtn.setText("解散该群");
        } else {
            isOwner = false;
            deleteHintTv.setVisibility(View.GONE);
            bottomBtn.setText("退出该群");
        }

        // The grid is built only after this fetch succeeds, not from the cached group.
        loadGroupFromServer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled selection is ignored, so data is only read for RESULT_OK.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CODE_INVITE_FRIEND:
                final List<SortContactBean> selectedContacts =
                        (List<SortContactBean>) data.getSerializableExtra("selectedContacts");
                if (selectedContacts == null || selectedContacts.size() <= 0) {
                    return;
                }
                // Example: contacts named A and B give "A, B, ". The substring cuts the trailing
                // ", " to give "A, B". The size check above guarantees at least one ", " to cut.
                StringBuilder sb = new StringBuilder();
                for (SortContactBean bean : selectedContacts) {
                    sb.append(bean.getName() + ", ");
                }
                String str = sb.toString();
                String names = str.substring(0, str.length() - 2);

                String message = "确定要邀请" + names + "等人加入该群吗？";
                messageDialog.setContent(message);
                // messageDialog is shared by every confirmation on this screen, so the listener is
                // replaced before each showDialog; cancel does nothing.
                messageDialog.setListener(new MessageDialog.OkCancelListener() {
                    @Override
                    public void onOk() {
                        inviteMembers(selectedContacts);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                messageDialog.showDialog();
                break;
        }
    }

    /**
     * Collects the usernames, not display names, of the chosen contacts. It calls inviteUser off
     * the UI thread, then mirrors the result into the local group and the grid.
     */
    private void inviteMembers(final List<SortContactBean> selectedContacts) {
        if (selectedContacts == null || selectedContacts.size() == 0)
            return;

        final String[] nameArray = new String[selectedContacts.size()];

        List<String> nameList = new ArrayList<String>();

        for (SortContactBean bean : selectedContacts) {
            nameList.add(bean.getUsername());
        }
        Log.e("zhangsan", "groupId = " + groupId + ", 邀请这些好友加入群: " + nameList.toString());

        // nameArray was sized to the list, so toArray fills it in place.
        nameList.toArray(nameArray);

        if (nameArray != null && nameArray.length > 0) {
            loadingDialog.setMessage("正在添加好友...");
            loadingDialog.showWithAnimation();

            new Thread() {
                @Override
                public void run() {
                    try {
                        // The new count is taken before the invite, from the current affiliations
                        // plus the invitees. For example, 5 members and 2 invitees give 7, shown
                        // as "群成员(7人)".
                        final int count = group.getAffiliationsCount() + nameArray.length;
                        // Blocking server call. An EaseMobException jumps to the catch, so none of
                        // the local updates below happen on failure.
                        EMGroupManager.getInstance().inviteUser(groupId, nameArray, null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                UITools.showToast(GroupDetailActivity.this, "添加好友成功");
                                // The local group takes the invited members too, as refreshMembers
                                // rebuilds the grid and count from it.
                                for (String username : nameArray) {
                                    group.addMember(username);
                                }
                                group.setAffiliationsCount(count);
                                addMembersToList(nameArray);
                                // 刷新群组成员数
                                memberCountTv.setText("群成员(" + count + "人)");
                            }
                        });
                    } catch (final EaseMobException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                UITools.showToast(GroupDetailActivity.this, "添加好友失败");
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Each username gets a bean whose name and avatar are filled by the NameUsernameUtils
     * callback. The bean is appended to the adapter's list only inside that callback.
     * notifyDataSetChanged runs once after the loop.
     */
    private void addMembersToList(String[] nameArray) {
        if (nameArray == null || nameArray.length == 0)
            return;

        for (String username : nameArray) {
            final GroupMemberBean bean = new GroupMemberBean();
            bean.setUsername(username);

            NameUsernameUtils.getInstance().getNameByUsername(username, new NameUsernameUtils.Callback() {
                @Override
                public void onNamePicRetured(String name, String headpic) {
                    bean.setName(name);
                    bean.setAvatarUrl(headpic);
                    if (memberAdapter != null) {
                        memberAdapter.getData().add(bean);
                    }
                }
            });
        }

        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Bound by injection to both completeBtn and bottomBtn, and told apart by view id.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.complete_btn:
                editMode = false;
                // Here view is completeBtn itself, so leaving edit mode hides the button that was
                // just pressed.
                view.setVisibility(View.GONE);
                if (memberAdapter != null)
                    memberAdapter.setEditMode(false);
                break;
            case R.id.bottom_btn:
                String msg;
                // OK on this confirmation leads to exitOrDissolveGroup, which branches on isOwner
                // the same way.
                if (isOwner) {
                    msg = "是否确定要解散该群？";
                } else {
                    msg = "是否确定要退出该群？";
                }
                messageDialog.setContent(msg);
                messageDialog.setListener(new MessageDialog.OkCancelListener() {
                    @Override
                    public void onOk() {
                        exitOrDissolveGroup();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                messageDialog.showDialog();
                break;
        }
    }

    /**
     * Attached only for the owner. Position 0 is the invite tile that refreshMembers puts first,
     * so long-pressing it, or pressing while already editing, returns false and leaves the event
     * unconsumed. Otherwise it enters edit mode and returns true to consume the press.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener =
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (editMode || position == 0)
                        return false;

                    editMode = true;
                    completeBtn.setVisibility(View.VISIBLE);
                    memberAdapter.setEditMode(true);
                    return true;
                }
            };

    /**
     * In edit mode a tap asks to delete that member; otherwise position 0 opens contact selection
     * and any other position opens the member's profile.
     */
    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (editMode) {
                        // The invite tile cannot be deleted.
                        if (position <= 0)
                            return;

                        final GroupMemberBean bean =
                                memberAdapter.getItem(position);
                        String name = bean.getName();
                        String username = bean.getUsername();
                        String myUsername = SPUtils.getInstance().getString("chat_nick", "");

                        // The tapped username is compared with the saved chat nickname, so the
                        // owner cannot remove themselves.
                        if (myUsername.equals(username)) {
                            UITools.showToast(GroupDetailActivity.this, "不能删除自己");
                        } else {
                            messageDialog.setContent("确定要删除成员" + name + "吗？");
                            messageDialog.setListener(new MessageDialog.OkCancelListener() {
                                @Override
                                public void onOk() {
                                    removeMember(bean.getUsername());
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            messageDialog.showDialog();
                        }
                    } else {
                        if (position == 0) {    // 邀请好友
                            Intent intent = new Intent(GroupDetailActivity.this, SelectContactsActivity.class);

                            // Usernames already in the grid go out as "exclude", so the selection
                            // screen receives the current membership.
                            if (memberAdapter != null) {
                                List<GroupMemberBean> list = memberAdapter.getData();
                                if (list != null) {
                                    List<String> excludeNames = new ArrayList<String>();
                                    for (GroupMemberBean bean : list) {
                                        excludeNames.add(bean.getUsername());
                                    }
                                    intent.putStringArrayListExtra("exclude",
                                            (ArrayList<String>) excludeNames);
                                }
                            }

                            startActivityForResult(intent, REQUEST_CODE_INVITE_FRIEND);
                        } else {    // 查看该成员信息
                            GroupMemberBean bean =
                                    memberAdapter.getItem(position);
                            if (bean != null) {
                                String username = bean.getUsername();
                                if (TextUtils.isEmpty(username))
                                    return;

                                Intent intent = new Intent(GroupDetailActivity.this, PersonInfoActivity.class);
                                intent.putExtra("username", username);
                                startActivity(intent);
                            }
                        }
                    }
                }
            };

    /**
     * Removes one member on the server from a worker thread. On success it updates the local group
     * and rebuilds the grid; for example, a count of 7 becomes 6.
     */
    private void removeMember(final String username) {
        loadingDialog.setMessage("正在删除...");
        loadingDialog.showWithAnimation();
        new Thread() {
            @Override
            public void run() {
                try {
                    EMGroupManager.getInstance().removeUserFromGroup(groupId, username);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            UITools.showToast(GroupDetailActivity.this, "删除成功");
                            // The local group must change before refreshMembers, which rebuilds
                            // both the grid and the count from group.getMembers() and
                            // getAffiliationsCount().
                            group.removeMember(username);
                            group.setAffiliationsCount(group.getAffiliationsCount() - 1);
                            refreshMembers();
                        }
                    });
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            UITools.showToast(GroupDetailActivity.this, "删除失败");
                        }
                    });
                }
            }
        }.start();
    }

    private void exitOrDissolveGroup() {
        String loadingMsg;
        if (isOwner) {
            loadingMsg = "正在解散群...";
        } else {
            loadingMsg = "正在退出群...";
        }
        loadingDialog.setMessage(loadingMsg);
        loadingDialog.showWithAnimation();

        // The owner dissolves the group with exitAndDeleteGroup, and others leave with
        // exitFromGroup. Each success path broadcasts its own action and then finishes.
        if (isOwner) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                UITools.showToast(GroupDetailActivity.this,
                                        "解散群" + groupName + "成功");
                                // Sent before finish so any registered receiver learns the group
                                // is gone while this screen closes.
                                sendBroadcast(new Intent(ACTION_GROUP_DESSOLVED));
                                finish();
                            }
                        });
                    } catch (final EaseMobException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                UITools.showToast(GroupDetailActivity.this,
                                        "解散群" + groupName + "出错");
                            }
                        });
                    }
                }
            }.start();
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        EMGroupManager.getInstance().exitFromGroup(groupId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                UITools.showToast(GroupDetailActivity.this,
                                        "退出群" + groupName + "成功");
                                sendBroadcast(new Intent(ACTION_EXIT_GROUP));
                                finish();
                            }
                        });
                    } catch (final EaseMobException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                UITools.showToast(GroupDetailActivity.this,
                                        "退出群" + groupName + "出错");
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Builds a fresh list on every call. Grid positions are therefore one ahead of
     * group.getMembers(), because the invite tile always comes first.
     */
    private void refreshMembers() {
        if (group == null) {
            UITools.showToast(this, "没有群组数据");
            finish();
            return;
        }

        // The count comes from the group's affiliations count, not from the size of the list built
        // below.
        memberCountTv.setText("群成员(" + group.getAffiliationsCount() + "人)");
        // 群描述
        String desc = group.getDescription();
        descTv.setText(desc);

        final List<GroupMemberBean> data = new ArrayList<GroupMemberBean>();

        GroupMemberBean addBean = new GroupMemberBean();
        // The invite tile has no username and the literal text "null" as its avatar. The item
        // listeners recognise it only by position 0.
        addBean.setAvatarUrl("null");
        data.add(addBean);  // 添加好友图标

        List<String> members = group.getMembers();
        if (members != null && members.size() > 0) {
            for (String username : members) {
                final GroupMemberBean bean = new GroupMemberBean();
                bean.setUsername(username);

                NameUsernameUtils.getInstance().getNameByUsername(username, new NameUsernameUtils.Callback() {
                    @Override
                    public void onNamePicRetured(String name, String headpic) {
                        bean.setName(name);
                        bean.setAvatarUrl(headpic);
                        // Members join the list inside the name callback, so their order follows
                        // the order the callbacks run in.
                        data.add(bean);
                    }
                });
            }
        }

        // The adapter and listeners are created on the first call only; later calls just swap the
        // data. The long-click listener is therefore decided once, from isOwner and editMode at
        // first build.
        if (memberAdapter == null) {
            memberAdapter = new GroupMemberAdapter(this, data, R.layout.group_member_grid_item);
            memberGrid.setAdapter(memberAdapter);

            memberGrid.setOnItemClickListener(itemClickListener);
            if (isOwner && !editMode) {
                memberGrid.setOnItemLongClickListener(itemLongClickListener);
            }
        } else {
            memberAdapter.setData(data);
            memberAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Replaces the group field with the server copy and stores it locally via
     * createOrUpdateLocalGroup. It then builds the grid on the UI thread. An EaseMobException
     * shows a toast and closes the screen.
     */
    private void loadGroupFromServer() {
        loadingDialog.setMessage("正在加载群数据...");
        loadingDialog.showWithAnimation();

        new Thread() {
            @Override
            public void run() {
                try {
                    // The field is reassigned on this worker thread. UI code reads it only after
                    // runOnUiThread posts refreshMembers.
                    group = EMGroupManager.getInstance().getGroupFromServer(groupId);
                    if (group != null) {
                        Log.e("zhangsan", "group member size: " + group.getAffiliationsCount());
                        EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                refreshMembers();
                            }
                        });
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            UITools.showToast(GroupDetailActivity.this, "获取群组数据失败");
                            finish();
                        }
                    });
                }
            }
        }.start();
    }
}
