/*
 * Hosts a WebView that loads the "page_url" extra and exposes a JsInterface to page scripts as
 * "js_interface". Links to the hosts of Global.baseUrl or Global.imgBaseUrl stay in the view when
 * "overrideMode" is true, and every other link goes to an external ACTION_VIEW handler. The page
 * title, a loading dialog and the back button follow the page's state. Back steps through history
 * only when jsInterface.isUseGoBack() is true. The activity is registered on EventBus in onCreate
 * and unregistered in onDestroy, and it reacts to the "reloadWebView" and "logout" tags. Activity
 * results and destruction are passed to the MachineManager obtained from jsInterface.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.js.JsInterface;
import ellerex.com.smartfactory.utils.MachineManager;
import ellerex.com.smartfactory.view.LoadingDialog;
import ellerex.com.smartfactory.view.TitleView;
import ellerex.com.smartfactory.view.WebViewProgressBar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class WebActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.web_view)
    WebView webView;

    @ViewInject(id = R.id.progress_bar)
    WebViewProgressBar progressBar;

    private LoadingDialog loadingDialog;

    private JsInterface jsInterface;

    private String pageUrl;

    /**
     * Defaults to true and is reread from "overrideMode" on every new intent.
     */
    private boolean loadInApp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Registered before any page loads, so reload and logout events are received for the whole
        // life of the activity.
        EventBus.getDefault().register(this);
        FinalActivity.initInjectedView(this);
        initWebView();
    }

    private void initWebView(){
        titleView.setLeftBtnVisible(true);
        titleView.setOnLeftBtnClickListener(backClickListener);
        pageUrl = getIntent().getStringExtra("page_url");
        loadInApp = getIntent().getBooleanExtra("overrideMode", true);
        loadingDialog = new LoadingDialog(this, R.style.MyDialogTheme);
        loadingDialog.setMessage("加载中，请稍等...");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);

        // Created before the remaining setup because its isUseGoBack() decides whether DOM storage
        // is enabled. The same flag is reused later for back navigation.
        jsInterface = new JsInterface(this);
        if(jsInterface.isUseGoBack()) {
            webSettings.setDomStorageEnabled(true);
        }

        progressBar.setBackgroundColor(Color.WHITE);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The dialog is dismissed only at 100. Every smaller progress value calls
                // showWithAnimation again, so it stays up through the whole load.
                if(newProgress == 100){
                    loadingDialog.dismiss();
                }else{
                    loadingDialog.showWithAnimation();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setTitle(title);
            }
        });

        // 注入js调用Native代码的接口
        webView.addJavascriptInterface(jsInterface, "js_interface");

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有应用自己的页面在本界面打开（带js_interface），其他网站交给浏览器
                if(loadInApp && isOwnPage(url)){
                    view.loadUrl(url);
                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                // Always returns true, so the WebView never follows a link by itself. In-app pages
                // load only through the explicit loadUrl above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                titleView.setTitle(view.getTitle());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error replaces the page with the bundled asset error.html.
                view.loadUrl("file:///android_asset/html/error.html");
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long click stops the WebView's default long-press handling.
                return true;
            }
        });

        Log.e("dev_log", "WebActivity load url: " + pageUrl);

        // With no "page_url" extra, the view stays blank.
        if(!TextUtils.isEmpty(pageUrl)){
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return this one instead of the
        // first launch intent.
        this.setIntent(intent);
        pageUrl = intent.getStringExtra("page_url");
        loadInApp = intent.getBooleanExtra("overrideMode", true);
        Log.e("dev_log", "onNewIntent, WebActivity load url: " + pageUrl);
        if(!TextUtils.isEmpty(pageUrl)){
            webView.loadUrl(pageUrl);
        }
    }

    /** 是否是应用自己的页面：在Global里服务器地址（接口、办公页面、图片）的主机上 */
    private boolean isOwnPage(String url) {
        // getHost() returns null for URLs without an authority, such as "mailto:" links, so those
        // count as not own pages and open externally.
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals(Uri.parse(Global.baseUrl).getHost())
                || host.equals(Uri.parse(Global.imgBaseUrl).getHost()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only when go-back mode is on and there is history. Otherwise the key falls through to
        // the default behaviour, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && jsInterface.isUseGoBack() && webView.canGoBack()) {
            webView.goBack();   //后退
            return true;        //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager may be null, for example before any page script has set it up. In that case
        // the result is simply dropped.
        MachineManager machineManager = jsInterface.getMachineManager();
        if(machineManager != null){
            machineManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posted on the EventBus with the "reloadWebView" tag. The message text is ignored, and the
     * current page is reloaded.
     */
    @Subscriber(tag = "reloadWebView")
    public void reloadWebView(String msg){
        if(webView != null){
            webView.reload();
        }
    }

    /**
     * Any "logout" event closes this page. The message content is ignored.
     */
    @Subscriber(tag = "logout")
    @Override
    public void logout(String msg){
        finish();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Mirrors onKeyDown: it steps back in history when allowed, and otherwise closes the
            // activity.
            if(jsInterface.isUseGoBack() && webView.canGoBack()){
                webView.goBack();   //后退
            }else{
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so a destroyed activity no
        // longer receives EventBus events.
        EventBus.getDefault().unregister(this);
        MachineManager machineManager = jsInterface.getMachineManager();
        if(machineManager != null){
            machineManager.onDestory();
        }
    }
}
