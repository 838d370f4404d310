/*
 * Bottom popup that shows a grid of captured picture files with per-item delete, plus Submit and
 * Reset buttons. setFaceList installs the grid adapter and hooks its delete callback, and
 * showPopWin resets the submit state and shows the window. Button clicks reach btnClick through
 * the injection annotations and are forwarded to SamplesPopWinListener. canSubmit is the shared
 * flag: showPopWin sets it true, a delete that leaves fewer than five pictures sets it false, and
 * onSubmit receives its value.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import java.io.File;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.DeletableImageAdapter;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ShowSamplesPopWin {

    public interface SamplesPopWinListener{
        void onReset();
        void onSubmit(boolean canSubmit);
    }

    @ViewInject(id=R.id.grid_view)
    GridView gridView;
    @ViewInject(id=R.id.submit_btn,click = "btnClick")
    Button submitBtn;
    @ViewInject(id=R.id.reset_btn,click = "btnClick")
    Button resetBtn;

    private PopupWindow popupWindow;
    private Context context;
    private View contentView;
    private DeletableImageAdapter adapter;
    private boolean canSubmit = true;
    /**
     * Example: after a delete the list reports 4 files, so the submit button is relabelled and
     * canSubmit turns false. Only the next showPopWin restores both.
     */
    private DeletableImageAdapter.PictureDeleteListener adapterListener = new DeletableImageAdapter.PictureDeleteListener() {
        @Override
        public void onPicturesDeleted(List<File> list) {
            if(list!=null && list.size()<5){
                submitBtn.setText("继续采样");
                canSubmit = false;
            }
        }
    };

    public SamplesPopWinListener onBtnsClickListener;

    public ShowSamplesPopWin(Context context){
        this.context = context;
        // Full width and content height. It is focusable so it takes key input, and outside
        // touches do not close it.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView = LayoutInflater.from(context).inflate(R.layout.show_samples_pop_win_layout, null);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        FinalActivity.initInjectedView(ShowSamplesPopWin.this, contentView);
    }

    /**
     * A null list is ignored, and any previous adapter stays in place.
     */
    public void setFaceList(List<File> data){
        if(data!=null){

            adapter = new DeletableImageAdapter(context,data,R.layout.record_face_grid_item);
            adapter.setPictureDeleteListener(adapterListener);
            gridView.setAdapter(adapter);
            adapter.setDeleteVisible(true);
        }
    }

    /**
     * The label and flag are reset even when the window is already showing. An animation style
     * stays set on the PopupWindow, so a later call with false keeps the earlier style.
     */
    public void showPopWin(View parentView,boolean useAnimation){
        submitBtn.setText("提交");
        canSubmit = true;
        if(popupWindow!=null && !popupWindow.isShowing()){

            if(useAnimation){
                popupWindow.setAnimationStyle(R.style.BottomPopWinAnimation);
            }

            popupWindow.showAtLocation(parentView, Gravity.BOTTOM,0,0);
        }
    }

    /**
     * Returns 0 until setFaceList has installed an adapter.
     */
    public int getCount(){
        return (adapter!=null? adapter.getCount() : 0);
    }

    public void btnClick(View view){

        switch (view.getId()){

            case R.id.reset_btn:
                // Reset closes the window before notifying; Submit leaves it open and lets the
                // listener decide.
                popupWindow.dismiss();
                if(onBtnsClickListener!=null){
                    onBtnsClickListener.onReset();
                }
                break;
            case R.id.submit_btn:
                if(onBtnsClickListener!=null){
                    onBtnsClickListener.onSubmit(canSubmit);
                }
                break;
        }
    }

    public void dismiss(){
        if(popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Empties the adapter's data list in place and refreshes the grid before closing the window.
     */
    public void reset(){

        if(adapter!=null){
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        }
        dismiss();
    }

    public void setOnBtnsClickListener(SamplesPopWinListener onBtnsClickListener) {
        this.onBtnsClickListener = onBtnsClickListener;
    }
}
