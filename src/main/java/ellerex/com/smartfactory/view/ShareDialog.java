/*
 * Dialog in which the user picks one of five share targets and confirms or cancels. Checking a
 * radio button shows only the matching check image and stores the matching SharePlatformType. The
 * OK and Cancel buttons are routed by the injection annotations to btnClick, which forwards to the
 * registered listener and closes the dialog. Callers read getPlatformType, for example from
 * onOkClick, to learn the choice.
 */
package ellerex.com.smartfactory.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import ellerex.com.smartfactory.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ShareDialog extends Dialog {

    /**
     * The type of value held by platformType; each constant pairs with one radio button id in
     * initListeners.
     */
    public enum SharePlatformType{
        WEIBO,
        QQ_FRIEND,
        QQ_ZONE,
        WECHAT_FRIEND,
        WECHAT_CIRCLE
    }

    public interface ShareDialogListener{
        void onOkClick();
        void onCancelClick();
    }

    @ViewInject(id=R.id.radio_group)
    RadioGroup radioGroup;
    @ViewInject(id=R.id.radio1_image)
    ImageView radio1Image;
    @ViewInject(id=R.id.radio2_image)
    ImageView radio2Image;
    @ViewInject(id=R.id.radio3_image)
    ImageView radio3Image;
    @ViewInject(id=R.id.radio4_image)
    ImageView radio4Image;
    @ViewInject(id=R.id.radio5_image)
    ImageView radio5Image;

    /**
     * The click attribute names btnClick, so that public method must keep this name and signature
     * for both buttons to respond.
     */
    @ViewInject(id=R.id.ok_btn,click = "btnClick")
    Button okBtn;
    @ViewInject(id=R.id.cancel_btn,click = "btnClick")
    Button cancelBtn;

    /**
     * Stays WEIBO until the radio group reports a change, so confirming with no selection reports
     * WEIBO.
     */
    private SharePlatformType platformType = SharePlatformType.WEIBO;

    private ShareDialogListener listener;

    public ShareDialog(Context context, int theme) {
        super(context,theme);
        initView();
    }

	private void initView(){

        // Injection runs on the inflated view before it becomes the content view, so the fields
        // exist when initListeners attaches to radioGroup.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.share_dialog_layout,null);
        FinalActivity.initInjectedView(this, rootView);
        setContentView(rootView);
        // Back presses and outside touches do not close the dialog; only btnClick calls dismiss.
        setCancelable(false);

        initListeners();
    }

    private void initListeners(){
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // All five check images are hidden first, so only the one shown in the matching
                // case stays visible. An id outside the five cases leaves them all hidden and
                // platformType unchanged.
                hideAllChecks();
                switch (checkedId){
                    case R.id.radio_share_sina_weibo:
                        radio1Image.setVisibility(View.VISIBLE);
                        platformType = SharePlatformType.WEIBO;
                        break;
                    case R.id.radio_share_qq_friend:
                        radio2Image.setVisibility(View.VISIBLE);
                        platformType = SharePlatformType.QQ_FRIEND;
                        break;
                    case R.id.radio_share_qq_zone:
                        radio3Image.setVisibility(View.VISIBLE);
                        platformType = SharePlatformType.QQ_ZONE;
                        break;
                    case R.id.radio_share_wechat_friend:
                        radio4Image.setVisibility(View.VISIBLE);
                        platformType = SharePlatformType.WECHAT_FRIEND;
                        break;
                    case R.id.radio_share_wechat_circle:
                        radio5Image.setVisibility(View.VISIBLE);
                        platformType = SharePlatformType.WECHAT_CIRCLE;
                        break;
                }
            }
        });
    }

    private void hideAllChecks(){
        radio1Image.setVisibility(View.GONE);
        radio2Image.setVisibility(View.GONE);
        radio3Image.setVisibility(View.GONE);
        radio4Image.setVisibility(View.GONE);
        radio5Image.setVisibility(View.GONE);
    }

    public void btnClick(View view){

        // The listener callback and dismiss both sit inside this check, so with no listener set,
        // neither button closes the dialog.
        if(listener!=null){

            switch (view.getId()){

                case R.id.ok_btn:
                    listener.onOkClick();
                    break;
                case R.id.cancel_btn:
                    listener.onCancelClick();
                    break;
            }
            dismiss();
        }
    }

    public SharePlatformType getPlatformType(){
        return platformType;
    }

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }
}
