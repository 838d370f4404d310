/*
 * Lists chat conversations from the EaseMob chat manager, newest last message first, with search
 * filtering and a long-press menu to delete a conversation. refreshList rebuilds the conversation
 * list in place. It then either creates the adapter and its click handlers on first use or pushes
 * the new data into the existing adapter. A tap opens ChattingActivity with single-chat or
 * group-chat extras, depending on whether the adapter finds a group for that row. A long press
 * records the row in selectedPosition for the menu dialog's handlers.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.activity.ChattingActivity;
import ellerex.com.smartfactory.adapter.ConversationAdapter;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 会话列表页面
 */
public class ChatConversationView extends ChatBaseView {
    private Context context;
    @ViewInject(id = R.id.search_bar)
    SearchBar searchBar;
    @ViewInject(id = R.id.conversation_list_view)
    ListView listView;
    @ViewInject(id = R.id.empty_view)
    View emptyView;
    @ViewInject(id = R.id.content_linear)
    View contentLayout;
    private ConversationAdapter adapter;
    private ConversationMenuDialog menuDialog;
    /**
     * Reused by every refresh: it is cleared and refilled, and the same instance is handed to the
     * adapter each time.
     */
    private List<EMConversation> conversations = new ArrayList<>();
    /**
     * Starts at -1 and then keeps the last long-pressed row; the menu handlers read it, and the
     * menu only opens after a long press has set it.
     */
    private int selectedPosition = -1; // 列表中被长按选中的会话


    public ChatConversationView(Context context) {
        super(context);
        init(context);
    }

    public ChatConversationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** 初始化view等 */
    private void init(Context context) {
        this.context = context;

        View view = inflate(context, R.layout.chat_conversation_view, this);
        FinalActivity.initInjectedView(this, view);

        // 菜单对话框
        menuDialog = new ConversationMenuDialog(context);
        // The two handlers differ only in the last flag passed to deleteConversation: per their
        // own comments, false deletes just the conversation while true also deletes its message
        // records.
        menuDialog.setListener(new ConversationMenuDialog.ConversationMenuListener() {
            @Override
            public void onDeleteConversation() {
                // 删除当前对话
                if (selectedPosition >= 0) {
                    EMConversation conversation = adapter.getItem(selectedPosition);
                    EMChatManager.getInstance().deleteConversation(conversation.getUserName(), conversation.isGroup(), false);
                    refreshList();
                }
            }
            @Override
            public void onDeleteMessages() {
                // 删除当前对话及消息记录
                EMConversation conversation = adapter.getItem(selectedPosition);
                EMChatManager.getInstance().deleteConversation(conversation.getUserName(), conversation.isGroup(), true);
                refreshList();
            }
        });
        // 搜索文本变化监听
        searchBar.setOnSearchTextChangeListener(new SearchBar.OnSearchTextChangeListener() {
            @Override
            public void onSearchTextChanged(String s) {
                if (adapter != null) {
                    if (TextUtils.isEmpty(s)) {
                        adapter.resetFilter();
                    } else {
                        adapter.filter(s.toString());
                    }
                }
            }
        });

        // 加载会话列表
        refreshList();
    }

    @Override
    public void refresh() {
        refreshList();
    }

    /** 刷新列表 */
    private void refreshList() {
        List<EMConversation> list = getHisConversations();
        // 数据为空
        if (list == null || list.size() == 0) {
            contentLayout.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
            return;
        }

        contentLayout.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        // 设置列表信息
        if (adapter == null) {
            adapter = new ConversationAdapter(context, list, R.layout.conversation_list_item);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnItemLongClickListener(itemLongClickListener);
        } else {
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }

    /** 获得聊天记录 */
    private List<EMConversation> getHisConversations() {
        conversations.clear();

        // 获取所有会话
        Hashtable<String, EMConversation> convers = EMChatManager.getInstance().getAllConversations();

        // Hashtable values come in no defined order, so the list is always sorted before use. A
        // conversation with no messages (its history cleared) has no last message and is not listed.
        for (EMConversation conversation : convers.values()) {
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }

        // 最新的会话通过排序放在最上面显示
        sortConversations(conversations);

        return conversations;
    }

    /** 会话排序 */
    private void sortConversations(List<EMConversation> conversations) {
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                return compareConversations(lhs, rhs);
            }

            // Newest last message first: with times 200 and 100, the conversation at 200 sorts
            // ahead. Every listed conversation has a last message.
            public int compareConversations(EMConversation con1,
                                            EMConversation con2) {
                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    /** 聊天会话项目的单击监听 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // A non-null group marks a group chat, so its id and name are passed instead of a
            // username.
            EMGroup group = adapter.findGroup(position);

            EMConversation conversation = adapter.getItem(position);
            if (group == null) {
                Intent intent = new Intent(context, ChattingActivity.class);
                String username = conversation.getUserName();
                // The conversation's ext field supplies the display name passed as name.
                String name = conversation.getExtField();
                intent.putExtra("username", username);
                intent.putExtra("name", name);
                intent.putExtra("isGroupChat", false); // 单聊
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ChattingActivity.class);
                intent.putExtra("isGroupChat", true); // 群聊
                intent.putExtra("groupId", group.getGroupId());
                intent.putExtra("groupName", group.getGroupName());
                context.startActivity(intent);
            }
        }
    };

    /** 会话项的长按监听 */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
            selectedPosition = pos;
            menuDialog.show();
            // Returning true consumes the long press, so the tap listener does not also fire and
            // open the chat.
            return true;
        }
    };
}
