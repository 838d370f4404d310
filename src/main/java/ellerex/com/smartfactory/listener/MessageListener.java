/*
 * Only new-message events go on. A group message gets the group's name as title, or its id when
 * the group is not known locally. A one-to-one message waits for the sender's name from an
 * asynchronous lookup. onNewMessage then builds the notification when enabled and always sends two
 * broadcasts, so the chat screen and unread counts update even with notices off.
 */
package ellerex.com.smartfactory.listener;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import ellerex.com.smartfactory.activity.ChattingActivity;
import ellerex.com.smartfactory.activity.MainActivity;
import ellerex.com.smartfactory.adapter.ConversationAdapter;
import ellerex.com.smartfactory.utils.NameUsernameUtils;
import ellerex.com.smartfactory.utils.NotificationUtils;
import ellerex.com.smartfactory.utils.SPUtils;

/**
 * Each new chat message posts a notification while the new-message notice is on in Settings; its
 * id is kept under the username or group id, so opening that chat clears it. Then the open chat
 * and the unread counts are told by broadcast.
 */
public class MessageListener implements EMEventListener {

	private Context context;

	public MessageListener(Context context) {
		this.context = context;
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Every other event kind is dropped before the data is cast to EMMessage.
		if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
			return;
		}
		final EMMessage message = (EMMessage) event.getData();
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMGroupManager.getInstance().getGroup(message.getTo());
			// For a group message the recipient field holds the group id, which serves as the key
			// and, when the group is not cached, also as the title.
			onNewMessage(message, true, message.getTo(), group == null ? message.getTo() : group.getGroupName());
		} else {
			// 通知的标题是发送者的名字
			NameUsernameUtils.getInstance().getNameByUsername(message.getFrom(), new NameUsernameUtils.Callback() {
				@Override
				public void onNamePicRetured(String name, String headpic) {
					// onNewMessage runs only when the lookup calls back, so nothing is shown or
					// broadcast for a single chat before the name arrives.
					onNewMessage(message, false, message.getFrom(), name);
				}
			});
		}
	}

	/**
	 * @param id    单聊为发送者的username，群聊为群组id
	 * @param title 发送者的名字或群名称
	 */
	private void onNewMessage(EMMessage message, boolean isGroupChat, String id, String title) {
		// Stays 0 when notices are off, so the broadcast below then carries notify_id 0.
		int notifyId = 0;
		if (SPUtils.getInstance().getBoolean("NotifyBySoundAndVibrate", true)) {
			// 添加通知栏提示，点击后打开与此人或此群的聊天
			Intent intent = new Intent(context, ChattingActivity.class);
			if (isGroupChat) {
				intent.putExtra("isGroupChat", true);
				intent.putExtra("groupId", id);
				intent.putExtra("groupName", title);
			} else {
				intent.putExtra("username", id);
				intent.putExtra("name", title);
			}
			// 文字消息为其内容，其他消息为最近会话列表里的标签
			String content = message.getType() == EMMessage.Type.TXT
					? ((TextMessageBody) message.getBody()).getMessage() : ConversationAdapter.getTypeLabel(message.getType());
			// The first text joins title and content with a full-width colon, e.g. title "Team"
			// and text "hi" give "Team：hi". Sound and vibration each follow their own switch, and
			// both default to on.
			notifyId = NotificationUtils.getInstance(context).showNotification(title + "：" + content, title, content, intent,
					SPUtils.getInstance().getBoolean("NotifyBySound", true),
					SPUtils.getInstance().getBoolean("NotifyByVibrate", true));
			// Keyed by the same id that the broadcast below carries.
			NotificationUtils.getInstance(context).addNotificationId(id, notifyId);
		}

		// 发送新消息广播，打开的聊天界面刷新并清除此通知
		Intent intent = new Intent(ChattingActivity.ACTION_NEW_MESSAGE_RECEIVED);
		intent.putExtra("isGroupChat", isGroupChat);
		// The key name changes with the chat type, matching the extras of the notification intent.
		intent.putExtra(isGroupChat ? "groupId" : "username", id);
		intent.putExtra("notify_id", notifyId);
		context.sendBroadcast(intent);

		context.sendBroadcast(new Intent(MainActivity.ACTION_REFRESH_UNREAD_MSG_COUNT));
	}
}
