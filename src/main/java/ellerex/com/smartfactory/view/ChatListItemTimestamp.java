/*
 * A chat list row that inflates chat_list_item_timestamp and shows a caller-supplied time string
 * in its single text view.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ellerex.com.smartfactory.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 聊天界面用于显示时间的view
 * 
 */
public class ChatListItemTimestamp extends LinearLayout {

	@ViewInject(id = R.id.chat_list_item_timestamp_tv)
	TextView timestampText;
	private Context context;
	private View rootView;

	public ChatListItemTimestamp(Context context) {
		super(context);
		initView(context);
	}

	public ChatListItemTimestamp(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		rootView = inflate(context, R.layout.chat_list_item_timestamp, this);
		FinalActivity.initInjectedView(this, rootView);
	}
	
	public void setTimeText(String time) {
		// The string is shown exactly as given; any formatting of the time has to happen in the
		// caller.
		timestampText.setText(time);
	}
}
