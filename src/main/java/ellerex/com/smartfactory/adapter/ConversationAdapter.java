/*
 * Binds Easemob chat conversations into list rows that show a name and avatar, the last message
 * and its time, and an unread dot. A conversation whose user name matches a joined group's id
 * shows the group name and the group icon. Any other conversation asks NameUsernameUtils for the
 * contact's name and avatar through a callback. Both paths store the shown name in the
 * conversation's ext field, and filter later matches against that field. filter and resetFilter
 * switch the inherited items list between a reused filtered list and the full list passed to the
 * constructor.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.utils.DimenUtils;
import ellerex.com.smartfactory.utils.EmojiUtils;
import ellerex.com.smartfactory.utils.NameUsernameUtils;
import ellerex.com.smartfactory.utils.TimeUtils;
import ellerex.com.smartfactory.view.CircleImageView;

public class ConversationAdapter extends BaseListAdapter<EMConversation> {

    /**
     * conversations is the full list given to the constructor. filteredConversations is refilled
     * by each filter call, so items may point at it until resetFilter runs.
     */
    private List<EMConversation> conversations, filteredConversations;
    private Context mContext;

    public ConversationAdapter(Context context, List<EMConversation> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        conversations = mDatas;
        filteredConversations = new ArrayList<>();
        mContext = context;
    }

    /**
     * Scans every group the SDK holds for one whose id equals the conversation's user name; null
     * means the row is not a group chat. getItem reads the current items list, so while a filter
     * is active the position indexes the filtered list.
     */
    public EMGroup findGroup(int position) {
        List<EMGroup> groupList = EMGroupManager.getInstance().getAllGroups();
        String usernameOrGroupId = getItem(position).getUserName();
        if(groupList != null && groupList.size() > 0){
            for (EMGroup group : groupList) {
                if (group.getGroupId().equals(usernameOrGroupId)) {
                    return group;
                }
            }
        }
        return null;
    }

    @Override
    public void bindItem(CommonViewHolder holder, final EMConversation item, int position) {
        final TextView nameTv = holder.findView(R.id.conversation_list_item_name);
        final CircleImageView avatarImage = holder.findView(R.id.conversation_list_item_avatar);
        TextView timeTv = holder.findView(R.id.conversation_list_item_time);
        TextView lastMsgTv = holder.findView(R.id.conversation_list_item_last_msg);
        TextView dotTv = holder.findView(R.id.conversation_list_item_dot);
        String usernameOrGroupId = getItem(position).getUserName();
        EMGroup group = findGroup(position);
        if (group == null) {//不是群聊
            // The name and avatar arrive through a callback, so the row's views and the item are
            // captured as finals for it to update; an empty name leaves the name view and ext
            // field untouched.
            NameUsernameUtils.getInstance().getNameByUsername(usernameOrGroupId, new NameUsernameUtils.Callback() {
                @Override
                public void onNamePicRetured(String name, String headpic) {
                    if (!TextUtils.isEmpty(name)) {
                        nameTv.setText(name);
                        item.setExtField(name);
                    }
                    if (!TextUtils.isEmpty(headpic)) {
                        // Drops the first character of headpic and appends the rest to the base
                        // URL; for example "/u/1.png" becomes imgBaseUrl + "u/1.png".
                        String imageUrl = Global.imgBaseUrl + headpic.substring(1, headpic.length());
                        Glide.with(mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.mipmap.ic_avatar_default).into(avatarImage);
                    } else {
                        Glide.with(mContext).load(R.mipmap.ic_avatar_default).into(avatarImage);
                    }
                }
            });
        } else {//是群聊
            String groupName = group.getGroupName();
            nameTv.setText(groupName);
            item.setExtField(groupName);
            Glide.with(mContext).load(R.mipmap.ic_group_default).into(avatarImage);
        }

        // The last message and time views are set only when the conversation has a last message.
        EMMessage lastMsg = item.getLastMessage();
        if(lastMsg != null){
            EMMessage.Type type = lastMsg.getType();
            // Only text messages show their content, with emoji drawn at 15sp. The other types
            // show a bracketed label.
            if(type == EMMessage.Type.TXT) {
                TextMessageBody txtBody = (TextMessageBody) lastMsg.getBody();
                Spannable span = EmojiUtils.getSmiledText(mContext, txtBody.getMessage(),
                        DimenUtils.sp2px(mContext, 15));
                lastMsgTv.setText(span);
            } else {
                // Types outside the five labelled by getTypeLabel get null, so the row shows no
                // text for them.
                lastMsgTv.setText(getTypeLabel(type));
            }
            timeTv.setText(TimeUtils.getFormatedTime("yyyy-MM-dd HH:mm:ss", lastMsg.getMsgTime()));
        }

        // The SDK's unread list is fetched again for every bound row, and the dot shows only when
        // it contains this conversation's user name.
        List<String> unreadConversationList = EMChatManager.getInstance().getConversationsUnread();
        String username = item.getUserName();
        if(unreadConversationList != null && unreadConversationList.contains(username)) {
            dotTv.setVisibility(View.VISIBLE);
        } else {
            dotTv.setVisibility(View.GONE);
        }
    }

    /**
     * The bracketed label of a message that is not text, as the list and the new-message
     * notification show it; null for text.
     */
    public static String getTypeLabel(EMMessage.Type type) {
        switch (type) {
            case IMAGE:
                return "[图片]";
            case LOCATION:
                return "[位置]";
            case FILE:
                return "[文件]";
            case VIDEO:
                return "[视频]";
            case VOICE:
                return "[语音]";
            default:
                return null;
        }
    }

    /**
     * Keeps the conversations whose ext field contains text, as a case-sensitive substring.
     * Conversations with an empty ext field are always dropped, and an empty text keeps every
     * conversation that has a name.
     */
    public void filter(String text) {
        if (conversations == null || filteredConversations == null) {
            return;
        }
        filteredConversations.clear();
        for (EMConversation bean : conversations) {
            String name = bean.getExtField();
            Log.e("ConversationAdapter", "name = " + name);
            if (!TextUtils.isEmpty(name) && name.contains(text)) {
                filteredConversations.add(bean);
            }
        }
        // items now points at the filtered list, so getItem and findGroup index into it until
        // resetFilter is called.
        items = filteredConversations;
        notifyDataSetChanged();
    }

    /**
     * Points items back at the full list and redraws the rows.
     */
    public void resetFilter() {
        items = conversations;
        notifyDataSetChanged();
    }

}
