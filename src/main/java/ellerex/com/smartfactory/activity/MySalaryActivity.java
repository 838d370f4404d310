/*
 * Shows the salary screen, which here only sets up the title bar and its back button after view
 * injection.
 */
package ellerex.com.smartfactory.activity;

import android.os.Bundle;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的工资单
 */

public class MySalaryActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_salary);
        // The injected title view is null until this call, so it must come before initViews.
        FinalActivity.initInjectedView(this);
        initViews();
    }

    private void initViews() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("我的工资单");

    }
}
