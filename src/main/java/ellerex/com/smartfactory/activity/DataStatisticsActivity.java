/*
 * Shows a statistics web page in a WebView under a title bar with a back button; the page address
 * is fixed in initView.
 */
package ellerex.com.smartfactory.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class DataStatisticsActivity extends BaseActivity {

    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.web_view)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_statistics);
        FinalActivity.initInjectedView(this);
        initView();
    }

    private void initView() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("数据统计");
        WebSettings webSettings = webView.getSettings();
        // JavaScript is off by default in WebView; without this the page's scripts would not run.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("http://192.168.1.104:8081/portal/statistic.html");
    }
}
