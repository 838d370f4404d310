/*
 * A popup menu of delete, copy and save entries shown just above a chat bubble. The constructor
 * inflates the layout, binds the three entries to menuClick and wraps the view in a focusable
 * PopupWindow. Callers set a MenuListener, toggle the copy and save entries, then call showPopWin
 * with the bubble as anchor.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.DimenUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChattingPopBubbleView {

	/**
	 * The click attribute binds taps by name to the public method menuClick, so renaming it or
	 * changing its View parameter breaks all three entries.
	 */
	@ViewInject(click = "menuClick", id = R.id.chatting_bubble_delete_tv)
	TextView deleteView;

	@ViewInject(click = "menuClick", id = R.id.chatting_bubble_copy_menu)
	LinearLayout copyMenu;
	
	@ViewInject(click = "menuClick", id = R.id.chatting_bubble_save_menu)
	LinearLayout saveMenu;

	private Context context;
	private PopupWindow popupWindow;
	private MenuListener listener;

	public ChattingPopBubbleView(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.chatting_bubble_layout, null);
		FinalActivity.initInjectedView(this, view);
		popupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Being focusable and outside-touchable with a background set, the window closes when the
		// user touches outside it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void menuClick(View view) {
		if (listener != null) {
			switch (view.getId()) {
			case R.id.chatting_bubble_delete_tv:
				listener.onMenuSelected(Menu.DELETE);
				break;
			case R.id.chatting_bubble_copy_menu:
				listener.onMenuSelected(Menu.COPY);
				break;
			case R.id.chatting_bubble_save_menu:
				listener.onMenuSelected(Menu.SAVE);
				break;
			default:
				break;
			}
			// Dismissal happens only inside the listener check, so with no listener set a tap
			// leaves the popup open.
			popupWindow.dismiss();
		}
	}

	public void setCopyMenuVisible(boolean visible) {
		if (visible) {
			copyMenu.setVisibility(View.VISIBLE);
		} else {
			copyMenu.setVisibility(View.GONE);
		}
	}
	
	public void setSaveMenuVisible(boolean visible) {
		if (visible) {
			saveMenu.setVisibility(View.VISIBLE);
		} else {
			saveMenu.setVisibility(View.GONE);
		}
	}

	public void showPopWin(View anchorView) {
		if (popupWindow != null) {
			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);
			// Places the popup at the anchor's screen x and 40dp above its top; for example, an
			// anchor at (100, 500) with dip2px returning 80 gives (100, 420).
			popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]
					- DimenUtils.dip2px(context, 40));
		}
	}

	public enum Menu {
		DELETE, COPY, SAVE
	};

	/**
	 * 设定menu菜单的监听接口，选中菜单可以进行对应操作
	 */
	public interface MenuListener {
		public void onMenuSelected(Menu menu);
	}

	public void setMenuListener(MenuListener aListener) {
		// A null argument is ignored, so once a listener is set it cannot be cleared.
		if (aListener != null) {
			this.listener = aListener;
		}
	}

}
