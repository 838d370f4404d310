/*
 * Reacts to chat connection events by broadcasting a connection state to MainActivity's
 * connection-change action, and by forcing a logout when the disconnect code is -1014. The
 * constructor prepares one non-cancelable dialog whose OK and Cancel both call forceLogout, so the
 * warning can only be closed by logging out. onDisconnected picks one of three outcomes from the
 * error code and whether a network is available. The stored context must be an Activity, because
 * onDisconnected casts it to run its work on the UI thread.
 */
package ellerex.com.smartfactory.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMConnectionListener;
import com.easemob.util.NetUtils;

import ellerex.com.smartfactory.BaseApplication;
import ellerex.com.smartfactory.activity.LoginActivity;
import ellerex.com.smartfactory.activity.MainActivity;
import ellerex.com.smartfactory.utils.NameUsernameUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.view.MessageDialog;

public class ConnectionListener implements EMConnectionListener {

	private Context context;
	private MessageDialog dialog;

	public ConnectionListener(Context context) {
		this.context = context;

		// Built once here and reused for every warning; the listener below makes both buttons end
		// in forceLogout, and setCancelable(false) keeps the dialog from being dismissed any other
		// way.
		dialog = new MessageDialog(context);
		dialog.setTitle("提示");
		dialog.setCancelable(false);
		dialog.setListener(new MessageDialog.OkCancelListener() {
			@Override
			public void onOk() {
				forceLogout();
			}

			@Override
			public void onCancel() {
				forceLogout();
			}
		});
	}

	@Override
	public void onConnected() {
		// 发送连接状态变化广播
		Intent intent = new Intent(MainActivity.ACTION_CONNECTION_STATE_CHANGE);
		intent.putExtra("connection_state", MainActivity.CONNECTION_STATE_CONNECT);
		sendConnectionStateBroadcast(intent);
		Log.e("zhangsan", "连接上了环信服务器");
	}

	private void showOtherDeviceLoginWarning() {
		// The warning appears only when a non-empty chat_nick is stored; the display name is then
		// looked up, and the dialog is filled and shown inside that callback.
		String username = SPUtils.getInstance().getString("chat_nick", "");
		if(!TextUtils.isEmpty(username)) {
			NameUsernameUtils.getInstance().getNameByUsername(username, new NameUsernameUtils.Callback() {
				@Override
				public void onNamePicRetured(String name, String headpic) {
					String msg = name + "你好，系统检测到你的账号在其他设备登录，" +
							"若非本人操作，你的账号密码很可能已经泄露，" +
							"请及时联系管理员处理！";
					dialog.setContent(msg);
					dialog.showDialog();
				}
			});
		}
	}

	@Override
	public void onDisconnected(final int code) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// -1023 时不做处理
				if(code != -1023) {
					if(code == -1014) {
						//显示帐号在其他设备登陆dialog
						showOtherDeviceLoginWarning();
					} else {
						// Every other code sends a DISCONNECT broadcast when the device has a
						// network, or a NEWWORK_ERROR broadcast when it has none.
						if(NetUtils.hasNetwork(context)) {
                            // 发送连接状态变化广播
                            Intent intent = new Intent(MainActivity.ACTION_CONNECTION_STATE_CHANGE);
				            intent.putExtra("connection_state", MainActivity.CONNECTION_STATE_DISCONNECT);
							sendConnectionStateBroadcast(intent);
							Log.e("zhangsan", "连接不上环信聊天服务器");
						} else {
                            // 发送连接状态变化广播
                            Intent intent = new Intent(MainActivity.ACTION_CONNECTION_STATE_CHANGE);
				            intent.putExtra("connection_state", MainActivity.CONNECTION_STATE_NEWWORK_ERROR);
							sendConnectionStateBroadcast(intent);
                            Log.e("zhangsan", "网络连接断开");
                        }
					}
				}
			}
		});
	}

	private void sendConnectionStateBroadcast(Intent intent) {
		context.sendBroadcast(intent);
	}

	private void forceLogout() {
		// The application logout runs before LoginActivity is started.
		BaseApplication.getInstance().logout();
		context.startActivity(new Intent(context, LoginActivity.class));
	}

}
