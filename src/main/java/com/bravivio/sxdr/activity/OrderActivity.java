/*
 * Lists the current user's orders, filtered by one of six status tabs, with pull-to-refresh and
 * page-by-page loading. The selected tab is turned into the orderState sent to the server: tab 4
 * sends 7, tab 5 sends 4, and the others send their own index. Every reload calls
 * mRefreshLayout.beginRefreshing: in initView, on a tab change, and when an "onRefOrder" broadcast
 * arrives. The layout then calls onBGARefreshLayoutBeginRefreshing, which runs requestRef to
 * replace the list with page 1. Pulling past the end calls onBGARefreshLayoutBeginLoadingMore,
 * which may run requestLoad to append the next page. orderInfoList is the same list the
 * OrderAdapter shows, so each change to it is followed by notifyDataSetChanged.
 */
package com.bravivio.sxdr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.OrderAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.OrderInfo;
import com.bravivio.sxdr.entity.TabEntity;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.view.Toasts;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单
 */

public class OrderActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{
    private LinearLayout ll_null_order;
    private RecyclerView recycler_view;
    /**
     * The number of titles sets the number of tabs; both icon arrays are read with the same index,
     * so each needs at least six entries.
     */
    private final String[] mTitles = {
            "待付款", "待发货", "待收货", "待评价", "已完成", "退换货"
    };
    /**
     * Filled once in initView, one TabEntity per title.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private int[] mIconUnselectIds = {
            R.mipmap.tab_contact_unselect, R.mipmap.tab_contact_unselect,
            R.mipmap.tab_contact_unselect, R.mipmap.tab_more_unselect,
            R.mipmap.tab_more_unselect, R.mipmap.tab_more_unselect};
    private int[] mIconSelectIds = {
            R.mipmap.tab_contact_unselect, R.mipmap.tab_contact_select,
            R.mipmap.tab_contact_unselect, R.mipmap.tab_more_select,
            R.mipmap.tab_more_unselect, R.mipmap.tab_more_unselect};

    /**
     * position is the selected tab (0-5). orderState is the state sent to the server, which is
     * not always the same number.
     */
    private int position, orderState;
    BGARefreshLayout mRefreshLayout;
    /**
     * Created once and shared with OrderAdapter; it is only cleared and appended to, never
     * replaced, so the adapter always sees the current list.
     */
    private List<OrderInfo> orderInfoList = new ArrayList<>();
    private OrderAdapter orderAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order);
        // Without extras, position and orderState both stay 0, so the first tab and state 0 are
        // used.
        if (getIntent().getExtras() != null) {
            position = getIntent().getExtras().getInt("index");
            // tab position -> order state, same mapping as the tab listener
            if(position == 4){
                orderState = 7;
            }else if(position == 5){
                orderState = 4;
            }else {
                orderState = position;
            }
        }

        beginView();
        initView();
        initData();
        initClick();

        // Registered after initView, so mRefreshLayout already exists when the receiver calls
        // beginRefreshing.
        registerBoradcastReceiver();
    }

    public void  registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        /** 表示接收哪些Action**/
        myIntentFilter.addAction("onRefOrder");
        /**注册广播接收**/
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    /**
     * Any "onRefOrder" broadcast reloads page 1 for the current orderState, for example after an
     * order's state changes on the detail screen.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("onRefOrder")){
                mRefreshLayout.beginRefreshing();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver stays registered for the whole
        // life of the activity.
        unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    public void initView() {
        setMyTitle("我的订单");
        ll_null_order = (LinearLayout) findViewById(R.id.ll_null_order);
        // Builds the tab data from the same index i across titles and both icon arrays.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        CommonTabLayout tabLayout = (CommonTabLayout) findViewById(R.id.tl_4);
        tabLayout.setTabData(mTabEntities);
        // The parameter shadows the position field, so the field keeps the starting tab; only
        // orderState follows the user's choice.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if(position == 4){
                    orderState = 7;//已完成
                }else if(position == 5){
                    orderState = 4;//退换货
                }else {
                    orderState = position;
                }

                // Starting a refresh makes the layout call onBGARefreshLayoutBeginRefreshing,
                // which requests page 1 with the new orderState.
                mRefreshLayout.beginRefreshing();
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // Selects the tab passed in the "index" extra. onCreate already derived orderState from it,
        // before initView ran.
        tabLayout.setCurrentTab(position);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mRefreshLayout);
        mRefreshLayout.setDelegate(this);
        // setUltimateColor takes a color resource id.
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(context, true);
        moocStyleRefreshViewHolder.setUltimateColor(android.R.color.white);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        // The adapter receives the same list instance that requestRef and requestLoad change.
        orderAdapter = new OrderAdapter(context, orderInfoList);
        recycler_view.setAdapter(orderAdapter);
        // Loads the first page for the orderState worked out in onCreate.
        mRefreshLayout.beginRefreshing();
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
            default:
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        requestRef();
    }

    /**
     * Asks for more only when at least 10 orders are shown: with 7 it returns false and sends no
     * request, with 10 or 23 it calls requestLoad and returns true, so the layout waits for
     * endLoadingMore.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        boolean haveFlag = false;
        if (orderInfoList != null && orderInfoList.size() >= 10) {
            requestLoad();
            haveFlag = true;
        }
        return haveFlag;
    }

    /**
     * Last page that loaded with results; requestLoad raises it before sending and lowers it again
     * if nothing comes back.
     */
    int page = 1;

    /**
     * Requests page 1 for the current orderState; page is sent as the string "1" here, while
     * requestLoad sends an Integer.
     */
    public void requestRef(){
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("page","1");
        map.put("orderState",""+orderState);
        ServerRequest.requestHttp(context, ServerUrl.showOrders, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String str, String message) {
                List<OrderInfo> orderInfos = JSON.parseArray(str,OrderInfo.class);
                // Cleared before adding, so switching tabs never mixes orders from two states; an
                // empty or null result leaves the list empty.
                orderInfoList.clear();
                if(orderInfos!=null&&orderInfos.size()>0){
                    orderInfoList.addAll(orderInfos);
                    // page is reset only when results arrive; an empty result leaves it as it was,
                    // but requestLoad cannot run then, since fewer than 10 orders are shown.
                    page = 1;
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    ll_null_order.setVisibility(View.GONE);
                }else{
                    // With no orders, the list is hidden and the empty placeholder is shown
                    // instead.
                    mRefreshLayout.setVisibility(View.GONE);
                    ll_null_order.setVisibility(View.VISIBLE);
                }
                mRefreshLayout.endRefreshing();
                orderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                Toasts.showTips(context, R.mipmap.img_error, message);
                mRefreshLayout.endRefreshing();
                // On failure the old list data is kept but hidden behind the placeholder, and the
                // refresh spinner is stopped.
                mRefreshLayout.setVisibility(View.GONE);
                ll_null_order.setVisibility(View.VISIBLE);
            }
        });
    }

    public void requestLoad(){
        // Raised before sending; if the request fails or returns nothing, it is rolled back. For
        // example, page 2 becomes 3, an empty reply sets it back to 2, and the next try asks for 3
        // again.
        page++;
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("page",page);
        map.put("orderState",""+orderState);
        ServerRequest.requestHttp(context, ServerUrl.showOrders, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String str, String message) {
                List<OrderInfo> orderInfos = JSON.parseArray(str,OrderInfo.class);
                if(orderInfos!=null&&orderInfos.size()>0){
                    // Appends without clearing, so earlier pages stay on screen.
                    orderInfoList.addAll(orderInfos);
                    orderAdapter.notifyDataSetChanged();
                }else{
                    page--;//页码恢复
                }
                // Called on every outcome, so the load-more state always ends.
                mRefreshLayout.endLoadingMore();
            }

            @Override
            public void onFailure(String message) {
                Toasts.showTips(context, R.mipmap.img_error, message);
                page--;//页码恢复
                mRefreshLayout.endLoadingMore();
            }
        });
    }

}
