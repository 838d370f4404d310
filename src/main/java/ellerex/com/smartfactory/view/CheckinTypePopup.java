/*
 * Offers a bottom popup where the user picks a check-in kind from a radio group and then confirms
 * or cancels. Picking a radio button shows only its matching image and records the kind in
 * checkinType, which the caller reads through getCheckinType after the listener's onOk. Each show
 * first reads a stored flag that decides whether start or stop work is enabled and preselected.
 * showWithHeight sizes the rows from a given height and then calls show.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.DimenUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CheckinTypePopup {
	
	/**
	 * These fields are filled from contentView by FinalActivity.initInjectedView in the
	 * constructor, which also binds both buttons to btnClick.
	 */
	@ViewInject(id=R.id.radio_group) RadioGroup radioGroup;
	@ViewInject(id=R.id.radio1_image) ImageView radio1Image;
	@ViewInject(id=R.id.radio2_image) ImageView radio2Image;
	@ViewInject(id=R.id.radio3_image) ImageView radio3Image;
	@ViewInject(id=R.id.radio4_image) ImageView radio4Image;
	@ViewInject(id=R.id.radio1_image_layout) RelativeLayout radio1ImageLayout;
	@ViewInject(id=R.id.radio2_image_layout) RelativeLayout radio2ImageLayout;
	@ViewInject(id=R.id.radio_start_work) RadioButton startWorkRadio;
	@ViewInject(id=R.id.radio_stop_work) RadioButton stopWorkRadio;
	@ViewInject(id=R.id.pop_win_title_view) TextView popWinTitleView;
	@ViewInject(id=R.id.cancel_btn , click="btnClick")Button cancelButton;
	@ViewInject(id=R.id.ok_btn ,click="btnClick") Button okButton;

	private CheckinListener listener;
	// 1 = start work, 2 = stop work, 4 = go out, 8 = go back
	private int checkinType = 1;
	private View contentView;
	private Context context;
	private PopupWindow popupWindow;
	
	public CheckinTypePopup(Context context) {
		this.context = context;
		popupWindow = new PopupWindow(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
		contentView = LayoutInflater.from(context).inflate(R.layout.select_checkin_type_view, null);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		// Injection must come before bindCheckListener, because that method uses radioGroup.
		FinalActivity.initInjectedView(this, contentView);
		bindCheckListener();
	}

	private void bindCheckListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// All four images are hidden first so that only the checked option's image stays
				// visible; an id outside the four cases leaves them all hidden and checkinType
				// unchanged.
				hideAllImages();
				switch (checkedId) {
				case R.id.radio_start_work:
					radio1Image.setVisibility(View.VISIBLE);
					checkinType = 1;
					break;
				case R.id.radio_stop_work:
					radio2Image.setVisibility(View.VISIBLE);
					checkinType = 2;
					break;
				case R.id.radio_go_out:
					radio3Image.setVisibility(View.VISIBLE);
					checkinType = 4;
					break;
				case R.id.radio_go_back:
					radio4Image.setVisibility(View.VISIBLE);
					checkinType = 8;
					break;
				}
			}
		});
	}
	
	private void hideAllImages() {
		radio1Image.setVisibility(View.GONE);
		radio2Image.setVisibility(View.GONE);
		radio3Image.setVisibility(View.GONE);
		radio4Image.setVisibility(View.GONE);
	}
	
	/**
	 * Called by the injection framework for both buttons. The listener is used without a null
	 * check, so setListener must be called before the popup is shown.
	 */
	public void  btnClick(View view) {
		switch(view.getId()) {
		case R.id.ok_btn:
			listener.onOk();
			dismiss();
			break;
		case R.id.cancel_btn:
			listener.onCancel();
			dismiss();
			break;
		}
	}
	
	public void dismiss() {
		popupWindow.dismiss();
	}
	
	// Only the check-in option that has not been used yet is enabled; touching the other one shows a hint
	private void updateTouchListeners() {
		// The flag is read on every call and defaults to false, which makes start work the active
		// choice. Changing which radio is checked also fires the group's listener, which updates
		// checkinType.
		boolean checkinOnWork = SPUtils.getInstance().getBoolean("checkin_onwork", false);
		if(checkinOnWork) {
			startWorkRadio.setEnabled(false);
			startWorkRadio.setChecked(false);
			radio1Image.setVisibility(View.GONE);
			stopWorkRadio.setChecked(true);
			stopWorkRadio.setEnabled(true);
			radio2Image.setVisibility(View.VISIBLE);
			radio1ImageLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					UITools.showToast(context, "上班已打过卡了，请先打下班的卡吧~");
					// Returning false leaves the touch unconsumed, so the hint does not block the
					// layout's normal handling.
					return false;
				}
			});
			// The enabled option's layout gets no touch listener, which clears one left from an
			// earlier show.
			radio2ImageLayout.setOnTouchListener(null);
		} else {
			startWorkRadio.setEnabled(true);
			startWorkRadio.setChecked(true);
			radio1Image.setVisibility(View.VISIBLE);
			stopWorkRadio.setChecked(false);
			stopWorkRadio.setEnabled(false);
			radio2Image.setVisibility(View.GONE);
			radio1ImageLayout.setOnTouchListener(null);
			radio2ImageLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					UITools.showToast(context, "下班已打过卡了，请先打上班的卡吧~");
					return false;
				}
			});
		}
	}
	
	public int getCheckinType() {
		return checkinType ;
	}
	
	public void setListener(CheckinListener listener) {
		this.listener = listener;
	}
	
	public void show(View parentView , boolean useAnimation) {
		// Runs before the isShowing check, so the enabled option is refreshed even when the popup
		// is already open.
		updateTouchListeners();
		if(popupWindow != null && !popupWindow.isShowing()) {
			if(useAnimation)
				popupWindow.setAnimationStyle(R.style.BottomPopWinAnimation);
			popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}
	
	public void showWithHeight(View parentView , boolean useAnimation , int popViewHeight) {
		// The height left after a fixed 95dp is split into three equal rows. For example, if
		// popViewHeight is 600 px and 95dp converts to 285 px, each row is (600 - 285) / 3 = 105
		// px; integer division drops any remainder.
		int height = (popViewHeight - DimenUtils.dip2px(context, 95)) / 3 ;
		LinearLayout.LayoutParams params;
		RadioGroup.LayoutParams radioGroupParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT ,RadioGroup.LayoutParams.WRAP_CONTENT);
		radioGroupParams.height = height;
		// One params object is shared by both radio buttons, and another one below is shared by
		// the two image layouts and the title, so all of them get the same row height.
		startWorkRadio.setLayoutParams(radioGroupParams);
		stopWorkRadio.setLayoutParams(radioGroupParams);
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
		params.height = height ;
		radio1ImageLayout.setLayoutParams(params);
		radio2ImageLayout.setLayoutParams(params);
		popWinTitleView.setLayoutParams(params);
		
		show(parentView , useAnimation);
	}
	
	
	public interface CheckinListener {
		public void onCancel();
		public void onOk();
	}
	

}
