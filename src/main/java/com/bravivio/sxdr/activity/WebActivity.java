/*
 * Loads the page named by the "url" extra into a WebView with JavaScript on and the cache off. The
 * screen title follows each title the page reports. initView must run before initData, because
 * initData loads into the WebView that initView configures.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravivio.sxdr.R;

/**
 * Shows the page of the "url" extra (会员协议, 常见问题); the title is the page's own.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web);
        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
        }
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);// 支持js
        // 是否使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Links open in this WebView, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // onReceivedTitle fires again for every page opened inside the view, so the title always
        // matches the page being shown.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setMyTitle(title);
            }
        });
    }

    @Override
    public void initData() {
        // The URL is loaded once, when the screen is created.
        webView.loadUrl(url);
    }

    @Override
    public void initClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes the whole screen rather than stepping back through the page history.
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
