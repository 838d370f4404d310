/*
 * Wraps a dialog that shows a title and either a text message or a view supplied by the caller,
 * with OK and cancel buttons that can be hidden. The setters change the content. showDialog then
 * wires the buttons to the OkCancelListener and shows the dialog.
 */
package ellerex.com.smartfactory.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ellerex.com.smartfactory.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MessageDialog  {

	private Dialog dialog ;
	private OkCancelListener listener;
	private Context context;
	private View contentView;
	@ViewInject(id=R.id.message_dialog_title) TextView titleText;
	@ViewInject(id=R.id.message_dialog_content) LinearLayout contentLayout;
	@ViewInject(id=R.id.center_msg_tv) TextView centerMsgText;
	@ViewInject(id=R.id.cancel_btn) Button cancelButton;
	@ViewInject(id=R.id.ok_btn) Button okButton;
	
	public MessageDialog(Context context) {
		dialog = new Dialog(context,R.style.MyDialogTheme);
		contentView = LayoutInflater.from(context).inflate(R.layout.message_dialog_layout, null);
		dialog.setContentView(contentView);
		FinalActivity.initInjectedView(this, contentView);
	}
	
	
	/**
	 * Removes every child of the content area before adding the new view, so only the given view
	 * remains there.
	 */
	public void setCenterView(View view) {
		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}
	
	public void setTitle(String title) {
		titleText.setText(title);
	}
	
	public void setContent(String msg) {
		centerMsgText.setText(msg);
	}
	
	public void setCancelable(boolean b) {
		if(dialog != null)
			dialog.setCancelable(b);
	}
	
	public void setButtonsVisible(boolean need) {
		if(need) {
			okButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			okButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		}
	}
	
	public void showDialog() {
		try {
			if(dialog != null) {
				// The buttons are wired only here and only when a listener is set, so setListener
				// must come before showDialog. Each button calls the listener and then dismisses
				// the dialog.
				if(listener != null) {
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onOk();
							dialog.dismiss();
						}
					});
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onCancel();
							dialog.dismiss();
						}
					});
				}
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setListener(OkCancelListener listener) {
		// A null listener is ignored, so the earlier one is kept.
		if(listener != null)
			this.listener = listener;
	}
	
	public interface OkCancelListener {
		public void onOk();
		public void onCancel();
	}

}
