/*
 * Vertical wheel for picking a zero-padded number such as an hour or minute. setData builds the
 * string list. The selected item is drawn at the centre with larger, more opaque text, and the
 * items above and below shrink and fade with distance. Dragging shifts offset and rotates the list
 * one item at a time while selectedIndex stays put, so the list behaves as a ring. On release a
 * SmoothScrollTask on the shared timer posts to handler every 10 ms. handler walks offset back to
 * 0 by SPEED pixels per tick, and when it settles the listener gets the centred text.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于选择时间的滚动的组件。
 *
 * */
public class TimePickerView extends View {
    /**
     * Spacing between rows as a multiple of unitSize; with unitSize 50, rows sit 140 px apart.
     */
    public static final float MARGIN_ALPHA = 2.8f;
    /**
     * Pixels that offset moves toward 0 on each 10 ms tick of the settle animation.
     */
    public static final float SPEED = 2;
    public static final String TAG = "PickerView";

    /**
     * Daemon timer created by the first instance and reused by all later ones; each view schedules
     * its own task on it.
     */
    private static Timer timer; // 所有选择器共用一个后台线程
    private SmoothScrollTask scrollTask;
    private List<String> items;

    /** 控件宽度和高度*/
    private int viewHeight;
    private int viewWidth;
    /** 字体的大小以及透明值*/
    private float maxTextSize = 80;
    private float unitSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;
    private int textColor = 0x333333;

    /** 点击时拿到的Y点坐标*/
    private float lastY;
    /** 滑动偏差量*/
    private float offset = 0;
    /** 控件是否测量完成*/
    private boolean measured = false;
    private int selectedIndex;
    /**
     * 画笔.
     */
    private Paint paint;

    /**
     * 接口.
     */
    private OnSelectListener selectListener;

    /**
     * Created on the thread that constructs the view, so the timer thread's messages are handled
     * on that thread. Example: offset 7 becomes 5, then 3, then 1. Since 1 is below SPEED, it
     * snaps to 0, the task is cancelled and the selection is reported once.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (Math.abs(offset) < SPEED) {
                offset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else
                offset = offset - offset / Math.abs(offset) * SPEED;//使offset逐步回到0
            invalidate();
        }
    };

    public TimePickerView(Context context) {
        super(context);
        initView();
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 设置选择点击监听
     * @param listener 接口对象
     */
    public void setOnSelectListener(OnSelectListener listener){
        selectListener = listener;
    }

    /**
     * 通知选择
     */
    private void notifySelected(){
        if(selectListener!=null){
            selectListener.onSelected(this,items.get(selectedIndex));
        }
    }

    /**
     * 获取当前选择的时间
     * @return 当前选择的数字
     */
    public String getSelectedTime(){
        return items.get(selectedIndex);
    }

    /**
     * 设置选择的数据
     * @param startNum 开始数字
     * @param endNum 结束数字
     * @param selectedNum 选择的数字
     */
    public void setData(int startNum, int endNum, int selectedNum){
        // Rejects a negative start, a reversed range or a selection outside the range before
        // building anything.
        if(startNum<0){
            throw new IllegalArgumentException("TimePickerView startNum is invalid");
        }else if(startNum>endNum){
            throw new IllegalArgumentException("TimePickerView startNum should not be greater than endNum");
        }else if(selectedNum<startNum || selectedNum>endNum){
            throw new IllegalArgumentException("TimePickerView selectedNum is invalid");
        }else{

            List<String> list = new ArrayList<String>();

            // Values below 10 get a leading zero, so 0..59 gives "00".."59"; a start of 10 or more
            // needs no padding. The selected value is padded the same way so indexOf can find it,
            // with index 0 as the fallback.
            if(startNum>=10){
                for(int i=startNum;i<=endNum;i++){
                    list.add(String.valueOf(i));
                }
            }else{
                for(int i=startNum;i<=endNum;i++){
                    if(i<10){
                        list.add("0"+i);
                    }else{
                        list.add(String.valueOf(i));
                    }
                }
            }

            String selectedNumStr;
            if(selectedNum<10){
                selectedNumStr = "0"+selectedNum;
            }else{
                selectedNumStr = String.valueOf(selectedNum);
            }
            selectedIndex = list.indexOf(selectedNumStr);
            if(selectedIndex==-1){
                selectedIndex = 0;
            }

            setData(list);
        }
    }

    /**
     * 设置数据源
     * @param datas
     */
    private void setData(List<String> datas){
        // Stores the list as given; the rotation helpers later change it in place.
        items = datas;
        invalidate();
    }

    /**
     * 设置选择项
     * @param selected 选择下标
     */
    public void setSelected(int selected){
        // Rotates the list so the chosen item sits at index items.size()/2, leaving items on both
        // sides of it. Example: 24 items with selected 5 gives distance 7. The last item moves to
        // the front seven times, and selectedIndex follows the chosen item to 12.
        selectedIndex = selected;
        int distance = items.size()/2 - selectedIndex;
        if(distance<0){
            for(int i=0;i<-distance;i++){
                moveFirstToEnd();
                selectedIndex--;
            }
        }else if(distance > 0){
            for(int i=0;i<distance;i++){
                moveLastToStart();
                selectedIndex++;
            }
        }
        invalidate();
    }

