/*
 * A dialog that shows a spinning image with a message while work is in progress. The back key can
 * close it, but a touch outside cannot. showWithAnimation starts the rotation loaded from an anim
 * resource and then shows the dialog, and does so only while the dialog is hidden.
 */
package ellerex.com.smartfactory.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import ellerex.com.smartfactory.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class LoadingDialog extends Dialog {

	private View contentView;
	private Context context;
	@ViewInject(id=R.id.loading_dialog_img) ImageView loadingImage;
	@ViewInject(id=R.id.loading_dialog_msg) TextView messageText;
	private Animation rotateAnimation;
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		setContentView(contentView);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		FinalActivity.initInjectedView(this, contentView);
		initAnimation();
	}
	
	private void initAnimation() {
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_img_rotate_anim);
		// The loaded interpolator is replaced with a linear one so the image turns at a constant
		// speed.
		rotateAnimation.setInterpolator(lin);
	}
	
	public void setMessage(String msg) {
		messageText.setText(msg);
	}
	public void showWithAnimation() {
		if(!isShowing()) {
			try {
				loadingImage.startAnimation(rotateAnimation);
				show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
