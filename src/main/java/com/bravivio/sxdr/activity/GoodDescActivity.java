/*
 * Runs the product screen: two stacked page views inside fl_container, plus a spec panel that lets
 * the user pick one spec before adding the product to the cart. initData fills standardInfoList
 * for the panel and asks whether the product is a favourite. The broadcast receiver is registered
 * in onCreate and removed in onDestroy, and it stores the picked spec in standardInfo. Add-to-cart
 * then uses that spec; a product without specs goes in with "-1" and the price passed in the
 * extras. The favourite button switches between the add and delete endpoints according to
 * isCollection.
 */
package com.bravivio.sxdr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.SpecificationsAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.dialog.TWDialog;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.entity.StandardInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.GoodDescView01;
import com.bravivio.sxdr.view.GoodDescView02;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情. Page 1 is GoodDescView01 and page 2 GoodDescView02 (the HTML detail); the pages switch
 * on the "showGoodDesc" and "showGoodAll" broadcasts that page 1 sends. "showAnim" opens the spec
 * panel and "setGGPrice" takes the chosen spec and its price.
 */
public class GoodDescActivity extends BaseActivity {

    /**
     * Both values come from the extras; productPrice is used only when no spec is picked.
     */
    private String productId, productPrice;
    private ProductInfo productInfo;
    /**
     * The spec chosen in the panel; null until one is tapped, and then the cart gets its id and
     * price instead of "-1" and the product price.
     */
    private StandardInfo standardInfo;
    /**
     * Set from the server's answer in checkCollection and flipped after each successful toggle;
     * collection reads it to choose the endpoint.
     */
    private boolean isCollection = false;

