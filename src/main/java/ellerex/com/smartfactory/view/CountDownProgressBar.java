/*
 * A green bar that shrinks from full width to nothing over a given number of seconds and then
 * hides itself. start posts a ticker that redraws every 50ms, subtracts that interval from the
 * time left and recomputes the width from the measured width.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CountDownProgressBar extends View {

	private Paint paint;
	private int measuredWidth;
	private int measuredHeight;

	private int refreshInterval = 50; // ms
	private int totalMillis;
	private int remainingMillis;
	
	private int currentWidth; 

	private boolean running = false;

	private Runnable ticker = new Runnable() {

		@Override
		public void run() {
			running = true;
			invalidate();
			remainingMillis -= refreshInterval;
			// With seconds of zero or less, the first tick already takes the time left to zero or
			// below and hides the bar.
			if (remainingMillis <= 0) {
				running = false;
				removeCallbacks(this);
				setVisibility(View.GONE);
				return;
			}
			// bar width shrinks in proportion to the time left
			currentWidth = (int) (measuredWidth * (remainingMillis * 1.0f / totalMillis));
			postDelayed(this, refreshInterval);
		}
	};

	public CountDownProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public CountDownProgressBar(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.GREEN);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
	}

	public void start(int seconds) {
		// Cancels any pending tick first, so restarting never leaves two tickers posting at once.
		stop();
		totalMillis = seconds * 1000;
		remainingMillis = totalMillis;
		setVisibility(View.VISIBLE);
		post(ticker);
	}

	public void stop() {
		removeCallbacks(ticker);
		running = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, currentWidth, measuredHeight, paint);
	}
}
