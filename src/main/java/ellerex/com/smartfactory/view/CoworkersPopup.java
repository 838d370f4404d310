/*
 * Pops up a wrap-content window, inflated from a fixed layout, next to an anchor view. It holds no
 * data; showPopWin is its only entry point.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.DimenUtils;

public class CoworkersPopup {

	private Context context;
	private PopupWindow popupWindow;
	
	public CoworkersPopup(Context context) {
		this.context = context;
		
		popupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		View contentView = LayoutInflater.from(context).inflate(R.layout.coworkers_popup_layout, null);
		
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable together with outside-touchable lets a touch outside the window
		// dismiss it. The transparent color keeps the layout's own look.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public void showPopWin(View parentView) {
		
		if(popupWindow != null && !popupWindow.isShowing()) {
			
			int[] position = new int[2];
			parentView.getLocationOnScreen(position);
			
			// The window is placed relative to the anchor's position on screen: 150dp to its left
			// and 6dp above it, converted to pixels for the current density.
			popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, position[0] - DimenUtils.dip2px(context, 150), 
					position[1] - DimenUtils.dip2px(context, 6));
		}
	}
}
