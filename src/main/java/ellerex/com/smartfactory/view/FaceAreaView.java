/*
 * Draws a face-alignment overlay: four green corner brackets that mark a centered detection box,
 * plus a hint line of text below it. onMeasure derives the box from the measured size, using 80%
 * of the width and 50% of the height. onDraw reads only those stored fields, so drawing relies on
 * a measure pass having run first. The two weight constants that size the box are public.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import ellerex.com.smartfactory.utils.DimenUtils;

public class FaceAreaView extends View {
    public static final float FACE_DETECT_AREA_WIDTH_WEIGHT = 0.8f; //人脸识别区域宽度(占控件宽度)
    public static final float FACE_DETECT_AREA_HEIGHT_WEIGHT = 0.5f; //人脸识别区域高度(占控件高度)

    private int viewWidth;
    private int viewHeight;
    private int detectWidth; //人脸识别区域宽度
    private int detectHeight; //人脸识别区域高度
    private int detectLeft;
    private int detectTop;
    private int detectRight;
    private int detectBottom;

    /**
     * Length in pixels of each arm of a corner bracket.
     */
    private int cornerLength = 100;

    private Paint strokePaint;
    private Path path;

    private Paint textPaint;
    private String hintText = "请将人脸放入上方检测区域";
    private float textWidth;

    public FaceAreaView(Context context) {
        super(context);
        initPaints();
    }

    public FaceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(10f);
        strokePaint.setColor(Color.GREEN);
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setStrokeWidth(7f);
        textPaint.setTextSize(DimenUtils.sp2px(getContext(), 20f));
        textPaint.setColor(Color.GREEN);

        // The hint text is measured once here, so onDraw can center it without measuring on every
        // frame.
        textWidth = textPaint.measureText(hintText);
        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Example: a 1000x2000 view gives an 800x1000 box with left 100, right 900, top 500 and
        // bottom 1500; the int casts drop any fraction.
        detectWidth = (int) (viewWidth * FACE_DETECT_AREA_WIDTH_WEIGHT);
        detectHeight = (int) (viewHeight * FACE_DETECT_AREA_HEIGHT_WEIGHT);
        Log.d("devlog", "face area view width = " + detectWidth + ", height = " + detectHeight);

        // Halving the leftover space centers the box; when the leftover is odd, integer division
        // leaves the extra pixel on the right or bottom side.
        detectLeft = (viewWidth - detectWidth) / 2;
        detectRight = detectLeft + detectWidth;
        detectTop = (viewHeight - detectHeight) / 2;
        detectBottom = detectTop + detectHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //左上角
        path.moveTo(detectLeft, detectTop + cornerLength);
        // Each corner starts at arm's length from the corner, runs to the corner point, then runs
        // arm's length along the other edge, so the stroke forms an L.
        path.lineTo(detectLeft, detectTop);
        path.lineTo(detectLeft + cornerLength, detectTop);
        canvas.drawPath(path, strokePaint);

        //右上角
        path.moveTo(detectRight - cornerLength, detectTop);
        path.lineTo(detectRight, detectTop);
        path.lineTo(detectRight, detectTop + cornerLength);
        canvas.drawPath(path, strokePaint);

        //左下角
        path.moveTo(detectLeft, detectBottom - cornerLength);
        path.lineTo(detectLeft, detectBottom);
        path.lineTo(detectLeft + cornerLength, detectBottom);
        canvas.drawPath(path, strokePaint);

        //右下角
        path.moveTo(detectRight, detectBottom - cornerLength);
        path.lineTo(detectRight, detectBottom);
        path.lineTo(detectRight - cornerLength, detectBottom);
        canvas.drawPath(path, strokePaint);

        // The x value centers the premeasured text across the full view width. The y value is a
        // baseline 150 pixels below the box bottom and is not clamped to the view height.
        canvas.drawText(hintText, (viewWidth - textWidth) / 2, detectBottom + 150, textPaint);
    }

}