    /**
     * 设置选择项
     * @param mSelectItem 选择文本.
     */
    public void setSelected(String mSelectItem) {
        for(int i=0;i<items.size();i++){
            if(items.get(i).equals(mSelectItem)){
                setSelected(i);
                break;
            }
        }
    }

    /**
     * Rotation helper: since selectedIndex stays fixed, moving an item across the ends changes
     * which value is centred while keeping the list a ring.
     */
    private void moveFirstToEnd(){
        String head = items.get(0);
        items.remove(0);
        items.add(head);
    }

    private void moveLastToStart() {
        String tail = items.get(items.size()-1);
        items.remove(items.size()-1);
        items.add(0, tail);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Text sizes follow the height: at 400 px the centred text is 100 px and the smallest is
        // 50 px. The measured flag makes drawing wait for this first measure.
        maxTextSize = viewHeight/4.0f;
        unitSize = maxTextSize/2.0f;

        measured = true;
        invalidate();
    }

    /** 初始化画笔*/
    private void initView(){
        if (timer == null) timer = new Timer(true);
        items = new ArrayList<String>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(measured){
            drawItems(canvas);
        }
    }

    /**
     * 滑动时重绘居中的时间
     * @param canvas 画布
     */
    private void drawItems(Canvas canvas){

        // scale falls from 1 at the centre to 0 at a quarter of the height away. It sets both text
        // size and alpha between their minimum and maximum.
        float scale = computeScale(viewHeight/4.0f,offset);

        float size= (maxTextSize-unitSize)*scale + unitSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha-minAlpha)*scale + minAlpha));
        float x = (float) (viewWidth/2.0);
        float y = (float) (viewHeight/2.0 + offset);

        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Shifts the baseline by the midpoint of the font's top and bottom so the text is
        // vertically centred on y.
        float baseline = (float) (y - (fmi.bottom/2.0 + fmi.top/2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline,paint);

        /** 在selectItem之上*/
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        /** 在selectItem之下*/
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    /**
     * selectItem之上的数字的递变效果，selectItem之下的数字的递变效果
     * @param canvas 画布
     * @param position 数值的偏差距离
     * @param type 正负
     */
    private void drawItem(Canvas canvas, int position, int type){

        // Distance from the centre for the item that many rows away, corrected by the drag offset
        // in its own direction. Example: with unitSize 50, position 1 and offset 0 this gives 140.
        // That is beyond the 100 px cutoff at height 400, so scale is 0.
        float distance = MARGIN_ALPHA* unitSize * position + type* offset;
        float scale = computeScale(viewHeight/4.0f, distance);

        float size= (maxTextSize-unitSize)*scale+unitSize;
        paint.setTextSize(size);
        paint.setAlpha((int)((maxAlpha-minAlpha)*scale+minAlpha));
        float y = (float) (viewHeight/2.0+type*distance);

        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom/2.0 + fmi.top/2.0));
        canvas.drawText(items.get(selectedIndex +type*position),(float) (viewWidth/2.0),baseline,paint);
    }

    /**
     * 控制字体大小的因子
     * @param viewHalf 因子降为0时的距离
     * @param offset 偏差量
     */
    private float computeScale(float viewHalf,float offset){
        // Quadratic fall-off clamped at 0: offset 50 with viewHalf 100 gives 1 − 0.25 = 0.75.
        float scale = (float) (1.0-Math.pow(offset/viewHalf, 2));
        return scale<0?0:scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_UP:
                handleUp(event);
                break;
        }
        // Consumes every event so the view keeps the whole drag.
        return true;
    }

    private void handleDown(MotionEvent event){
        // A new touch stops any settle animation in progress so it does not fight the finger.
        if(scrollTask!=null){
            scrollTask.cancel();
            scrollTask = null;
        }
        lastY = event.getY();
    }

    private void handleMove(MotionEvent event){

        offset += (event.getY()-lastY);

        // Once the drag passes half a row spacing, the list rotates by one and offset jumps by a
        // full spacing, keeping offset near ± half a row. Example: with spacing 140, offset 75
        // rotates and becomes −65.
        if (offset > (unitSize * MARGIN_ALPHA)/2) {
            moveLastToStart();
            offset -= unitSize * MARGIN_ALPHA;
        } else if (offset < -MARGIN_ALPHA * unitSize /2) {
            moveFirstToEnd();
            offset += unitSize * MARGIN_ALPHA;
        }
        lastY = event.getY();
        invalidate();
    }

    private void handleUp(MotionEvent event){
        // A tap with no drag ends here without scheduling a task, so no selection is reported.
        if (Math.abs(offset) < 0.0001) {
            offset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        // Any older task is cancelled first so only one task feeds this view's handler. The first
        // message is sent at once.
        scrollTask = new SmoothScrollTask(handler);
        timer.schedule(scrollTask, 0, 10);
    }

    /**
     * Runs on the timer thread and only posts an empty message; all state changes happen in
     * handleMessage.
     */
    class SmoothScrollTask extends TimerTask{

        Handler target;

        public SmoothScrollTask(Handler handler) {
            target = handler;
        }
        @Override
        public void run() {
            target.sendMessage(target.obtainMessage());
        }

    }

    /**
     * 选择接口.
     */
    public interface OnSelectListener{

        void onSelected(View sender, String text);

    }
}
