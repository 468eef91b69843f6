/*
 * Builds the first page of a product detail screen and its flip to a second page of HTML details.
 * getView inflates the layout, finds every view, wires touch and click listeners, then starts two
 * asynchronous requests. getDesc parses the product JSON into productInfo, hands its HTML to
 * GoodDescView02 and fills the views through initData; countComment fills the comment count. Two
 * stacked scroll views form the page flip: the sumClick counters and handlers pass control between
 * them and broadcast which part is showing. setProductId must run before getView, because getView
 * sends both requests with the id held at that moment.
 */
package com.bravivio.sxdr.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.ShowPLListActivity;
import com.bravivio.sxdr.adapter.GoodDescView01Adapter;
import com.bravivio.sxdr.adapter.YouLikeAdatper;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.CountInfo;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.GoodCommmentInfo;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.entity.StandardInfo;
import com.bravivio.sxdr.listener.ServerResultListeners;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import self.androidbase.extend.SelfAnimationListener;
import self.androidbase.utils.DensityUtils;

/**
 * 商品的详情01
 */
public class GoodDescView01 extends FrameLayout {

    /**
     * Three-column grid whose first item spans the full row; it is bound to goodDescView01Adapter
     * in getView.
     */
    private  RecyclerView recycler_view;

    /**
     * Only calls super; every view field stays null until getView inflates the layout, so initData
     * and the handlers rely on getView having run first.
     */
    public GoodDescView01(Context context) {
        super(context);
    }

    private GoodDescView01Adapter goodDescView01Adapter;
    private  TextView tv_pl_count;
    List<String> list = new ArrayList<>();
    private YouLikeAdatper youLikeAdatper;
    private RecyclerView recycler_view_good;
    private ScrollView my_scrollview_01;// 下滑动的时候要滚动的
    TextView tv_title;
    TextView tv_content;
    LinearLayout ll_container;
    public TextView tv_price;
    TextView tv_price_old;

    TextView tv_chandi;
    TextView tv_quan;
    LinearLayout ll_pl;
    private LinearLayout ll_gg;

