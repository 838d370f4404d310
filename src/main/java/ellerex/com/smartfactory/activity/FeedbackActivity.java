/*
 * Sends free-text feedback. The commit button's handler rejects blank text, builds one
 * FeedbackHttpManager carrying the stored access token on first use, and POSTs the content as a
 * form field. A 10001 reply shows a toast and closes the screen. Any other reply or a failure
 * shows an error and leaves the text in place for another try.
 */
package ellerex.com.smartfactory.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.FeedbackHttpManager;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class FeedbackActivity extends BaseActivity {

    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.feedback_content_et)
    EditText contentEditText;

    /**
     * click="commit" binds the button to commit(View) by name through afinal injection, so that
     * method must stay public with this signature.
     */
    @ViewInject(id = R.id.feedback_commit_btn, click = "commit")
    Button commitButton;

    private FeedbackHttpManager feedbackManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        FinalActivity.initInjectedView(this);

        setupTitle();

    }

    private void setupTitle() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("信息反馈");
    }

    public void commit(View view) {
        String content = contentEditText.getText().toString();
        // The second check rejects whitespace-only text, but the content is sent untrimmed.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {

            // The manager is created once and reused. The token header string is built at the
            // first submit, so later submits from this activity reuse that token.
            if (feedbackManager == null) {
                feedbackManager = new FeedbackHttpManager(this, Global.FEED_BACK_URL, BaseHttpManager.DataType.JSON);
                feedbackManager.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
                feedbackManager.setProgressMessage("正在提交数据...");
                feedbackManager.setCallback(new BaseHttpManager.HttpCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                        // Any reply other than 10001, including null, keeps the screen open with
                        // the failure toast.
                        if (data != null && data.intValue() == 10001) {
                            //提交成功
                            UITools.showToast(FeedbackActivity.this, "反馈成功");
                            finish();
                        } else {
                            //处理不成功
                            UITools.showToast(FeedbackActivity.this, "反馈失败");
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorNO) {
                        //提交失败
                        Log.e("jdoe", "feed back error, msg = " + errorMsg);
                        UITools.showToast(FeedbackActivity.this, "反馈失败");
                    }
                });
            }

            //post of text content
            AjaxParams params = new AjaxParams();
            params.put("content", content);

            // Each tap issues another POST through the same manager and callback, even if an
            // earlier one is still pending.
            feedbackManager.request(params, BaseHttpManager.Method.POST);

        } else {
            //显示请输入内容
            UITools.showToast(this, "请输入反馈内容");
        }

    }

}
