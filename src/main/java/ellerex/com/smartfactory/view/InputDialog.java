/*
 * Wraps a non-cancelable dialog with a title, a hint line and one text field, used to ask the user
 * to type a value. Each showDialog clears the field first. The OK button only calls the registered
 * listener, which reads getText and must close the dialog itself with cancelDialog, while the
 * cancel button closes the dialog directly.
 */
package ellerex.com.smartfactory.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ellerex.com.smartfactory.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class InputDialog {

	@ViewInject(id=R.id.dialog_title) TextView titleText;
	@ViewInject(id=R.id.dialog_hint_tv) TextView hintText;
	@ViewInject(id=R.id.dialog_et) EditText editText;
	@ViewInject(id=R.id.dialog_cancel_btn , click="btnClick") Button cancelButton;
	@ViewInject(id=R.id.dialog_ok_btn , click="btnClick")  Button okButton;
	
	private View.OnClickListener okClickListener;
	private Dialog dialog;
	private View contentView;
	
	public InputDialog(Context context) {
		dialog = new Dialog(context, R.style.MyDialogTheme);
		contentView = LayoutInflater.from(context).inflate(R.layout.modify_user_info_dialog_view, null);
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		FinalActivity.initInjectedView(this, contentView);
	}
	
	public void setTitle(String title) {
		// Null or empty text is skipped so that the layout's default stays; the two setters below
		// follow the same rule.
		if(!TextUtils.isEmpty(title))
			titleText.setText(title);
	}
	
	public void setHint(String hint) {
		if(!TextUtils.isEmpty(hint))
			hintText.setText(hint);
	}
	
	public void setEditHint(String hint) {
		if(!TextUtils.isEmpty(hint))
			editText.setHint(hint);
	}
	
	public void setOkClickListener(View.OnClickListener listener) {
		// A null listener is ignored; with no listener set, OK does nothing.
		if(listener != null)
			okClickListener = listener;
	}
	
	public String getText() {
		// Returns null only when the field was not injected.
		return (editText != null ) ? editText.getText().toString() : null ;
	}
	
	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_cancel_btn:
			cancelDialog();
			break;
		case R.id.dialog_ok_btn:
			if(okClickListener != null)
				okClickListener.onClick(view);
			break;
		}
	}
	
	public void showDialog() {
		if(dialog != null) {
			editText.setText("");
			dialog.show();
		}
	}
	
	public void cancelDialog() {
		if(dialog != null)
			dialog.cancel();
	}
}
