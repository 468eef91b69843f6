/*
 * Shows a paged, sortable product list loaded from the server URL passed in the launching intent,
 * and lets the user switch between a one-column list and a two-column grid. onCreate reads the
 * intent extras and then calls initView, which wires up the pull-to-refresh layout, the adapter
 * and the sort tabs, and starts the first refresh. The refresh layout calls back into requestRef
 * for page 1 and into requestLoad for each later page. Both requests share homePageDataInfoList
 * (which the adapter reads), the page counter and the current sort code. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, redraws the cart badge when the cart count
 * changes.
 */
package com.bravivio.sxdr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bravivio.androidhxbase.util.BadgeUtils;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.ProductListAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.HomePageDataInfo;
import com.bravivio.sxdr.entity.TabEntity;
import com.bravivio.sxdr.listener.AutoLoadScrollListenerRecyclerView;
import com.bravivio.sxdr.listener.OnScrolledListener;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品列表
 */
public class ProductListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Endpoint for both list requests. When it contains "showActivity", the requests also send
     * activityType and describeId.
     */
    private String url;
    private String title;
    private String activityType;
    /**
     * Sent as "searchKey" only when it is non-empty.
     */
    private String searchKey;
    private String describeId;
    private RecyclerView recycler_view;
    BGARefreshLayout mRefreshLayout;
    private ProductListAdapter productListAdapter;
    private RelativeLayout rl_tab;
    private ImageView ivQieHuan;
    private LinearLayout ll_tab;
    private ImageView ivImg;
    private ImageView iv_soft;
    private View cart_num;
    private LinearLayout ll_go_cart;
    private LinearLayout ll_null_data;

    /**
     * Tab titles. Index i is paired with mIconSelectIds[i] and mIconUnselectIds[i], so the three
     * arrays must stay the same length for the tab-building loop.
     */
    private final String[] mTitles = {
            "综合", "销量", "价格", "评论"
    };

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private int[] mIconUnselectIds = {
            R.mipmap.tab_contact_unselect, R.mipmap.tab_more_unselect,
            R.mipmap.tab_more_unselect, R.mipmap.tab_more_unselect};
    private int[] mIconSelectIds = {
            R.mipmap.tab_contact_select, R.mipmap.tab_more_select,
            R.mipmap.tab_more_unselect, R.mipmap.tab_more_unselect};

    /**
     * The adapter is built on this same list instance, so the requests change it in place and then
     * notify the adapter instead of replacing it.
     */
    List<HomePageDataInfo> homePageDataInfoList = new ArrayList<>();

    private String img;
    /**
     * When false, the sort tabs are hidden and a header image may replace the title.
     */
    private boolean isShowTab = false;

    /**
     * Value sent as the "sort" parameter of every list request. Tab selection changes it, and each
     * change is followed by a reload from page 1.
     */
    private String sort = "0";//0综合 1销量 2评论数 3、4价格排序
    /**
     * Remembers the price direction, so returning to the price tab reuses the last direction. It
     * stays "-1" until the price tab is first selected and afterwards toggles between "3" and "4".
     */
    private String priceSort = "-1";//价格排序状态 -1未选择 3、4价格排序

    /**
     * True while the one-column layout is active; the ivQieHuan button flips it.
     */
    private boolean isLine = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_prouctlist);
        // Every extra is optional. A missing string key leaves its field null, and isShowTab
        // defaults to false.
        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
            title = getIntent().getExtras().getString("title");
            activityType = getIntent().getExtras().getString("activityType");
            searchKey = getIntent().getExtras().getString("searchKey");
            describeId = getIntent().getExtras().getString("describeId");
            isShowTab = getIntent().getExtras().getBoolean("isShowTab", false);
            img = getIntent().getExtras().getString("img");

        }
        // The extras must be read first because initView uses title and isShowTab and starts a
        // refresh that reads url and sort.
        beginView();
        initView();
        initData();
        initClick();
        // Paired with unregisterReceiver in onDestroy.
        registerBoradcastReceiver();
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("changeCartNum");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The count is read from the app's user info rather than from the intent. It redraws
            // the badge on cart_num and shakes the cart button, and setFillAfter keeps the
            // animation's end state.
            if (intent.getAction().equals("changeCartNum")) {
                String cartNum = AppContext.getInstance().getUserInfo().getCountCar();
                BadgeUtils.setViewBadgeReception(context, cart_num, Integer.parseInt(cartNum), 20);

                Animation shake = AnimationUtils.loadAnimation(context, R.anim.button_shake);
                shake.reset();
                shake.setFillAfter(true);
                ll_go_cart.startAnimation(shake);
            }
        }
    };

    @Override
    public void initView() {
        setMyTitle(title);
        rl_tab = (RelativeLayout) findViewById(R.id.rl_tab);
        ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
        iv_soft = (ImageView) findViewById(R.id.iv_soft);
        cart_num = findViewById(R.id.cart_num);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mRefreshLayout);
        // With this activity as the delegate, beginRefreshing and scrolling to the end call
        // onBGARefreshLayoutBeginRefreshing and onBGARefreshLayoutBeginLoadingMore.
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder refreshViewHolder = new BGAMoocStyleRefreshViewHolder(context, true);
        refreshViewHolder.setUltimateColor(android.R.color.white);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        ivImg = (ImageView) findViewById(R.id.ivImg);
        ivQieHuan = (ImageView) findViewById(R.id.ivQieHuan);
        ivQieHuan.setVisibility(View.VISIBLE);
        ivQieHuan.setOnClickListener(this);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        recycler_view.addOnScrollListener(new AutoLoadScrollListenerRecyclerView(new OnScrolledListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        }));
        productListAdapter = new ProductListAdapter(context, homePageDataInfoList, activityType);
        recycler_view.setAdapter(productListAdapter);
        // Starts the first load through the delegate, so requestRef runs with the default sort
        // "0".
        mRefreshLayout.beginRefreshing();

        ll_go_cart = (LinearLayout) findViewById(R.id.ll_go_cart);
        ll_go_cart.setOnClickListener(this);
        ll_null_data = (LinearLayout) findViewById(R.id.ll_null_data);


        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        final CommonTabLayout tabLayout = (CommonTabLayout) findViewById(R.id.tl_4);
        tabLayout.setTabData(mTabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Maps tab position to sort code: 0→"0", 1→"1", 3→"2", and 2 uses priceSort. On
                // the first tap of the price tab, priceSort goes from "-1" to "3", so "3" is sent.
                if (position == 0) {//综合
                    sort = "0";
                } else if (position == 1) {//销量
                    sort = "1";
                } else if (position == 2) {//价格排序

                    //price 判断
                    if ("-1".equals(priceSort)) {
                        //初始化价格排序

                        priceSort = "3";
                    }
                    sort = priceSort;

                } else if (position == 3) {//评论数
                    sort = "2";

                }
                mRefreshLayout.beginRefreshing();

            }

            @Override
            public void onTabReselect(int position) {
                // Reselecting the price tab flips its direction: "3" becomes "4" with the downward
                // arrow, and "4" becomes "3" with the upward arrow, then the list reloads.
                // Reselecting any other tab does nothing.
                if (position == 2) {
                    //点击价格

                    //切换
                    if ("3".equals(priceSort)) {
                        priceSort = "4";
                        iv_soft.setImageResource(R.mipmap.img_jintou_bottom);
                    } else if ("4".equals(priceSort)) {
                        priceSort = "3";
                        iv_soft.setImageResource(R.mipmap.img_jintou_top);
                    }
                    sort = priceSort;

                    mRefreshLayout.beginRefreshing();
                }
            }
        });
        if (isShowTab) {
            tabLayout.setVisibility(View.VISIBLE);
            rl_tab.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
            rl_tab.setVisibility(View.GONE);

            // With the tabs hidden and an image path given, the title text is cleared and the
            // image is loaded from ServerUrl.mainUrl plus the path.
            if (!StringUtils.isEmpty(img)) {
                setMyTitle("");
                ivImg.setVisibility(View.VISIBLE);
                Glide.with(this).load(ServerUrl.mainUrl + img).into(ivImg);
            }
        }
    }


    @Override
    public void initData() {

    }

    @Override
    public void initClick() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ivQieHuan:

                // Each switch replaces both the layout manager and the adapter. The new adapter
                // shares homePageDataInfoList, so the loaded items stay without a new request, and
                // setIsLine tells it which item layout to use.
                if (isLine) {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
                    recycler_view.setLayoutManager(gridLayoutManager);
                    productListAdapter = new ProductListAdapter(context, homePageDataInfoList, activityType);
                    productListAdapter.setIsLine(false);
                    recycler_view.setAdapter(productListAdapter);
                    ivQieHuan.setImageResource(R.mipmap.img_type_grid);
                    isLine = false;

                } else {
                    isLine = true;
                    recycler_view.setLayoutManager(new LinearLayoutManager(context));
                    productListAdapter = new ProductListAdapter(context, homePageDataInfoList, activityType);
                    productListAdapter.setIsLine(true);
                    recycler_view.setAdapter(productListAdapter);
                    ivQieHuan.setImageResource(R.mipmap.img_type_list);
                }
                break;
            case R.id.ll_go_cart:
                startActivity(new Intent(this, ShopCartActivity.class));
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        requestRef();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Paging is offered only when at least 10 items are loaded. For example, a first page of 7
        // items returns false, and no request for page 2 is made.
        if (homePageDataInfoList != null && homePageDataInfoList.size() >= 10) {
            requestLoad();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Last page that loaded with items. requestRef sets it to 1 on a non-empty result, and
     * requestLoad raises it before sending and lowers it back on an empty or failed result. For
     * example, with page 3 loaded, an empty reply for page 4 returns it to 3, so the next attempt
     * asks for page 4 again.
     */
    int page = 1;

    /**
     * Reloads from the first page using the current sort, sending "page" as the string "1". Called
     * whenever the refresh layout begins refreshing.
     */
    public void requestRef() {
        Map<String, Object> map = new HashMap();
        map.put("page", "1");
        if (url.indexOf("showActivity") != -1) {
            map.put("activityType", activityType);
            map.put("describeId", describeId);
        }
        if (!StringUtils.isEmpty(searchKey)) {
            map.put("searchKey", searchKey);
        }
        map.put("sort", sort);

        ServerRequest.requestHttp(context, url, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                Log.d("STAG", result);
                List<HomePageDataInfo> listHomePages = JSON.parseArray(result, HomePageDataInfo.class);
                // The list is cleared before adding, so a refresh replaces the items rather than
                // appending. A null or empty result swaps the list for the empty-data view.
                homePageDataInfoList.clear();
                if (listHomePages != null && listHomePages.size() > 0) {
                    homePageDataInfoList.addAll(listHomePages);
                    page = 1;
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    ll_null_data.setVisibility(View.GONE);
                } else {
                    mRefreshLayout.setVisibility(View.GONE);
                    ll_null_data.setVisibility(View.VISIBLE);
                }
                mRefreshLayout.endRefreshing();
                productListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg) {
                Toasts.showTips(context, R.mipmap.img_error, errorMsg);
                mRefreshLayout.endRefreshing();

                // On failure, the list view is hidden even if items from an earlier load are still
                // in homePageDataInfoList.
                mRefreshLayout.setVisibility(View.GONE);
                ll_null_data.setVisibility(View.VISIBLE);
            }
        });
    }

    public void requestLoad() {
        // Incremented before the request so the map carries the next page number, here as an int.
        page++;
        Map<String, Object> map = new HashMap();
        map.put("page", page);
        if (url.indexOf("showActivity") != -1) {
            map.put("activityType", activityType);
            map.put("describeId", describeId);
        }
        if (!StringUtils.isEmpty(searchKey)) {
            map.put("searchKey", searchKey);
        }
        map.put("sort", sort);
        ServerRequest.requestHttp(context, url, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                List<HomePageDataInfo> listHomePages = JSON.parseArray(result, HomePageDataInfo.class);
                if (listHomePages != null && listHomePages.size() > 0) {
                    // Appends to the shared list, so earlier pages stay in place.
                    homePageDataInfoList.addAll(listHomePages);
                    productListAdapter.notifyDataSetChanged();
                } else {
                    page--;
                }
                mRefreshLayout.endLoadingMore();
            }

            @Override
            public void onFailure(String errorMsg) {
                Toasts.showTips(context, R.mipmap.img_error, errorMsg);
                page--;
                mRefreshLayout.endLoadingMore();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart button shows only when a user id is present. The badge is redrawn on every
        // resume so that count changes made on other screens appear.
        if (StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
            ll_go_cart.setVisibility(View.GONE);
        } else {
            ll_go_cart.setVisibility(View.VISIBLE);
            BadgeUtils.setViewBadgeReception(context, cart_num, Integer.parseInt(AppContext.getInstance().getUserInfo().getCountCar()), 20);
        }
    }
}
