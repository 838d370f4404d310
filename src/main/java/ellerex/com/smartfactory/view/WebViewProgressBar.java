/*
 * Draws a horizontal progress bar as a filled rectangle whose width follows progress out of a
 * maximum of 100. A solid background color can optionally be drawn behind it.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ellerex.com.smartfactory.R;

public class WebViewProgressBar extends View {
	
	private int width, height;
	private int max = 100;
	private int progress, drawnWidth;
	private Paint paint;
	private Integer backgroundColor; // null until set; -1 could not mark "none", it is Color.WHITE
	
	public WebViewProgressBar(Context context) {
		super(context);
		initPaint();
	}
	
	public WebViewProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.ching));
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}
	
	/**
	 * The width comes from the last layout: at 400px, progress 25 fills 100px, and before any
	 * layout the bar stays empty. A progress of 100 or more hides the view instead of drawing it.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		
		if(this.progress >= max) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			drawnWidth = width * this.progress / max;
			invalidate();
		}
	}
	
	/**
	 * Stores the color for onDraw instead of calling the View implementation, so the view's own
	 * background is left untouched.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(backgroundColor != null) {
			
			// The shared paint is switched to the background color and then restored, so the bar
			// drawn next keeps its own color.
			int originColor = paint.getColor();
			
			paint.setColor(backgroundColor);
			canvas.drawRect(0, 0, width, height, paint);
			paint.setColor(originColor);
		}
		
		canvas.drawRect(0, 0, drawnWidth, height, paint);
	}
}
