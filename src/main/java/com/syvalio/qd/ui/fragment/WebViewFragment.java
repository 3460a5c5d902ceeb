/*
 * Creates a WebView in code, adds it to the bound LinearLayout so it fills it, enables JavaScript
 * and DOM storage, and loads the "url" argument when present. onDestroyView detaches and destroys
 * that WebView before the base class tears the view down. Each new view therefore gets a fresh
 * WebView from initView.
 */
package com.syvalio.qd.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.syvalio.qd.R;

/**
 * 插件网页标签：功能类型为 601 的插件在主界面多出的一页，显示 arguments 里 "url" 的网页。
 * WebView 在代码里创建并放进 layout，页面销毁时移除并销毁。
 */
public class WebViewFragment extends BaseMainFragment {

    @BindView(R.id.linear)
    LinearLayout layout;

    private WebView mWebView;

    public static WebViewFragment newInstance(Bundle bundle) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web_view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Built from the hosting activity as its context.
        mWebView = new WebView(getActivity());
        layout.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面里的链接在本页打开，不跳到浏览器
        mWebView.setWebViewClient(new WebViewClient());

        // Missing arguments or an empty url leave the page blank.
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Removed from the layout before it is destroyed, then cleared, so a second call to
            // onDestroyView skips this block.
            layout.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
