/*
 * Animates a circular gauge that fills with wavy water over a fixed countdown and shows a caption.
 * start runs a CountDownTimer, and each tick raises the level through setProgress, which
 * invalidates the view. When the timer finishes it sets a full level and notifies
 * OnWaterToTopListener. onMeasure derives the circle from the view size. onDraw layers the
 * background circles, the translucent ring, the water with its moving wave, and the text. stop
 * cancels the timer and any pending refresh.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import ellerex.com.smartfactory.utils.DimenUtils;

public class WaterWaveView extends View {
	
	private Context context;
	private Paint backgroundPaint, ringPaint, outlinePaint, waterPaint, textPaint;
	private int width, height;
	private float centerX, centerY, radius;
	private float strokeWidth, outlineWidth = 1;
	private float waveAmplitude;
	private String text = "检测中...";
	/**
	 * Fraction of the circle's diameter that is covered by water. setProgress keeps it between 0.1
	 * and 1.
	 */
	private float progress = 0.7f;
	/**
	 * Increased once per wave drawing and wrapped back to 0 in drawWave. The change moves the wave
	 * sideways from frame to frame.
	 */
	private long wavePhase = 1;
	private int durationSeconds = 5;
	private OnWaterToTopListener waterToTopListener;
	private boolean running = true;
	
	public interface OnWaterToTopListener {
		public void onReachTop();
	}
	
	public WaterWaveView(Context context) {
		super(context);
		
		init(context);
	}

	public WaterWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public void setOnWaterToTopListener(OnWaterToTopListener listener) {
		if(listener != null)
			waterToTopListener = listener;
	}
	
	private void init(Context context) {
		
		this.context = context;
		waveAmplitude = DimenUtils.dip2px(context, 6);
		
		// 外边线Paint
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(outlineWidth);
		outlinePaint.setColor(Color.parseColor("#E0E0E0"));
		
		// 背景圆Paint
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.parseColor("#EDEDED"));
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setAntiAlias(true);
		
		// 外层发光圆环Paint
		ringPaint = new Paint();
		ringPaint.setColor(Color.parseColor("#E8E8E8"));
		ringPaint.setAntiAlias(true);
		ringPaint.setAlpha(50);
		ringPaint.setStyle(Paint.Style.STROKE);
		
		// 水Paint
		waterPaint = new Paint();
		waterPaint.setStyle(Paint.Style.FILL);
		waterPaint.setColor(Color.parseColor("#7AC5AD"));
		waterPaint.setAntiAlias(true);
		
		// 文字绘制Paint
		textPaint = new Paint();
		textPaint.setColor(Color.parseColor("#7AC5AD"));
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		width = this.getMeasuredWidth();
		height = this.getMeasuredHeight();
		
		// The halves use integer division before widening, and the radius is a third of the
		// smaller side. A 300 by 600 view gives centre 150,300, radius 100 and a ring width of 20.
		centerX = width / 2;
		centerY = height / 2;
		radius = width > height ? height / 3 : width / 3;
		strokeWidth = radius / 5;
		
		ringPaint.setStrokeWidth(strokeWidth);		
	}
	
	public void start() {
		running = true;
		// Redraws come from setProgress on each timer tick. refreshTask only posts one extra
		// invalidate after 100ms and does not schedule itself again.
		timer.start();
	
		running = true;
		postDelayed(refreshTask, 100);
	}
	
	public void stop() {
		running = false;
		timer.cancel();
		removeCallbacks(refreshTask);
	}
	
	private void drawCircles(Canvas canvas) {
		
		canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
		canvas.drawCircle(centerX, centerY, radius, outlinePaint);
		canvas.drawCircle(centerX, centerY, radius + strokeWidth, outlinePaint);		
	}
	
	private void drawRing(Canvas canvas) {
		
		// A stroke centred on radius plus half of strokeWidth, with width strokeWidth, covers
		// exactly the band between the two outlines drawn in drawCircles.
		canvas.drawCircle(centerX, centerY, radius + strokeWidth / 2, ringPaint);
	}
	
	private void drawWater(Canvas canvas) {
		
		if(progress >= 0.5) {
			
			// Both values scale a chord of a circle of diameter 1 by the radius. At progress 0.75
			// and radius 100, the surface sits 50px above the centre and reaches 86.6px to each
			// side, which is the square root of 100*100 minus 50*50.
			double surfaceHalfWidth = radius * Math.sqrt(Math. pow(0.5, 2) - Math.pow(progress - 0.5, 2)) / 0.5;
			double surfaceOffset = radius * (progress - 0.5) / 0.5;
			
			int horizontalLineLeft = (int) (centerX - surfaceHalfWidth);
			int horizontalLineRight = (int) (centerX + surfaceHalfWidth);
			// The line passed to drawWave is one amplitude above the surface, so the wave band
			// runs from two amplitudes above the surface down to the surface itself.
			int horizontalLineTop = (int) (centerY - surfaceOffset - waveAmplitude);
			
			drawWave(canvas, horizontalLineLeft, horizontalLineRight, horizontalLineTop);
			
			// 水面以下
			int left = (int) (centerX - radius);
			int right = (int) (centerX + radius);
			
			// Columns outside the surface chord are filled from the upper circle edge, and those
			// inside it from the surface line. All columns are filled down to the lower circle
			// edge.
			for(int i=left; i<=right; i++) {
				
				int top = i < centerX - surfaceHalfWidth || i > centerX + surfaceHalfWidth ? 
						(int)(centerY - Math.sqrt(Math.pow(radius, 2) - Math.pow(centerX - i, 2))) : (int)(centerY - surfaceOffset);
					
				int bottom = (int)(centerY + Math.sqrt(Math.pow(radius, 2) - Math.pow(centerX - i, 2)));
						
				canvas.drawLine(i, top, i, bottom, waterPaint);
			}
		} 
		else {
			double surfaceHalfWidth = radius * Math.sqrt(Math.pow(0.5, 2) - Math.pow(0.5 - progress, 2)) / 0.5;
			double surfaceOffset = radius * (0.5 - progress) / 0.5;		
			
			int horizontalLineLeft = (int) (centerX - surfaceHalfWidth);
			int horizontalLineRight = (int) (centerX + surfaceHalfWidth);
			int horizontalLineTop = (int)(centerY + surfaceOffset - waveAmplitude);
			
			drawWave(canvas, horizontalLineLeft, horizontalLineRight, horizontalLineTop);
			
			// Below half full, only the columns inside the surface chord hold water. Each is
			// filled from the surface down to the lower circle edge.
			for(int i=horizontalLineLeft; i<=horizontalLineRight; i++) {
				int top = (int)(centerY + surfaceOffset);
				int bottom = (int)(centerY + Math.sqrt(Math.pow(radius, 2) - Math.pow(centerX - i, 2)));
				canvas.drawLine(i, top, i, bottom, waterPaint);
			} 
		}
	} 
	
	private void drawWave(Canvas canvas, int leftX, int rightX, int lineY) {
		
        wavePhase++;
        float waterWidth = rightX - leftX;
        if (wavePhase >= 8388607)
            wavePhase = 0;
      
        if (progress >= 0.5) {
            double waveY;
            double edgeY;
            
            for (float x = leftX; x <= rightX; x++) {
            	
                // The sine argument equals 2π times 0.03 times wavePhase, plus 2π times x divided
                // by waterWidth. So one wave period spans the surface width, and each redraw moves
                // the wave by 3% of a period. Columns are clipped at the upper circle edge.
                waveY = -waveAmplitude * Math.sin((Math.PI * 2 * (wavePhase * waterWidth * 0.03f + x)) / waterWidth) + lineY;
                edgeY = centerY - Math.sqrt(Math.pow(radius, 2) - Math.pow(centerX - x, 2));
                if (waveY < edgeY) {
                    waveY = edgeY;
                }
                canvas.drawLine(x, (float) waveY, x, lineY + waveAmplitude, waterPaint);
            }

        } else {
            double waveY;
            double edgeY;
            // Below half full, the wave is drawn across the whole circle width. Each column's
            // bottom is clipped at the lower circle edge, and columns whose crest already lies
            // below that edge are skipped.
            for (float x = centerX - radius + 1; x <= centerX + radius - 1; x++) {
            	
                waveY = -waveAmplitude * Math.sin((Math.PI * 2 * (wavePhase * waterWidth * 0.03f + x)) / waterWidth) + lineY;
                edgeY = Math.sqrt(Math.pow(radius, 2) - Math.pow(centerX - x, 2)) + centerY;

                double waveBottom = lineY + waveAmplitude;
                if (waveBottom > edgeY) {
                    waveBottom = edgeY;
                }
                if (waveY < edgeY) {
                    canvas.drawLine(x, (float) waveY, x, (float) waveBottom, waterPaint);
                }

            }
        }
	}
	
	private void drawText(Canvas canvas) {
	
		// The text size is the radius divided by one less than the character count. The default
		// six-character caption gets radius/5, with its baseline half a radius above the centre.
		textPaint.setTextSize(radius / (text.length() - 1));
		float textWidth = textPaint.measureText(text);
		canvas.drawText(text, 0, text.length(), centerX - textWidth / 2, centerY - radius / 2, textPaint);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		drawCircles(canvas);
		drawRing(canvas);
		drawWater(canvas);
		drawText(canvas);
	}
	
	public void setProgress(int progress) {
	
		// An integer percent becomes a fraction: 5 is raised to 0.1, 50 stays 0.5, and 95 jumps to
		// 1.
		this.progress = progress * 1f / 100;
		
		if(this.progress < 0.1f)
			this.progress = 0.1f;
		if(this.progress > 0.9f)
			this.progress = 1;
			
		invalidate();
	}

	// 处理倒计时
	private CountDownTimer timer = new CountDownTimer(durationSeconds * 1000, durationSeconds * 10) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Elapsed share as a percentage: with 2500ms left, the level is 50.
			int progress = (int)((1 - millisUntilFinished / (durationSeconds * 1000f)) * 100);
			setProgress(progress);
		}
		
		@Override 
		public void onFinish() {
			running = false;
			removeCallbacks(refreshTask); 
			setProgress(100);
			if(waterToTopListener != null)
				waterToTopListener.onReachTop();
		}
	};
	
	private Runnable refreshTask = new Runnable() {
		
		@Override
		public void run() {
			if(running) {
				postInvalidate();
			}
		}
	};
}
