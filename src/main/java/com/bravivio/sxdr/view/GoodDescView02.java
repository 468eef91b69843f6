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
     * Static, so all instances share one WebView, and the most recent getView call, or attach of
     * its page, decides which one it is. It is let go when its page leaves the window, so a closed
     * screen is not kept alive.
     */
    private static WebView webView;

    public View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_gooddesc_02, null);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);// 支持js
        // 是否使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                webView = (WebView) v.findViewById(R.id.webView);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (webView == v.findViewById(R.id.webView)) {
                    webView = null;
                }
            }
        });
        return view;
    }

    /**
     * Does nothing while no page holds the WebView (before getView, or after its page has left the
     * window). Relative links in the HTML resolve against ServerUrl.mainUrl.
     */
    public static void setHtml(String htmls) {
        if (webView != null) {
            webView.loadDataWithBaseURL(ServerUrl.mainUrl, htmls, "text/html", "utf-8", null);
        }
    }
}
