/*
 * Shows a cancelable themed dialog that offers two choices, camera or gallery, and reports the
 * tapped one as an index. The constructor inflates the layout and lets FinalActivity bind the
 * annotated TextViews. Their click attribute sends both taps to menuClick. The caller sets a
 * listener and then calls show.
 */
package ellerex.com.smartfactory.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ellerex.com.smartfactory.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择头像来源的menu对话框（拍照或相册）
 *
 */
public class AvatarMenuDialog {
	
	public interface OnMenuSelectListener {
		
		public void onMenuSelected(int index);
	}
	private Context context;
	private Dialog dialog;
	
	private OnMenuSelectListener menuSelectListener;
	
	/**
	 * The click attribute names menuClick as a string, so that method must stay public and keep
	 * its name and its View parameter, or the binding will not find it.
	 */
	@ViewInject(id=R.id.menu_from_camera, click="menuClick")
	TextView fromCameraItem;

	@ViewInject(id=R.id.menu_from_gallery, click="menuClick")
	TextView fromGalleryItem;
	
	public AvatarMenuDialog(Context context) {
		this.context = context;
		
		dialog = new Dialog(context, R.style.MyDialogTheme);	
		
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.avatar_menu_dialog_layout, null);
		
		FinalActivity.initInjectedView(this, contentView);
		dialog.setContentView(contentView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public void show() {
		if(dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * The dialog closes first, even when no listener is set. Camera maps to index 0 and gallery to
	 * 1.
	 */
	public void menuClick(View view) {
		
		dialog.dismiss();
		
		if(menuSelectListener != null) {
			
			switch(view.getId()) {
				case R.id.menu_from_camera: {
					menuSelectListener.onMenuSelected(0);
					break;
				}
				case R.id.menu_from_gallery: {
					menuSelectListener.onMenuSelected(1);
					break;
				}
			}
		}
	}

	public void setOnMenuSelectListener(OnMenuSelectListener onMenuSelectListener) {
		this.menuSelectListener = onMenuSelectListener;
	}
	
}
