/*
 * Hosts the office web page in a WebView that has JavaScript on and a native object exposed to the
 * page. A loading dialog is shown while a page loads and dismissed when progress reaches 100. A
 * failed load is replaced by a bundled error page. The fragment registers with EventBus when its
 * view is first built, so a "reloadWebView" event posted elsewhere reloads the current page, and
 * it unregisters in onDestroy.
 */
package ellerex.com.smartfactory.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.js.JsInterface;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.view.LoadingDialog;
import ellerex.com.smartfactory.view.WebViewProgressBar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class OfficeFragment2 extends Fragment {
    @ViewInject(id = R.id.web_view)
    WebView webView;
    @ViewInject(id = R.id.progress_bar)
    WebViewProgressBar progressBar;

    private View rootView;
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_office2, container, false);
            FinalActivity.initInjectedView(this, rootView);
            // Registration happens once, with the first inflation, which matches the single
            // unregister in onDestroy.
            EventBus.getDefault().register(this);
            initWebView();
        } else if (rootView.getParent() != null) {
            // 缓存的rootView还在上次的父布局里,先移出再返回
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initWebView() {
        loadingDialog = new LoadingDialog(getActivity(), R.style.MyDialogTheme);
        loadingDialog.setMessage("加载中，请稍等...");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes each load fetch from the network rather than from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);

        // Page scripts reach the JsInterface methods through the global name js_interface.
        webView.addJavascriptInterface(new JsInterface(getActivity()), "js_interface");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the local asset page replaces the failed page.
                view.loadUrl("file:///android_asset/html/error.html");
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // showWithAnimation is called on every progress update below 100, so the dialog
                // stays up while loading and closes once progress reaches 100.
                if (newProgress == 100) {
                    loadingDialog.dismiss();
                } else {
                    loadingDialog.showWithAnimation();
                }
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press
                // handling, such as text selection, does not start.
                return true;
            }
        });

        webView.loadUrl(Global.officeBaseUrl);

        Log.e("appdebug", "OfficeFragment load url: " + Global.officeBaseUrl);
    }

    @Subscriber(tag = "reloadWebView")
    public void reloadWebView(String msg) {
        if(webView != null) {
            webView.reload();
        }
    }

    public void loadOfficeUrl() {
        // webView is null until onCreateView has run, so calls made before then are ignored.
        if(webView != null) {
            webView.loadUrl(Global.officeBaseUrl);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
