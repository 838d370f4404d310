/*
 * Lets the signed-in user set a new password entered twice. submit rejects blank, short or
 * mismatched input with a toast, then sends the new password in a PUT with the stored bearer
 * token. The activity closes only when the server returns status 10001.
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
import ellerex.com.smartfactory.http.StatusCodeManager;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class ModifyPwdActivity extends BaseActivity {

    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.new_pwd_et)
    EditText newPwdEdit;

    @ViewInject(id = R.id.new_pwd_et2)
    EditText confirmPwdEdit;

    @ViewInject(id = R.id.ok_btn, click = "submit")
    Button okButton;

    /**
     * Holds the request built by the latest submit; each submit replaces it.
     */
    private StatusCodeManager modifyPwdRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        FinalActivity.initInjectedView(this);

        setupTitle();
    }

    private void setupTitle() {
        titleView.setTitle("修改密码");
        titleView.setLeftBtnVisible(true);
    }

    /**
     * Bound by name from okButton's click attribute, so it must stay public and take a View.
     */
    public void submit(View view) {
        String pwd = newPwdEdit.getText().toString();
        String pwd2 = confirmPwdEdit.getText().toString();
        // Blank means empty or whitespace only, checked per field before length.
        if (isBlank(pwd) || isBlank(pwd2)) {
            UITools.showToast(this, "密码不能为空");
            return;
        }

        // Length counts raw text, spaces included: "  abc " is 6 characters and not blank, so it
        // passes.
        if (pwd.length() < 6 || pwd2.length() < 6) {
            UITools.showToast(this, "密码最短6位");
            return;
        }

        // Exact match is required, so extra trailing spaces in one field fail here.
        if (!pwd.equals(pwd2)) {
            UITools.showToast(this, "两次输入的密码不一样");
            return;
        }

        modifyPwdRequest = new StatusCodeManager(this, Global.MODIFY_PWD_URL,
                BaseHttpManager.DataType.JSON);
        // The token comes from preferences; when none is stored the header is just "Bearer ".
        modifyPwdRequest.addHeader("Authorization",
                "Bearer " + SPUtils.getInstance().getString("access_token", ""));
        modifyPwdRequest.setProgressMessage("正在修改密码...");
        modifyPwdRequest.setCallback(new BaseHttpManager.HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // Only status 10001 counts as success and closes the screen; null or any other
                // code shows the failure toast and keeps the form open.
                if (integer != null && integer == 10001) {
                    UITools.showToast(ModifyPwdActivity.this, "修改密码成功");
                    finish();
                } else {
                    UITools.showToast(ModifyPwdActivity.this, "修改密码失败");
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                // The error text is only logged; the user sees the same failure toast as for a
                // non-success code.
                Log.e("appdev", "修改密码失败：" + errorMsg);
                UITools.showToast(ModifyPwdActivity.this, "修改密码失败");
            }
        });

        AjaxParams params = new AjaxParams();
        // Only the new password is sent; the confirmation field is used for local checking only.
        params.put("password", pwd);
        modifyPwdRequest.request(params, BaseHttpManager.Method.PUT);
    }

    private boolean isBlank(String text) {
        // True for null, "" and strings that trim to empty, e.g. "   ".
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim());
    }

}
