/*
 * Shows a full-width list at the bottom of the screen in a PopupWindow and reports which row was
 * tapped. The caller supplies the rows through setAdapter, registers an ItemSelectListener, then
 * calls show with an anchor view. A tap closes the popup and passes the adapter's item at that
 * position to the listener. The click handler reads the adapter field, so setAdapter must run
 * before a row can be tapped.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import ellerex.com.smartfactory.R;

public class BottomListPopup {
	
	private PopupWindow popupWindow ;
	private BaseAdapter adapter;
	private ListView listView;
	
	public BottomListPopup(Context context) {
		popupWindow = new PopupWindow(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
		View contentView = LayoutInflater.from(context).inflate(R.layout.bottom_pop_win_layout,null);
		listView = (ListView)contentView.findViewById(R.id.bottom_pop_win_list_view);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background, even a transparent one, is needed on older platform releases for
		// outside taps to dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setAdapter(BaseAdapter adapter) {
		// A null adapter is ignored, so any adapter set earlier stays in use.
		if(adapter != null && listView != null) {
			listView.setAdapter(adapter);
			this.adapter = adapter;
		}
	}
	
	public void show(View parentView , boolean useAnimation) {
		// Calling show while the popup is already open does nothing; the animation style is set
		// before showAtLocation so that it applies to this showing.
		if(popupWindow != null && !popupWindow.isShowing()) {
			if(useAnimation)
				popupWindow.setAnimationStyle(R.style.BottomPopWinAnimation);
			popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}
	
	public void setOnItemSelectListener(final ItemSelectListener listener) {
		if(listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow.dismiss();
					listener.onItemSelected(adapter.getItem(position));
				}
			});
		}
	}
	
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	
	public interface ItemSelectListener<T> {
		public void onItemSelected(T item);
	}

}
