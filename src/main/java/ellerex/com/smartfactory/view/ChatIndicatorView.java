/*
 * A small status indicator built from chat_indicator_view, holding a progress bar, an image and a
 * text label that setStatus shows or hides together according to the given Status.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ellerex.com.smartfactory.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChatIndicatorView extends LinearLayout {

	@ViewInject(id = R.id.chat_indicator_pb)
	ProgressBar progressBar;

	@ViewInject(id = R.id.chat_indicator_img)
	ImageView imageView;

	@ViewInject(id = R.id.chat_indicator_tv)
	TextView statusText;

	private Status status = Status.PROGRESSING;

	/**
	 * Each value maps to one branch of setStatus, which fixes which of the three child views are
	 * visible.
	 */
	public enum Status {
		PROGRESSING, SUCCESS, FAIL
	}

	public ChatIndicatorView(Context context) {
		super(context);
		initView(context);
	}

	public ChatIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		View rootView = inflate(context, R.layout.chat_indicator_view, this);
		// Both constructors run this, so the injected fields are set before any setStatus call.
		FinalActivity.initInjectedView(this, rootView);
	}

	/**
	 * SUCCESS hides all three views. FAIL shows only the image. PROGRESSING shows the bar and the
	 * text, which is progressText (e.g. "40%") or empty.
	 */
	public void setStatus(Status status, String progressText) {
		switch (status) {
		case SUCCESS:
			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			break;
		case FAIL:
			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.GONE);
			break;
		case PROGRESSING:
			progressBar.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);
			// Only this branch writes the label; the other states hide it but leave its previous
			// text in place.
			statusText.setText(progressText);
			break;
		default:
			break;
		}
	}
}
