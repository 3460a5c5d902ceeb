/*
 * Reads "url" and "title" from the intent, enables JavaScript and DOM storage, and loads the url
 * when one is given. The page's own title fills the action bar only when no title was passed. Back
 * steps through the WebView history before it closes the screen, and onDestroy destroys the
 * WebView.
 */
package com.syvalio.qd.ui.activity;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvalio.qd.R;
import com.syvalio.qd.ui.base.AppBaseActivity;

/**
 * 网页：打开 extras 里 "url" 的网页（插件 TargetType 4、收藏的链接），标题为 extras 里的 "title"，
 * 没有传标题时用网页自己的标题。
 */
public class WebViewActivity extends AppBaseActivity {

    private WebView mWebView;
    private String mTitle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initView() {
        String url = getIntent().getStringExtra("url");
        // Kept in a field because the chrome client checks it each time a page title arrives.
        mTitle = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(mTitle)) {
            getSupportActionBar().setTitle(mTitle);
        }
        mWebView = findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面里的链接在本页打开，不跳到浏览器
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(mTitle) && getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }
            }
        });
        // An empty or missing url leaves the WebView blank rather than failing.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // 返回键先在网页里后退，退到第一页再关闭
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Cleared after destroy so that onBackPressed's null check skips the destroyed view.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
