/*
 * Vertical A–Z index strip: one centred TextView per label in INDEX_LABELS, stretched to share the
 * bar's height. onMeasure fixes itemHeight and the text size. onTouchEvent turns a finger's Y
 * position into a label index, highlights that label and reports it to FingerMoveListener. Lifting
 * the finger, or sliding to or past the left edge, reports onFingerUp.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.DimenUtils;

public class SideBar extends LinearLayout{

    /**
     * 手指滑动监听接口
     * */
    public interface FingerMoveListener{
        void onLetterSelected(String letter);
        void onFingerUp();
    }

    /**
     * The order here is the top-to-bottom order on screen. The touch index is a direct index into
     * this array, so its 27 entries set the row count.
     */
    private static final String[] INDEX_LABELS =
            {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

    private Context context;
    private List<TextView> labelViews;
    private int itemHeight;
    private int width,height;
    private FingerMoveListener fingerMoveListener;

    public SideBar(Context context) {
        super(context);
        init(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideBar(Context context, AttributeSet attrs, int defStylleAttr) {
        super(context, attrs, defStylleAttr);
        init(context);
    }

    private void init(Context context){

        this.context = context;
        setOrientation(VERTICAL);
        labelViews = new ArrayList<TextView>();

        for(int i=0;i<INDEX_LABELS.length;i++){

            TextView tv = new TextView(context);
            tv.setText(INDEX_LABELS[i]);
            tv.setBackgroundResource(R.mipmap.index_bg_normal);
            tv.setGravity(Gravity.CENTER);

            labelViews.add(tv);
            addView(tv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: measuring 40 by 810 px gives itemHeight 30 and a text size of min(40, 30) ×
        // 0.75 = 22.5 px. That value is converted to sp because TextView.setTextSize(float) takes
        // sp.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Integer division, so up to 26 leftover pixels go unused below the last row.
        itemHeight = height/INDEX_LABELS.length;

        float textSize = (width > itemHeight? itemHeight : width)*0.75f;

        for(TextView tv : labelViews){
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            params.height = itemHeight;
            tv.setLayoutParams(params);
            tv.setTextSize(DimenUtils.px2sp(context, textSize));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        boolean handled;
        switch(action){
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:

                float posX = event.getX();
                float posY = event.getY();

                // Example: with itemHeight 30, a touch at y = 95 gives index 3, the label C.
                // Touches above or below the bar fall outside 0..26 and select nothing.
                int index = (int)(posY/itemHeight);

                // A finger at or past the bar's left edge is treated as released. When no listener
                // is set this check fails, and the position is handled as a normal selection
                // instead.
                if(posX <= 0 && fingerMoveListener!=null){
                    fingerMoveListener.onFingerUp();
                }else if(index >=0 && index <INDEX_LABELS.length){

                    highlightItem(index);
                    String character = INDEX_LABELS[index];

                    if(fingerMoveListener!=null){
                        fingerMoveListener.onLetterSelected(character);
                    }
                }
                // Down and move are consumed so the bar keeps receiving the rest of the gesture.
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                if(fingerMoveListener!=null){
                    fingerMoveListener.onFingerUp();
                }
                handled = true;
                break;
            default:
                handled = super.onTouchEvent(event);
                break;
        }

        return handled;
    }

    /**
     * Resets every other label, so at most one label looks selected; an index out of range clears
     * all highlights.
     */
    public void highlightItem(int index){
        for(int i=0;i<labelViews.size();i++){
            TextView tv = labelViews.get(i);
            if(i==index){
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundResource(R.mipmap.index_bg_selected);
            }else{
                tv.setTextColor(Color.BLACK);
                tv.setBackgroundResource(R.mipmap.index_bg_normal);
            }
        }
    }

    /**
     * Null is ignored, so a listener once set cannot be removed this way.
     */
    public void setOnFingerMoveListener(FingerMoveListener fingerMoveListener) {
        if(fingerMoveListener!=null){
            this.fingerMoveListener = fingerMoveListener;
        }
    }
}
