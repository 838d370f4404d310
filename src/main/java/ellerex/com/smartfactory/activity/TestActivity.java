/*
 * Lets a tester enter an access token and any URL, saves the token in SPUtils under
 * "access_token", then opens WebActivity with the URL passed as the "page_url" extra.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 测试加载任意页面界面
 */
public class TestActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.et_token)
    EditText tokenInput;

    @ViewInject(id = R.id.et_url)
    EditText urlInput;

    @ViewInject(id = R.id.button, click = "goBtnClick")
    Button goButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // The annotated views can only be found once the layout is set, so injection must follow
        // setContentView and come before initTitleBar touches titleView.
        FinalActivity.initInjectedView(this);
        initTitleBar();
    }

    private void initTitleBar() {
        titleView.setTitle("测试");
        titleView.setLeftBtnVisible(true);
        titleView.setRightBtnVisible(false);
    }

    public void goBtnClick(View view){
        String token = tokenInput.getText().toString();
        String urlStr = urlInput.getText().toString();
        // Both fields are required. If either is empty, the method shows a toast and returns, so
        // nothing is saved and no page is opened.
        if(TextUtils.isEmpty(token) || TextUtils.isEmpty(urlStr)){
            UITools.showToast(this, "请填写token和url");
            return;
        }
        // The token is written before WebActivity starts, so it is already stored when the page
        // begins loading.
        SPUtils.getInstance().setString("access_token", token);
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("page_url", urlStr);
        startActivity(intent);
    }
}
