/*
 * Draws a horizontal level meter as a row of fixed-width cells and lights a share of them in
 * proportion to a volume from 0 to 100. onLayout works out how many cells fit in the measured
 * width, and setVolumn stores the level and asks for a redraw. onDraw paints every cell grey, then
 * paints the active ones over them. The fill starts at the right edge by default, or at the left
 * when setMode picks LEFT_TO_RIGHT.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class VolumnView extends View {

	private int width, height;
	private int cellWidth = 5, cellGap = 3;
	private Paint cellPaint, activePaint;
	private int cellCount = 0, activeCellCount;
	private Mode mode = Mode.RIGHT_TO_LEFT;
	private int volumn = 0;
	public enum Mode { LEFT_TO_RIGHT, RIGHT_TO_LEFT }
	
	
	public VolumnView(Context context) {
		super(context);
		
		initPaints();
	}

	public VolumnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initPaints();
	}
	
	private void initPaints() {
		cellPaint = new Paint();
		cellPaint.setColor(Color.parseColor("#eeeeee"));
		cellPaint.setStyle(Paint.Style.FILL);
		
		activePaint = new Paint();
		activePaint.setColor(Color.parseColor("#7EB5A3"));
		activePaint.setStyle(Paint.Style.FILL);
	}
	
	public void setMode(Mode mode) {
		this.mode = mode;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if(changed) {
			width = this.getMeasuredWidth();
			height = this.getMeasuredHeight();
			Log.e("yubo", "volumn view width = " + width + ", height = " + height);
			// Each cell takes cellWidth plus cellGap, which is 8px, so an 83px-wide view fits 10
			// cells and the leftover pixels stay empty. Until the first layout with a change, the
			// count stays 0 and nothing is drawn.
			cellCount = width / (cellWidth + cellGap);
		}
	}
	
	/**
	 * @param volumn 0-100
	 */
	public void setVolumn(int volumn) {
		this.volumn = volumn;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
				
		// Integer math rounds down: a volume of 45 with 10 cells lights 4.
		activeCellCount = volumn * cellCount / 100;
		
		Log.e("yubo", "volumn view onDraw, activeCellCount = " + activeCellCount);
		
		if(mode == Mode.RIGHT_TO_LEFT) {
			for(int i=0; i<cellCount; i++) {
				// Cell i is counted from the right edge, with its gap on its left side. With width
				// 80, cell 0 spans 75 to 80 and cell 1 spans 67 to 72.
				canvas.drawRect(width - (cellWidth + cellGap) * (i + 1) + cellGap, 0, width - 
						(cellWidth + cellGap) * (i + 1) + cellWidth + cellGap, height, cellPaint);
			}
			
			for(int i=0; i<activeCellCount; i++) {
				canvas.drawRect(width - (cellWidth + cellGap) * (i + 1) + cellGap, 0, width - 
						(cellWidth + cellGap) * (i + 1) + cellWidth + cellGap, height, activePaint);
			}
		} else {
			// Here cell i starts at 8 times i and its gap trails it, so cell 0 spans 0 to 5 and
			// cell 1 spans 8 to 13.
			for(int i=0; i<cellCount; i++)
				canvas.drawRect((cellWidth + cellGap) * i, 0, (cellWidth + cellGap) * i + cellWidth, height, cellPaint);
			
			for(int i=0; i<activeCellCount; i++)
				canvas.drawRect((cellWidth + cellGap) * i, 0, (cellWidth + cellGap) * i + cellWidth, height, activePaint);
		}
	}
}