    private GoodDescView01 goodDescView01;
    private View view01, view02;
    private TextView tv_collection;
    private LinearLayout ll_zhezhaoceng, ll_gg_panel;
    private SpecificationsAdapter specificationsAdapter;
    /**
     * SpecificationsAdapter holds this same list, which is filled once when the details arrive.
     * Its size decides whether add-to-cart must open the panel first.
     */
    private List<StandardInfo> standardInfoList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_good_desc);
        if (getIntent().getExtras() != null) {
            productId = getIntent().getExtras().getString("productId");
            productPrice = getIntent().getExtras().getString("productPrice");
        }
        beginView();
        initView();
        initData();
        initClick();
        // Registered after initView, so the receiver finds goodDescView01 and the panel views
        // already built.
        registerBoradcastReceiver();
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("showAnim");
        myIntentFilter.addAction("showGoodDesc");
        myIntentFilter.addAction("showGoodAll");
        myIntentFilter.addAction("setGGPrice");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is removed when the activity is
        // destroyed.
        unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("showAnim")) {
                showGG();
            } else if (action.equals("showGoodDesc")) {
                showPage(false);
            } else if (action.equals("showGoodAll")) {
                showPage(true);
            } else if (action.equals("setGGPrice")) {
                // The sender must put a StandardInfo under "standardInfo", and its price string
                // must parse as a double.
                standardInfo = (StandardInfo) intent.getExtras().getSerializable("standardInfo");
                // Only page 1's price label changes; productPrice keeps the passed value, because
                // the cart reads the spec's own price.
                goodDescView01.tv_price.setText("" + StringUtils.twoNum(Double.parseDouble(standardInfo.getStandardPrice())));
            }
        }
    };

    @Override
    public void initView() {
        setMyTitle("商品");
        FrameLayout fl_container = (FrameLayout) findViewById(R.id.fl_container);
        // Page 2 is built first: page 1's detail callback writes the HTML into page 2's WebView.
        view02 = new GoodDescView02(context).getView();
        // Page 2 stays hidden until a "showGoodDesc" broadcast or showPage(false) reveals it.
        view02.setVisibility(View.GONE);
        goodDescView01 = new GoodDescView01(context);
        goodDescView01.setProductId(productId);
        view01 = goodDescView01.getView();
        fl_container.addView(view01);
        // Page 2 is added last, so it sits above page 1 in the FrameLayout; showPage keeps exactly
        // one of the two visible.
        fl_container.addView(view02);

        tv_collection = (TextView) findViewById(R.id.tv_collection);
        ll_zhezhaoceng = (LinearLayout) findViewById(R.id.ll_zhezhaoceng);
        ll_gg_panel = (LinearLayout) findViewById(R.id.ll_gg_panel);
        RecyclerView recycler_view_gg = (RecyclerView) findViewById(R.id.recycler_view_gg);
        // The panel lays out three specs per row.
        recycler_view_gg.setLayoutManager(new GridLayoutManager(context, 3));
        specificationsAdapter = new SpecificationsAdapter(context, standardInfoList);
        recycler_view_gg.setAdapter(specificationsAdapter);
    }

    @Override
    public void initData() {
        Map<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        ServerRequest.requestHttp(context, ServerUrl.showProductDetails, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String data, String msg) {
                // productInfo stays null until this call succeeds, and until then the TWDialog tap
                // does nothing.
                productInfo = JSON.parseObject(data, ProductInfo.class);
                if (productInfo != null && productInfo.getStandards() != null) {
                    // The specs are appended rather than replacing the list, which is empty at
                    // this point because initData runs only from onCreate.
                    standardInfoList.addAll(productInfo.getStandards());
                    specificationsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        checkCollection();
    }

    @Override
    public void initClick() {
        findViewById(R.id.ll_collection).setOnClickListener(this);
        findViewById(R.id.ll_tw).setOnClickListener(this);
        findViewById(R.id.ll_go_cart).setOnClickListener(this);
        findViewById(R.id.tv_add_cart).setOnClickListener(this);
        findViewById(R.id.tv_gg_ok).setOnClickListener(this);
        ll_zhezhaoceng.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String userId = AppContext.getInstance().getUserInfo().getUserId();
        switch (v.getId()) {
            case R.id.ll_back:
                // On the detail page, back returns to the product page.
                if (view02.getVisibility() == View.VISIBLE) {
                    showPage(true);
                } else {
                    finish();
                }
                break;
            case R.id.ll_zhezhaoceng:
            case R.id.tv_gg_ok:
                // Closes the overlay that showGG opened; the picked spec, if any, stays in
                // standardInfo for the next add-to-cart.
                ll_zhezhaoceng.setVisibility(View.GONE);
                break;
            case R.id.ll_collection:
                // A user without an id is sent to login instead.
                if (StringUtils.isEmpty(userId)) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    collection(userId);
                }
                break;
            case R.id.ll_tw:
                if (productInfo != null) {
                    new TWDialog(context, productInfo, true).show();
                }
                break;
            case R.id.ll_go_cart:
                if (StringUtils.isEmpty(userId)) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    startActivity(new Intent(context, ShopCartActivity.class));
                }
                break;
            case R.id.tv_add_cart:
                // A product with specs goes to the cart with one of them, so the panel opens first.
                if (standardInfo == null && standardInfoList.size() > 0) {
                    showGG();
                } else if (standardInfo == null) {
                    // With no specs, the cart gets "-1" as the spec id and the price passed in the
                    // extras, with a count of "1".
                    ServerRequest.addCart(context, "-1", productId, productPrice, "1", new Handler(), true, new Handler());
                } else {
                    ServerRequest.addCart(context, standardInfo.getStandardId(), productId, standardInfo.getStandardPrice(), "1", new Handler(), true, new Handler());
                }
                break;
        }
    }

    /**
     * true shows the product page, false the HTML detail page.
     */
    private void showPage(boolean isGoodAll) {
        view01.setVisibility(isGoodAll ? View.VISIBLE : View.GONE);
        view02.setVisibility(isGoodAll ? View.GONE : View.VISIBLE);
        setMyTitle(isGoodAll ? "商品" : "详情");
    }

    private void showGG() {
        ll_zhezhaoceng.setVisibility(View.VISIBLE);
        // Only the panel animates in; the overlay appears at once.
        ll_gg_panel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_in));
    }

    private void showCollection(boolean isCollection) {
        this.isCollection = isCollection;
        tv_collection.setText(isCollection ? "已收藏" : "收藏");
    }

    /**
     * The answer is "1" when the product is among the user's favourites, else "0".
     */
    public void checkCollection() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("productId", productId);
        ServerRequest.requestHttp(context, ServerUrl.checkCollection, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String data, String msg) {
                // Only the text "1" marks the product as a favourite; any other answer, including
                // null, shows it as not a favourite.
                showCollection("1".equals(data));
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * 收藏或取消收藏
     */
    public void collection(String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("productId", productId);
        // The current state picks the endpoint: a favourite is deleted, anything else is added.
        ServerRequest.requestHttp(context, isCollection ? ServerUrl.delCollection : ServerUrl.addCollection, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String data, String msg) {
                Toasts.showTips(context, R.mipmap.img_sucess, msg);
                // The label and isCollection flip only after the server confirms; a failure leaves
                // both unchanged.
                showCollection(!isCollection);
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }
}
