/*
 * Gives an ImageView a pressed look and its own click callback. A touch down dims it to 0.6 alpha,
 * and a release or cancel restores full opacity. Only a release fires the OnImageClickListener,
 * passing the view itself. This listener is held separately from View's own click listener.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MyImageView extends ImageView{
    private OnImageClickListener clickListener;
    public MyImageView(Context context) {
        super(context);
        initView();
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:   //按下模拟按钮点击时点击状态
                Log.e("devlog", "MyImageView onTouchEvent--->ACTION_DOWN");
                MyImageView.this.setAlpha(0.6f);  //设置透明度为0.6
                // Returning true here claims the gesture, so the later move, up and cancel events
                // reach this view; the superclass never sees the down event.
                return true;
            case MotionEvent.ACTION_UP:
                Log.e("devlog", "MyImageView onTouchEvent--->ACTION_UP");
                MyImageView.this.setAlpha(1f);      //设置透明度为1
                //点击事件
                if (clickListener != null) {
                    // The listener fires on any up event, including one outside the view's bounds,
                    // since no position is checked.
                    clickListener.onClick(MyImageView.this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.e("devlog", "MyImageView onTouchEvent--->ACTION_CANCEL");
                MyImageView.this.setAlpha(1f);      //设置透明度为1
                break;
            default:
                break;
        }
        // Up, cancel and all other actions still fall through to ImageView's own handling.
        return super.onTouchEvent(event);
    }

    //注册点击事件监听器
    public void setMyOnClickListener(OnImageClickListener listener) {
        // A null argument is ignored, so any earlier listener stays registered.
        if (listener != null) {
            clickListener = listener;
        }
    }

    /**
     * 图片点击事件回调函数
     */
    public interface OnImageClickListener {
        void onClick(View view);
    }
}
