/*
 * Overlay that holds a list of face rectangles and redraws them on each invalidate. The setters
 * replace the list or the scale from any thread, and only onDraw reads them.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 画脸：在相机预览上方给检测到的每张人脸画红框。
 * The camera view hands over the faces in the pixels of the picture it searched; scaleRate
 * (picture width / this view's width) maps them onto this view. It may be called from any thread.
 */
public class FaceView extends View {
    private Paint paint;
    private volatile List<RectF> faces = new ArrayList<>();
    private volatile float scaleRate = 1f;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
    }

    public void setFaces(List<RectF> faces) {
        // Copies the list so the caller's later edits cannot change what is drawn, then swaps the
        // volatile reference.
        this.faces = new ArrayList<>(faces);
        postInvalidate();
    }

    public void setScaleRate(float scaleRate) {
        this.scaleRate = scaleRate;
        postInvalidate();
    }

    /**
     * 开始新一轮检测，上一轮画的人脸不再显示
     */
    public void start() {
        clearFaces();
    }

    public void clearFaces() {
        faces = new ArrayList<>();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read once, so one drawing pass uses a single rate even if setScaleRate runs meanwhile.
        float rate = scaleRate;
        for (RectF face : faces) {
            // Picture coordinates are divided by the rate: with rate 2, a box whose left edge is
            // at 100 is drawn at 50.
            canvas.drawRect(face.left / rate, face.top / rate, face.right / rate, face.bottom / rate, paint);
        }
    }
}