    TextView tvBaoYou;
    LinearLayout llBaoYou;
    private LinearLayout ll_share;
    private TextView tv_yuexiao_num_01;
    private LinearLayout ll_by_desc;
    private TextView tv_by_desc;
    private LinearLayout llHuoDaoFuKuan;
    private WebView webView;
    private ScrollView my_scrollview_02;
    /**
     * Set by initData from the product's newest comments and read by plHandler and the attach
     * listener; it stays null until the details request succeeds.
     */
    List<GoodCommmentInfo> goodCommmentInfo;
    /**
     * Position of the next comment plHandler shows; it wraps to 0 once it reaches the list size.
     */
    int plIndex = 0;
    /**
     * Cycles through the newest comments one at a time, every 5000 ms. Each message reschedules
     * itself, so the loop runs while the page is attached: getView stops it when the page leaves
     * its window and starts it again when the page comes back. With 3 comments the shown index
     * runs 0, 1, 2, 0, 1 and so on.
     */
    Handler plHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.d("NEW", "plHandler" + plIndex);
            if (goodCommmentInfo.get(plIndex) != null) {
                // The comment level arrives as a string and is parsed for the stars, e.g. "4"
                // gives a rating of 4.0.
                room_ratingbar.setRating(Float.parseFloat(goodCommmentInfo.get(plIndex).getCommentLevel()));
                tv_comment_content.setText("" + goodCommmentInfo.get(plIndex).getCommentContent());
            }
            plIndex++;
            if (plIndex >= goodCommmentInfo.size()) {
                plIndex = 0;
            }
            // This self-reschedule is what keeps the loop going; only removeMessages(0) in the
            // detach listener breaks it.
            plHandler.sendEmptyMessageDelayed(0, 5000);
        }
    };
    private TextView tv_comment_content;
    private TextView tv_hp_l;
    private RatingBar room_ratingbar;

    public View getView() {
        // Inflated with a null parent, so the view is not added to this FrameLayout; the caller
        // places the returned view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_gooddesc_01, null);
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3,
                GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {  //行头尾布局占用的SpanSize


            @Override
            public int getSpanSize(int position) {
                // Position 0 takes all 3 spans as a header row; every other item takes 1, so 7
                // items lay out as the header followed by two rows of three.
                return position == 0 ? 3 : 1;
            }
        });

        tv_by_desc = (TextView) view.findViewById(R.id.tv_by_desc);
        ll_by_desc = (LinearLayout) view.findViewById(R.id.ll_by_desc);
        ll_gg = (LinearLayout) view.findViewById(R.id.ll_gg);
        ll_pl = (LinearLayout) view.findViewById(R.id.ll_pl);
        llBaoYou = (LinearLayout) view.findViewById(R.id.llBaoYou);
        llHuoDaoFuKuan = (LinearLayout) view.findViewById(R.id.llHuoDaoFuKuan);
        ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
        tvBaoYou = (TextView) view.findViewById(R.id.tvBaoYou);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_price_old = (TextView) view.findViewById(R.id.tv_price_old);
        tv_quan = (TextView) view.findViewById(R.id.tv_quan);
        tv_chandi = (TextView) view.findViewById(R.id.tv_chandi);

        recycler_view_good = (RecyclerView) view.findViewById(R.id.recycler_view_good);
        recycler_view_good.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        recycler_view.setLayoutManager(gridLayoutManager);
        goodDescView01Adapter = new GoodDescView01Adapter(getContext(), list);
        recycler_view.setAdapter(goodDescView01Adapter);
        webView = (WebView) view.findViewById(R.id.webView);
        // Caching is turned off on the next line, so each load of the details fetches fresh
        // content.
        webView.getSettings().setJavaScriptEnabled(true);// 支持js
        // 是否使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        my_scrollview_01 = (ScrollView) view.findViewById(R.id.my_scrollview_01);
        // Both scroll views get touch listeners that count releases at an edge; those counts
        // decide when the page flips.
        my_scrollview_01.setOnTouchListener(new TouchListenerImpl());
        my_scrollview_02 = (ScrollView) view.findViewById(R.id.my_scrollview_02);
        my_scrollview_02.setOnTouchListener(new TouchListenerImpl01());
        tv_yuexiao_num_01 = (TextView) view.findViewById(R.id.tv_yuexiao_num_01);
        tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
        tv_hp_l = (TextView) view.findViewById(R.id.tv_hp_l);
        room_ratingbar = (RatingBar) view.findViewById(R.id.room_ratingbar);
        tv_pl_count = (TextView) view.findViewById(R.id.tv_pl_count);
        view.findViewById(R.id.ll_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping share before the details arrive does nothing; without product images the
                // share goes out with an empty image url, otherwise with the first image joined to
                // ServerUrl.mainUrl.
                if (productInfo != null) {
                    String url = "";
                    List<FileImageInfo> bananerImgs = productInfo.getProductImages();
                    if (bananerImgs != null && bananerImgs.size() > 0) {
                        url = ServerUrl.mainUrl + bananerImgs.get(0).getFilePath();
                        L.d("NEW", bananerImgs.size() + "图片地址:" + ServerUrl.mainUrl + bananerImgs.get(0).getFilePath());
                    }
                    AppContext.getInstance().showShare(productInfo.getProductName(), url);
                }
            }
        });
        ll_gg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spec row is only visible when the product has standards (see initData), and
                // a tap only broadcasts "showAnim" for a receiver elsewhere to act on.
                getContext().sendBroadcast(new Intent("showAnim"));
            }
        });
        view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // hasMessages keeps a re-attach from starting a second loop beside one already
                // queued, which would show comments twice as often.
                if (goodCommmentInfo != null && goodCommmentInfo.size() > 0 && !plHandler.hasMessages(0)) {
                    plHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                plHandler.removeMessages(0);
            }
        });
        // Both requests run on every getView call and fill the views found above when they return,
        // so the findViewById calls must come first.
        getDesc();
        countComment();
        return view;
    }

    /**
     * Only stores the id; nothing is reloaded, so it must be set before getView sends the
     * requests.
     */
    public void setProductId(String productId) {
        this.productId = productId;

    }

    private String productId;

    public void getDesc() {
        Map<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        ServerRequest.requestHttp(getContext(), ServerUrl.showProductDetails, map, "加载中", new
                ServerResultListener() {

                    @Override
                    public void onSuccess(String data, String msg) {
                        // An empty response leaves every view as it is.
                        if (!StringUtils.isEmpty(data)) {
                            L.d("STAG", data);
                            // GoodDescView02.setHtml writes to a static WebView, so
                            // GoodDescView02.getView must already have run or nothing is shown.
                            productInfo = JSON.parseObject(data, ProductInfo.class);
                            if (productInfo != null) {
                                GoodDescView02.setHtml(productInfo.getProductDetails());
                                initData();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String failMsg) {
                        // On failure the message is shown with the error icon and the views keep
                        // their layout defaults.
                        Toasts.showTips(getContext(), R.mipmap.img_error, failMsg);
                    }

                });

    }

    /**
     * Null until getDesc succeeds; the share and comment-list click handlers read it when tapped.
     */
    ProductInfo productInfo;

    /**
     * 显示商品详情
     */
    public void initData() {
        if (productInfo != null) {
            List<StandardInfo> standardInfos = productInfo.getStandards();
            if (standardInfos != null && standardInfos.size() > 0) {
                ll_gg.setVisibility(View.VISIBLE);
            } else {
                ll_gg.setVisibility(View.GONE);
            }

            List<ProductInfo> productInfos = productInfo.getLikeProducts();
            // The adapter is replaced only for a non-empty list; otherwise the previous adapter,
            // if any, stays.
            if (productInfos != null && productInfos.size() > 0) {
                youLikeAdatper = new YouLikeAdatper(getContext(), productInfos);
                recycler_view_good.setAdapter(youLikeAdatper);
            }
            // The same HTML goes to this page's WebView, with relative links resolved against
            // ServerUrl.mainUrl.
            webView.loadDataWithBaseURL(ServerUrl.mainUrl,
                    productInfo.getProductDetails(), "text/html", "utf-8", null);

            // Clearing first keeps a repeated initData from stacking a second carousel under the
            // first.
            ll_container.removeAllViews();
            List<String> lisImg = new ArrayList<>();
            List<FileImageInfo> bananerImgs = productInfo.getProductImages();
            if (bananerImgs != null && bananerImgs.size() > 0) {

                for (int i = 0; i < bananerImgs.size(); i++) {
                    // Each path is appended to the base url, e.g. base "B" and path "p/1.jpg" give
                    // "Bp/1.jpg"; with no images the carousel gets an empty list.
                    lisImg.add(ServerUrl.mainUrl + bananerImgs.get(i).getFilePath());
                }
            }
            // The carousel width is the screen width converted from px to dp, e.g. 1080 px at
            // density 3 gives 360.
            AutoScrollViewPagerView autoScrollViewPagerView = new
                    AutoScrollViewPagerView(getContext(), DensityUtils.px2dip(getContext(), DensityUtils
                    .getWidthInPx(getContext())));
            autoScrollViewPagerView.loadPic(lisImg);
            ll_container.addView(autoScrollViewPagerView);

            if (StringUtils.isEmpty(productInfo.getProductPostage())) {
                llBaoYou.setVisibility(GONE);
            } else {
                llBaoYou.setVisibility(VISIBLE);
                // The postage row shows for any non-empty value, but its text is set only when the
                // value is numeric; otherwise the layout's text stays.
                if (StringUtils.isNumeric(productInfo.getProductPostage()))
                    tvBaoYou.setText("配送至" + AppContext.getInstance().getAddress() + "满" + productInfo.getProductPostage
                            () + "元包邮");
            }
            Log.d("STAG", "productInfo.getProductToMoney():" + productInfo.getProductToMoney());
            // A value of "0" shows the cash-on-delivery row and any other value hides it; null
            // leaves the layout's visibility untouched.
            if (productInfo.getProductToMoney() != null)
                llHuoDaoFuKuan.setVisibility(productInfo.getProductToMoney().equals("0") ? VISIBLE : GONE);
            tv_title.setText("" + productInfo.getProductName());
            tv_content.setText("" + productInfo.getProductSubtitle());
            // Both prices are parsed as doubles before StringUtils.twoNum formats them.
            tv_price.setText("" + StringUtils.twoNum(Double.parseDouble(productInfo.getProductPrice())));
            tv_price_old.setText("" + StringUtils.twoNum(Double.parseDouble(productInfo.getProductOldPrice())));
            tv_yuexiao_num_01.setText("月销" + productInfo.getProductMonthCount() + "笔");
            ll_pl.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the comment list with the product id passed as a string under
                    // "targetId".
                    getContext().startActivity(new Intent(getContext(), ShowPLListActivity.class).putExtra("targetId", "" +
                            productInfo.getProductId()));
                }
            });
            tv_quan.setText("" + productInfo.getProductCoupon());
            tv_chandi.setText("" + productInfo.getProductAddress());
            goodCommmentInfo = productInfo.getNewComment();
            // The good-comment ratio is shown with a percent sign, e.g. 98 gives "98%".
            tv_hp_l.setText(productInfo.getCommentGoodRatio() + "%");
            // The rotation starts only for a non-empty list, so plHandler never indexes into an
            // empty list, and only on a page in its window (else it starts when the page is).
            if (goodCommmentInfo != null && goodCommmentInfo.size() > 0 && tv_comment_content.isAttachedToWindow()) {
                L.d("NEW", "goodCommmentInfo" + goodCommmentInfo.size());
                plHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 统计评论数量
     */
    public void countComment() {
        final Map<String, Object> params = new HashMap<>();
        // Counts comments for the product: target type "0" with the product id as target.
        params.put("targetType", "0");
        params.put("targetId", productId);
        ServerRequest.requestHttps(getContext(), ServerUrl.countComment, params, "",
                new ServerResultListeners() {
                    @Override
                    public void onSuccess(String data, String msg) {
                        CountInfo countInfo = JSON.parseObject(data, CountInfo.class);
                        if (countInfo != null) {
                            // The count goes into the label, e.g. 12 gives "商品评价 (12)".
                            tv_pl_count.setText("商品评价 (" + countInfo.getCount_a() + ")");
                        }
                    }

                    @Override
                    public void onFailure(String resultCode, String msg) {
                        // The failure toast shows the result code, not the message.
                        Toasts.showTips(getContext(), R.mipmap.img_error, resultCode);
                    }
                });
    }


    private class TouchListenerImpl implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:

                    int scrollY = view.getScrollY();
                    int height = view.getHeight();
                    int scrollViewMeasuredHeight = my_scrollview_01.getChildAt(0).getMeasuredHeight();

                    // At the bottom when the scroll offset plus visible height reaches the content
                    // height, e.g. 600 + 800 >= 1400.
                    if (scrollY + height >= scrollViewMeasuredHeight) {
                        L.d("NEW", "滑动到了底端 view.getScrollY()=" + scrollY);
                        // The first release at the bottom only raises sumClick to 1; a later one
                        // sends the flip, sumClick rises to 2, and handlers then resets it to 0,
                        // so two releases at the bottom are needed.
                        if (sumClick >= 1) {
                            handlers.sendEmptyMessage(0);
                        }
                        sumClick++;

                    }
                    break;
            }
            // Returning false leaves the ScrollView to handle the touch, so scrolling still works.
            return false;
        }
    }

    int sumClick = 0;// 计数器 向上滑动的时候 先走底端

    /**
     * Flips to the detail page: the upper view slides out and the lower view slides in, and
     * fillAfter keeps both at their end positions.
     */
    Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sumClick = 0;
            // The lower view is made visible before it animates, or its slide-in would not be
            // seen.
            my_scrollview_02.setVisibility(VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.head_out_top);
            animation.setFillAfter(true);// 设置为true，动画转化结束后被应用
            my_scrollview_01.startAnimation(animation);

            Animation animation1 = AnimationUtils.loadAnimation(getContext(),
                    R.anim.head_out);
            animation1.setFillAfter(true);
            my_scrollview_02.startAnimation(animation1);
            // Tells receivers elsewhere that the detail page is now showing.
            getContext().sendBroadcast(new Intent("showGoodDesc"));
        }
    };

    private class TouchListenerImpl01 implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:

                    int scrollY = view.getScrollY();
                    int height = view.getHeight();
                    int scrollViewMeasuredHeight = my_scrollview_01.getChildAt(0).getMeasuredHeight();

                    // Top is scroll offset 0; as at the bottom, the first release there only
                    // counts and a later one flips back.
                    if (view.getScrollY() == 0) {
                        L.d("NEW", "滑动到了顶端 view.getScrollY()=" + scrollY);
                        if (sumClick01 >= 1) {
                            handlers01.sendEmptyMessage(0);
                        }
                        sumClick01++;
                    }
                    break;
            }
            return false;
        }
    }

    int sumClick01 = 0;// 计数器 滑动到顶端的次数

    /**
     * Reverses the flip: the upper view slides back in and the lower view slides out.
     */
    Handler handlers01 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sumClick01 = 0;

            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.head_in);
            animation.setFillAfter(true);// 设置为true，动画转化结束后被应用
            my_scrollview_01.startAnimation(animation);

            Animation animation1 = AnimationUtils.loadAnimation(getContext(),
                    R.anim.head_in_bottom);
            animation1.setFillAfter(true);// 设置为true，动画转化结束后被应用

            // The lower view is hidden only when the upper view's slide-in ends, and requestLayout
            // then lays out the upper view again.
            animation.setAnimationListener(new SelfAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    my_scrollview_02.setVisibility(GONE);
                    my_scrollview_01.requestLayout();
                }
            });
            my_scrollview_02.startAnimation(animation1);

            // Tells receivers elsewhere that the full product page is showing again.
            getContext().sendBroadcast(new Intent("showGoodAll"));
        }
    };


}
