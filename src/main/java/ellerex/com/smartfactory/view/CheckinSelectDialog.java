/*
 * Lets the user pick one of four check-in kinds from a radio group and then confirm or cancel.
 * Picking a radio button hides all four indicator images, shows the matching one and stores a type
 * code that getSelectedType returns. The OK and Cancel buttons are bound by FinalActivity to
 * btnClick, which tells the CheckinListener and then closes the dialog. The listener has to be set
 * before either button is tapped.
 */
package ellerex.com.smartfactory.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import ellerex.com.smartfactory.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CheckinSelectDialog extends Dialog {
	
	private View contentView;
	
	@ViewInject(id=R.id.radio_group)
	RadioGroup radioGroup;
	
	@ViewInject(id=R.id.radio1_image)
	ImageView radio1Image;
	
	@ViewInject(id=R.id.radio2_image)
	ImageView radio2Image;
	
	@ViewInject(id=R.id.radio3_image)
	ImageView radio3Image;
	
	@ViewInject(id=R.id.radio4_image)
	ImageView radio4Image;
	
	@ViewInject(click="btnClick", id=R.id.cancel_btn)
	Button cancelButton;
	
	@ViewInject(click="btnClick", id=R.id.ok_btn)
	Button okButton;
	
	/**
	 * Stays 1 until the radio selection changes. The four choices map to 1, 2, 4 and 8.
	 */
	private int selectedType = 1;
	
	private CheckinListener listener;
	
	public CheckinSelectDialog(Context context, int theme) {
		super(context, theme);
		
		initView(context);
	}
	
	private void initView(Context context) {
		
		contentView = LayoutInflater.from(context).inflate(R.layout.checkin_select_dialog, null);
		setContentView(contentView);
		// Because the dialog is not cancelable, back presses and outside touches do nothing and
		// only the two buttons close it.
		this.setCancelable(false);
		
		// Injection has to run after inflation and before bindListeners, which uses the injected
		// radioGroup.
		FinalActivity.initInjectedView(this, contentView);
		
		bindListeners();
	}
	
	private void bindListeners() {
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			
				// Clearing all four first keeps at most one indicator visible. An id outside the
				// four cases leaves them all hidden and keeps the previous selectedType.
				hideIndicators();
				
				switch(checkedId) {
				
					case R.id.radio_start_work: {
						radio1Image.setVisibility(View.VISIBLE);
						selectedType = 1;
						break;
					}
					
					case R.id.radio_stop_work: {
						radio2Image.setVisibility(View.VISIBLE);
						selectedType = 2;
						break;
					}
					
					case R.id.radio_go_out: {
						radio3Image.setVisibility(View.VISIBLE);
						selectedType = 4;
						break;
					}
					
					case R.id.radio_go_back: {
						radio4Image.setVisibility(View.VISIBLE);
						selectedType = 8;
						break;
					}
				}
			}
		});
	}
	
	private void hideIndicators() {
		
		radio1Image.setVisibility(View.GONE);
		radio2Image.setVisibility(View.GONE);
		radio3Image.setVisibility(View.GONE);
		radio4Image.setVisibility(View.GONE);
	}
	
	public void btnClick(View view) {
		
		switch(view.getId()) {
			case R.id.ok_btn: {
				listener.onOk();
				break;
			}
			
			case R.id.cancel_btn: {
				listener.onCancel();
				break;
			}
		}
		
		// Both buttons close the dialog after telling the listener. A click from any other id only
		// closes it.
		this.dismiss();
	}
	
	public int getSelectedType() {
		return selectedType;
	}
	
	public void setListener(CheckinListener listener) {
		this.listener = listener;
	}
	
	public interface CheckinListener {
		
		public void onOk();
		public void onCancel();
	}
}
