/*
 * Shows a notice page in a WebView, loading the URL passed as the "url" Intent extra with
 * JavaScript on and a progress bar fed by the page load.
 */
package ellerex.com.smartfactory.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.view.TitleView;
import ellerex.com.smartfactory.view.WebViewProgressBar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class NoticeDetailActivity extends BaseActivity {

    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.web_view)
    WebView webView;

    @ViewInject(id = R.id.progress_bar)
    WebViewProgressBar progressBar;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        FinalActivity.initInjectedView(this);

        initViews();
    }

    private void initViews() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("公告详情");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebChromeClient reports progress from 0 to 100, passed to the bar unchanged.
                progressBar.setProgress(newProgress);
            }
        });
        // Loading the link here and returning true keeps every followed link inside this WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }
}
