/*
 * Turns contact events from the chat SDK into stored notices, unread counts, status-bar
 * notifications and changes to the contact list held by BaseApplication. Agree, refuse and invite
 * events first resolve the sender's display name through NameUsernameUtils. Inside that callback
 * they build a bean and save it with FinalDb unless an equal bean is already stored. They then add
 * one to the unread notification count, broadcast MainActivity's refresh action and post a
 * notification that opens ApplyAndNotifActivity. Added and deleted events only change
 * BaseApplication's contact list. Every bean's receiver is the chat_nick read once in the
 * constructor.
 */
package ellerex.com.smartfactory.listener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easemob.chat.EMContactListener;

import java.util.List;

import ellerex.com.smartfactory.BaseApplication;
import ellerex.com.smartfactory.activity.ApplyAndNotifActivity;
import ellerex.com.smartfactory.activity.MainActivity;
import ellerex.com.smartfactory.model.InviteMsgBean;
import ellerex.com.smartfactory.model.NotifyMsgBean;
import ellerex.com.smartfactory.utils.NameUsernameUtils;
import ellerex.com.smartfactory.utils.NotificationUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.TimeUtils;
import ellerex.com.smartfactory.utils.UnreadMsgUtils;

import net.tsz.afinal.FinalDb;

public class ContactListener implements EMContactListener {

	private Context context;
	private FinalDb db;
	private String currentUser;

	public ContactListener(Context context) {
		this.context = context;
		db = FinalDb.create(context);
		// Read only once, so beans keep the value from when this listener was created; a missing
		// key yields an empty string.
		currentUser = SPUtils.getInstance().getString("chat_nick", "");
	}
	
	@Override
	public void onContactAgreed(String username) {
		Log.e("zhangsan", "onContactAgreed, username = " + username);
		NameUsernameUtils.getInstance().getNameByUsername(username, new NameUsernameUtils.Callback() {
			@Override
			public void onNamePicRetured(String name, String headpic) {
				NotifyMsgBean bean = new NotifyMsgBean();
				bean.setMsg(name + "同意了你的好友请求");
				bean.setTime(TimeUtils.getFormatedTime("yyyy-MM-dd HH:mm:ss"));
				bean.setReceiver(currentUser);

				// Loads every stored NotifyMsgBean to check for a duplicate, so the cost grows
				// with the table; what counts as equal is decided by NotifyMsgBean's equals, and a
				// null result counts as no duplicate.
				List<NotifyMsgBean> list = db.findAll(NotifyMsgBean.class);
				if (list == null || !list.contains(bean)) {
					db.save(bean);
					// The count, broadcast and notification follow only a save, so a duplicate
					// neither raises the badge nor posts a notification.
					UnreadMsgUtils.getInstance().addUnreadNotificationMsgCount(1);
					sendRefreshUnreadBroadcast(context);

					// 添加通知栏提示
					String ticker = "好友请求被同意";
					String title = name + "同意添加你为好友";
					String msg = ticker;
					//点击通知后跳转到哪里
					Intent intent = new Intent(context, ApplyAndNotifActivity.class);
					// Agreed and refused notices open tab 1; invitations use tab 0.
					intent.putExtra("tabIndex", 1);
					NotificationUtils.getInstance(context).showNotification(ticker, title, msg, intent);
				}
			}
		});
	}

