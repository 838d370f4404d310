/*
 * Records group events for the current user as NotifyMsgBean rows and shows them as unread counts
 * and notifications. Invitation, removal and group destruction share one sequence. Each builds a
 * bean with a message, a timestamp and the chat_nick read at construction, and skips it when an
 * equal bean is already stored. Otherwise it saves the bean, adds one unread notification and
 * broadcasts MainActivity's refresh action. It then posts a notification that opens
 * ApplyAndNotifActivity on tab 1 and records its id under "id_group_notification". Only the
 * invitation looks up a display name first; the application, accept and decline callbacks do
 * nothing.
 */
package ellerex.com.smartfactory.listener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easemob.chat.GroupChangeListener;

import java.util.List;

import ellerex.com.smartfactory.activity.ApplyAndNotifActivity;
import ellerex.com.smartfactory.activity.MainActivity;
import ellerex.com.smartfactory.model.NotifyMsgBean;
import ellerex.com.smartfactory.utils.NameUsernameUtils;
import ellerex.com.smartfactory.utils.NotificationUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.TimeUtils;
import ellerex.com.smartfactory.utils.UnreadMsgUtils;

import net.tsz.afinal.FinalDb;

public class GroupListener implements GroupChangeListener {

	private Context context;
	private FinalDb db;
	private String currentUser;

	public GroupListener(Context context) {
		this.context = context;
		db = FinalDb.create(context);
		currentUser = SPUtils.getInstance().getString("chat_nick", "");
	}
	
	@Override
	public void onInvitationReceived(String groupId, final String groupName,
			String inviter, String reason) {
		// Logs the inviter's raw username, while the stored message and the notification use the
		// looked-up name.
		Log.e("zhangsan", inviter + "邀请你加入群聊，群名称：" + groupName);
		NameUsernameUtils.getInstance().getNameByUsername(inviter, new NameUsernameUtils.Callback() {
			@Override
			public void onNamePicRetured(String name, String headpic) {
				NotifyMsgBean bean = new NotifyMsgBean();
				// groupName is declared final so the anonymous callback can read it.
				bean.setMsg(name + "将你加入群“" + groupName + "”");
				bean.setTime(TimeUtils.getFormatedTime("yyyy-MM-dd HH:mm:ss"));
				bean.setReceiver(currentUser);

				List<NotifyMsgBean> list = db.findAll(NotifyMsgBean.class);
				if(list == null || !list.contains(bean)) {
					db.save(bean);

					UnreadMsgUtils.getInstance().addUnreadNotificationMsgCount(1);
					sendRefreshUnreadBroadcast(context);

					// 添加通知栏提示
					String ticker = "加入群聊提醒";
					String msg = name + "将你加入群“" + groupName + "”";
					String title = ticker;
					//点击通知后跳转到哪里
					Intent intent = new Intent(context, ApplyAndNotifActivity.class);
					intent.putExtra("tabIndex", 1);
					int notifyId = NotificationUtils.getInstance(context).showNotification(ticker, title, msg, intent);
					// The id returned by showNotification is passed to NotificationUtils under the
					// same key that removal and destruction use, so all three kinds of group
					// notification share it.
					NotificationUtils.getInstance(context).addNotificationId("id_group_notification", notifyId);
				}
			}
		});
	}

	/**
	 * Group applications, acceptances, declines and invitation replies produce no record, count or
	 * notification.
	 */
	@Override
	public void onApplicationReceived(String groupId, String groupName,
			String applyer, String reason) {
		// 用户申请加入群聊
	}

	@Override
	public void onApplicationAccept(String groupId, String groupName,
			String accepter) {
		// 加群申请被同意
	}

	@Override
	public void onApplicationDeclined(String groupId, String groupName,
			String decliner, String reason) {
		// 加群申请被拒绝
	}

	@Override
	public void onInvitationAccpted(String groupId, String inviter,
			String reason) {
		// 群聊邀请被接受
	}

	@Override
	public void onInvitationDeclined(String groupId, String invitee,
			String reason) {
		// 群聊邀请被拒绝
	}

	@Override
	public void onUserRemoved(String groupId, String groupName) {
		// 提示用户被群主从群“xxx”里删除
		Log.e("zhangsan", "你被群主从群“" + groupName + "”里删除");
		// No name lookup is needed, so the bean is built and checked directly on the calling
		// thread rather than in a callback.
		NotifyMsgBean bean = new NotifyMsgBean();
		bean.setMsg("你被群主从群“" + groupName + "”里删除");
		bean.setTime(TimeUtils.getFormatedTime("yyyy-MM-dd HH:mm:ss"));
		bean.setReceiver(currentUser);

		// Uses the same duplicate check as the invitation: a null list or no equal bean leads to a
		// save.
		List<NotifyMsgBean> list = db.findAll(NotifyMsgBean.class);
		if(list == null || !list.contains(bean)) {
			db.save(bean);

			UnreadMsgUtils.getInstance().addUnreadNotificationMsgCount(1);
			sendRefreshUnreadBroadcast(context);

			// 添加通知栏提示
			String ticker = "退出群聊提醒";
			String msg = "你被群主从群“" + groupName + "”里删除";
			String title = ticker;
			//点击通知后跳转到哪里
			Intent intent = new Intent(context, ApplyAndNotifActivity.class);
			intent.putExtra("tabIndex", 1);
			int notifyId = NotificationUtils.getInstance(context).showNotification(ticker, title, msg, intent);
			NotificationUtils.getInstance(context).addNotificationId("id_group_notification", notifyId);
		}
	}

	@Override
	public void onGroupDestroy(String groupId, String groupName) {
		// 群被解散
		Log.e("zhangsan", "群“" + groupName + "”被解散");
		// Mirrors onUserRemoved; the ticker is also used as the notification title.
		NotifyMsgBean bean = new NotifyMsgBean();
		bean.setMsg("群“" + groupName + "”被解散");
		bean.setReceiver(currentUser);
		bean.setTime(TimeUtils.getFormatedTime("yyyy-MM-dd HH:mm:ss"));

		List<NotifyMsgBean> list = db.findAll(NotifyMsgBean.class);
		if(list == null || !list.contains(bean)) {
			db.save(bean);

			UnreadMsgUtils.getInstance().addUnreadNotificationMsgCount(1);
			sendRefreshUnreadBroadcast(context);

			// 添加通知栏提示
			String ticker = "群聊解散提醒";
			String msg = "群“" + groupName + "”被群主解散";
			String title = ticker;
			//点击通知后跳转到哪里
			Intent intent = new Intent(context, ApplyAndNotifActivity.class);
			intent.putExtra("tabIndex", 1);
			int notifyId = NotificationUtils.getInstance(context).showNotification(ticker, title, msg, intent);
			NotificationUtils.getInstance(context).addNotificationId("id_group_notification", notifyId);
		}
	}

	/**
	 * 发送刷新未读消息数的广播
	 * @param context
	 */
	private void sendRefreshUnreadBroadcast(Context context) {
		Intent intent = new Intent(MainActivity.ACTION_REFRESH_UNREAD_MSG_COUNT);
		context.sendBroadcast(intent);
	}


}
