/*
 * Opens a group chat screen. It reads the group id and name from the launching intent and closes
 * with a toast if either is missing. Otherwise it fetches that group's conversation and group
 * record from the chat manager. The annotated fields are bound to views in the layout, and their
 * clicks are routed to the methods named in each annotation.
 */
package ellerex.com.smartfactory.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.ChatAddView;
import ellerex.com.smartfactory.view.EmojiView;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GroupChattingActivity extends BaseActivity {

    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.chat_msg_et, click = "sendMsgEtClick")
    EditText messageEdit;

    @ViewInject(id = R.id.chat_emoji_btn, click = "btnClick")
    ImageButton emojiButton;

    @ViewInject(id = R.id.chat_add_btn, click = "btnClick")
    ImageButton addButton;

    @ViewInject(id = R.id.chat_send_btn, click = "sendTxtMsg")
    Button sendButton;

    @ViewInject(id = R.id.emoji_view)
    EmojiView emojiView;

    @ViewInject(id = R.id.chat_add_view)
    ChatAddView chatAddView;

    @ViewInject(id = R.id.list_view)
    ListView listView;

    private String groupId;
    private String groupName;

    private EMConversation conversation;
    private EMGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chatting);
        // Must follow setContentView, because the injected ids are looked up in the inflated
        // layout. It must also come before initViews, which dereferences titleView.
        FinalActivity.initInjectedView(this);
        initViews();
    }

    private void initViews() {
        titleView.setLeftBtnVisible(true);
        titleView.setRightBtnVisible(true);

        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        // Both extras are required. finish() does not end this method, so the return keeps the
        // chat lookups below from running with a missing id.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(groupName)) {
            UITools.showToast(this, "无法获取群组信息");
            finish();
            return;
        }
        //获取此会话的所有消息
        conversation = EMChatManager.getInstance().getConversation(groupId);
        //获取群聊信息（群名称、群描述等）
        group = EMChatManager.getInstance().getGroup(groupId);

    }
}
