/*
 * Title bar inflated from its own layout, with a left and a right image button, a centre title and
 * a content area. Each layout pass publishes the bar's height to Global and adjusts for the status
 * bar on KitKat and later. The left button goes through btnClick, which finishes the hosting
 * Activity unless a custom left listener was given.
 */
package ellerex.com.smartfactory.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.utils.DimenUtils;
import ellerex.com.smartfactory.utils.PhoneUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TitleView extends RelativeLayout {

    /**
     * 标题控件，包括左右两端的图片按钮，中间的标题，以及中下部分区域
     * */

    @ViewInject(id=R.id.title)
    TextView titleText;
    /**
     * Both buttons name btnClick in the annotation. However, setOnRightBtnClickListener replaces
     * the right button's handler, and btnClick itself acts only on the left id.
     */
    @ViewInject(id=R.id.left_btn,click = "btnClick")
    ImageButton leftBtn;
    @ViewInject(id=R.id.right_btn,click = "btnClick")
    ImageButton rightBtn;

    @ViewInject(id=R.id.title_content_view)
    LinearLayout contentView;

    private View rootView;
    private Context context;
    private OnClickListener leftClickListener;

    public TitleView(Context context) {
        super(context);
        init(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleView(Context context, AttributeSet attrs,int defstyleAttr){
        super(context,attrs,defstyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        rootView = inflate(context, R.layout.title_view, this);
        FinalActivity.initInjectedView(this, rootView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Rewritten on every layout pass, so Global holds the height of the most recently laid-out
        // title bar.
        Global.titleViewHeight = getMeasuredHeight();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // The content area is pushed down by three quarters of the status bar height; a 72 px
            // status bar gives 54 px.
            int topPadding = PhoneUtils.getStatusBarHeight(context) * 3 / 4;
            contentView.setPadding(0, topPadding, 0, 0);

        }else{
            // Before KitKat the bar's own height is fixed at 50dp instead. Any exception from this
            // is printed and layout continues.
            try {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = DimenUtils.dip2px(context,50);
                setLayoutParams(params);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setTitle(String title){
        titleText.setText(title);
    }

    public void setTitle(int resId){
        titleText.setText(resId);
    }

    public void setLeftBtnVisible(boolean visible){
        if(visible){
            leftBtn.setVisibility(VISIBLE);
        }else{
            leftBtn.setVisibility(GONE);
        }
    }

    public void setRightBtnVisible(boolean visible){
        if(visible){
            rightBtn.setVisibility(VISIBLE);
        }else{
            rightBtn.setVisibility(GONE);
        }
    }

    public void setRightBtnResource(int resId){
        rightBtn.setImageResource(resId);
    }

    /**
     * Null is ignored here and in the left setter, so a listener once set cannot be removed
     * through them.
     */
    public void setOnRightBtnClickListener(OnClickListener onClickListener){
        if(onClickListener!=null){
            rightBtn.setOnClickListener(onClickListener);
        }
    }

    public void setOnLeftBtnClickListener(OnClickListener onClickListener){
        if(onClickListener!=null){
            leftClickListener = onClickListener;
        }
    }

    public void btnClick(View view){
        switch (view.getId()){
            case R.id.left_btn:
                // With no custom listener, the context is cast to Activity and finished, so this
                // default needs the view to have been created with an Activity context.
                if(leftClickListener==null){
                    ((Activity)context).finish();
                }else{
                    leftClickListener.onClick(view);
                }
                break;
        }
    }
}
