/*
 * A button that disables itself and counts down once per second, showing the seconds left, then
 * re-enables and resets its label when the count ends or stopCountDown is called.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CountDownButton extends Button {

	private boolean counting = false;
	private int remainingSeconds;

	public CountDownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownButton(Context context) {
		super(context);
	}

	private Runnable countDownTask = new Runnable() {

		@Override
		public void run() {
			remainingSeconds--;
			// Example: startCountDown(3) shows "2s" after one second and "1s" after two, then
			// re-enables after three.
			if (remainingSeconds <= 0) {
				removeCallbacks(this);
				setEnabled(true);
				counting = false;
				setText("发送验证码");
			} else {
				setText(remainingSeconds + "s");
				postDelayed(this, 1000);
			}
		}
	};

	public void startCountDown(int seconds) {
		// Calls made while a count is running are ignored, and a count of zero or less never
		// starts.
		if (!counting) {
			if (seconds <= 0) {
				return;
			}
			remainingSeconds = seconds;
			counting = true;
			setEnabled(false);
			postDelayed(countDownTask, 1000);
		}
	}

	public void stopCountDown() {
		if (counting) {
			removeCallbacks(countDownTask);
			setEnabled(true);
			counting = false;
			setText("发送验证码");
		}
	}
}
