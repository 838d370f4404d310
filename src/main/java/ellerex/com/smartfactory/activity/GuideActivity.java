/*
 * Shows the introduction screen. Its start button records in SPUtils that the guide has been
 * shown, then opens LoginActivity and closes itself.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.SPUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 引导页，只在首次启动时由SplashActivity打开；进入后记下has_shown_guide，再去登录
 */
public class GuideActivity extends BaseActivity {

    /**
     * The click attribute binds this button to startClick by name, so that method must keep its
     * name and its View parameter.
     */
    @ViewInject(id = R.id.start_btn, click = "startClick")
    Button startBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        FinalActivity.initInjectedView(this);
    }

    public void startClick(View view) {
        SPUtils.getInstance().setBoolean("has_shown_guide", true);
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes the guide from the back stack, so pressing back on the login screen
        // does not return here.
        finish();
    }
}
