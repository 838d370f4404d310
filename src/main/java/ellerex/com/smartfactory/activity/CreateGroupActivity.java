/*
 * Lets the user build a private chat group from a member grid and name and description fields. The
 * grid's first cell is a placeholder that opens SelectContactsActivity. Contacts picked there come
 * back through onActivityResult and are appended to groupMembers, the list the grid adapter shows.
 * The title bar's right button runs createClickListener, which checks both fields, collects the
 * usernames after the placeholder and hands them to createGroup. createGroup calls the chat SDK on
 * a worker thread behind a non-cancelable loading dialog, and closes the screen on success.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.GroupMemberAdapter;
import ellerex.com.smartfactory.model.GroupMemberBean;
import ellerex.com.smartfactory.model.SortContactBean;
import ellerex.com.smartfactory.utils.NameUsernameUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.LoadingDialog;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 创建群组的Activity
 */
public class CreateGroupActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.member_grid_view)
    GridView memberGridView;

    @ViewInject(id = R.id.group_name_et)
    EditText groupNameEditText;

    @ViewInject(id = R.id.group_desc_et)
    EditText groupDescEditText;

    /**
     * Request code matched in onActivityResult to recognise results coming back from
     * SelectContactsActivity.
     */
    public static final int REQUEST_CODE_SELECT_CONTACTS = 500;
    /**
     * Backing list of the member grid; index 0 holds the placeholder cell and real members follow
     * from index 1.
     */
    private List<GroupMemberBean> groupMembers;
    private GroupMemberAdapter memberAdapter;
    /**
     * Made non-cancelable in initView so it cannot be dismissed while the group request runs;
     * createGroup dismisses it in both outcomes.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        // Injection must follow setContentView because it binds the @ViewInject fields to views of
        // that layout; initView and initMemberGrid use those fields, so they come after.
        FinalActivity.initInjectedView(this);
        initView();
        initMemberGrid();
    }

    private void initView() {
        titleView.setTitle("新建群组");
        titleView.setLeftBtnVisible(true);
        titleView.setRightBtnVisible(true);
        // The right-hand button is the confirm action that starts group creation.
        titleView.setOnRightBtnClickListener(createClickListener);
        titleView.setRightBtnResource(R.drawable.ic_ok_selector);

        loadingDialog = new LoadingDialog(this, R.style.MyDialogTheme);
        loadingDialog.setMessage("正在创建群组...");
        loadingDialog.setCancelable(false);
    }

    private void initMemberGrid() {
        groupMembers = new ArrayList<>();
        // Placeholder entry for the add-member cell, so the grid has something to tap before any
        // member is chosen.
        GroupMemberBean bean = new GroupMemberBean("null", "");
        groupMembers.add(bean);
        memberAdapter = new GroupMemberAdapter(this, groupMembers, R.layout.group_member_grid_item);
        memberGridView.setAdapter(memberAdapter);

        memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the first cell reacts; taps on member cells do nothing.
                if (position == 0) {
                    Intent intent = new Intent(CreateGroupActivity.this, SelectContactsActivity.class);
                    // Passes the usernames already in the grid so the selection screen can leave
                    // them out.
                    List<String> excludeUsers = getExcludeUsernames();
                    if (excludeUsers != null) {
                        intent.putStringArrayListExtra("exclude", (ArrayList<String>)excludeUsers);
                    }
                    startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACTS);
                }
            }
        });
    }

    /**
     * 获取adapter中当前存储的用户名，用于选择成员页面的排除项
     */
    private List<String> getExcludeUsernames() {
        // Returns null only when there is no adapter or no adapter data; otherwise a possibly
        // empty list that skips entries with an empty username.
        if (memberAdapter != null) {
            List<GroupMemberBean> list = memberAdapter.getData();
            if (list != null) {
                List<String> usernames = new ArrayList<>();
                for (GroupMemberBean bean : list) {
                    String username = bean.getUsername();
                    if (!TextUtils.isEmpty(username)) {
                        usernames.add(username);
                    }
                }
                return usernames;
            }
        }
        return null;
    }

    /**
     * 创建群组的按钮点击事件监听器，单击表示创建群组
     */
    private View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The name is checked first, and the description is only read once the name is
            // non-empty, so at most one toast shows per tap.
            String groupName = groupNameEditText.getText().toString().trim();
            if (TextUtils.isEmpty(groupName)) {
                UITools.showToast(CreateGroupActivity.this, "群名称不能为空");
            } else {
                String groupDesc = groupDescEditText.getText().toString().trim();
                if (TextUtils.isEmpty(groupDesc)) {
                    UITools.showToast(CreateGroupActivity.this, "群简介不能为空");
                } else {
                    List<String> members = new ArrayList<>();
                    // Skips index 0, the placeholder. Example: [placeholder, alice, bob] gives
                    // {alice, bob}; with only the placeholder the array is empty and the group is
                    // created without invited members.
                    if (groupMembers.size() > 1) {
                        for (int i = 1; i < groupMembers.size(); i++) {
                            String username = groupMembers.get(i).getUsername();
                            members.add(username);
                        }
                    }
                    String[] memeberUsernams = members.toArray(new String[members.size()]);
                    createGroup(groupName, groupDesc, memeberUsernams);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled selections are ignored; data is only read when the result is RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_CONTACTS:
                    List<SortContactBean> contactList = (List<SortContactBean>)data.getSerializableExtra("selectedContacts");
                    if (contactList != null && contactList.size() > 0) {
                        for (SortContactBean bean : contactList) {
                            final GroupMemberBean groupMemberBean = new GroupMemberBean();
                            String username = bean.getUsername();
                            if (memberAdapter != null) {
                                // Usernames already in the adapter are skipped, so choosing a
                                // contact who is already a member adds no second cell.
                                if (!memberAdapter.containsUsername(username)) {
                                    groupMemberBean.setUsername(username);
                                    // Name and avatar are set inside the callback, while the bean
                                    // is added to groupMembers right away, whenever the callback
                                    // fires.
                                    NameUsernameUtils.getInstance().getNameByUsername(username, new NameUsernameUtils.Callback() {
                                        @Override
                                        public void onNamePicRetured(String name, String headpic) {
                                            groupMemberBean.setName(name);
                                            groupMemberBean.setAvatarUrl(headpic);
                                        }
                                    });
                                    groupMembers.add(groupMemberBean);
                                }
                            }
                        }
                        // The grid is refreshed once after the whole batch rather than per
                        // contact.
                        memberAdapter.setData(groupMembers);
                        memberAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * 调用环信的API创建一个群组
     * @param name 群组名
     * @param desc 群简介
     * @param members 群成员的用户名
     */
    private void createGroup(final String name, final String desc, final String[] members) {
        Log.e("dev_trace", "create group, members = " + members);
        // Shown before the thread starts so the screen is blocked for the whole call.
        loadingDialog.showWithAnimation();
        new Thread() {
            @Override
            public void run() {
                try {
                    // Blocking network call, which is why it runs on a separate thread instead of
                    // the main one.
                    EMGroupManager.getInstance().createPrivateGroup(name, desc, members, false, 2000);
                    Log.e("dev_trace", String.format("create group success, name = %s, desc = %s", name, desc));
                    // The dialog, toast and finish must run on the main thread, so results are
                    // posted back with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            UITools.showToast(CreateGroupActivity.this, "创建群成功");
                            finish();
                        }
                    });
                } catch (final EaseMobException exception) {
                    exception.printStackTrace();
                    Log.e("dev_trace", "create group fail, error = " + exception.getMessage());
                    // Copied into a final local so the Runnable below can read it.
                    final String error = exception.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            UITools.showToast(CreateGroupActivity.this, "创建群失败，" + error);
                        }
                    });
                }
            }
        }.start();
    }
}