	@Override
	public void onContactRefused(String username) {
		Log.e("zhangsan", "onContactRefused, username = " + username);
		NameUsernameUtils.getInstance().getNameByUsername(username, new NameUsernameUtils.Callback() {
			@Override
			public void onNamePicRetured(String name, String headpic) {
				// Follows the same save, count, broadcast and notify sequence as onContactAgreed;
				// only the message, ticker and title differ.
				NotifyMsgBean bean = new NotifyMsgBean();
				bean.setMsg(name + "拒绝了你的好友请求");
				bean.setReceiver(currentUser);
				bean.setTime(TimeUtils.getFormatedTime("yyyy-MM-dd HH:mm:ss"));

				List<NotifyMsgBean> list = db.findAll(NotifyMsgBean.class);
				if (list == null || !list.contains(bean)) {
					db.save(bean);
					UnreadMsgUtils.getInstance().addUnreadNotificationMsgCount(1);
					sendRefreshUnreadBroadcast(context);

					// 添加通知栏提示
					String ticker = "好友请求被拒绝";
					String title = name + "拒绝添加你为好友";
					String msg = ticker;
					//点击通知后跳转到哪里
					Intent intent = new Intent(context, ApplyAndNotifActivity.class);
					intent.putExtra("tabIndex", 1);
					NotificationUtils.getInstance(context).showNotification(ticker, title, msg, intent);
				}
			}
		});
	}

	@Override
	public void onContactInvited(final String username, final String reason) {
		Log.d("zhangsan", "onContactInvited, username = " + username + ", reason = " + reason);
		NameUsernameUtils.getInstance().getNameByUsername(username, new NameUsernameUtils.Callback() {
			@Override
			public void onNamePicRetured(String name, String headpic) {
				// The invite keeps both the display name and the raw username, along with the
				// reason, and starts with accept and handle both false.
				InviteMsgBean bean = new InviteMsgBean();
				bean.setSenderName(name);
				bean.setSenderUsername(username);
				bean.setReceiver(currentUser);
				bean.setTime(TimeUtils.getFormatedTime("yyyy-MM-dd HH:mm:ss"));
				bean.setMsg(name + "请求添加你为好友");
				bean.setAccept(false);
				bean.setHandle(false);
				bean.setReason(reason);

				List<InviteMsgBean> list = db.findAll(InviteMsgBean.class);
				if (list == null || !list.contains(bean)) {
					db.save(bean);
					Log.e("zhangsan", "收到一条好友邀请消息：" + bean.toString());

					UnreadMsgUtils.getInstance().addUnreadNotificationMsgCount(1);
					sendRefreshUnreadBroadcast(context);

					//添加通知栏提示
					String ticker = "好友邀请消息";
					String msg = name + "请求添加你为好友";
					String reasonStr = "理由：" + reason;
					//点击通知后跳转到哪里
					Intent intent = new Intent(context, ApplyAndNotifActivity.class);
					intent.putExtra("tabIndex", 0);
					// Here the name message is the notification title and the reason line is its
					// text, whereas agree and refuse reuse the ticker as the text.
					NotificationUtils.getInstance(context).showNotification(ticker, msg, reasonStr, intent);
				}
			}
		});
	}

	@Override
	public void onContactDeleted(List<String> list) {
		Log.e("zhangsan", "onContactDeleted, list = " + list);

		// 从本地联系人列表中移除被删除的好友
		if (list != null) {
			// A null list is skipped, and each username is removed on its own.
			for (String username : list) {
				BaseApplication.getInstance().removeContact(username);
			}
		}

		Log.e("zhangsan", "after onContactDeleted, list = " + BaseApplication.getInstance().getContacts());
	}

	@Override
	public void onContactAdded(List<String> list) {
		Log.e("zhangsan", "onContactAdded, list = " + list);
		// 更新本地联系人列表

		if (list != null) {
			for (String username : list) {
				// 获取该username对应的昵称和头像
				NameUsernameUtils.getInstance().getNameByUsername(username, null);
				BaseApplication.getInstance().addContact(username);
			}
		}

		Log.e("zhangsan", "after onContactAdded, list = " + BaseApplication.getInstance().getContacts());
	}

	/**
	 * 发送刷新未读消息数的广播
	 * @param context
	 */
	private void sendRefreshUnreadBroadcast(Context context) {
		// Carries no extras; the action alone tells the receiver that the unread count changed.
		Intent intent = new Intent(MainActivity.ACTION_REFRESH_UNREAD_MSG_COUNT);
		context.sendBroadcast(intent);
	}

}
