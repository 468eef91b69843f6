package com.bravivio.sxdr.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.server.ServerUrl;

/**
 * 商品的详情描述
 *
 */
public class GoodDescView02 extends FrameLayout {


    public GoodDescView02(Context context) {
        super(context);
    }

    /**
     * Static, so all instances share one WebView, and the most recent getView call decides which
     * one it is.
     */
    private static WebView webView;

    public View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_gooddesc_02, null);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);// 支持js
        // 是否使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        return view;
    }

    /**
     * Works only after getView has run at least once; before that webView is null. Relative links
     * in the HTML resolve against ServerUrl.mainUrl.
     */
    public static void setHtml(String htmls) {
        webView.loadDataWithBaseURL(ServerUrl.mainUrl, htmls, "text/html", "utf-8", null);
    }
}
