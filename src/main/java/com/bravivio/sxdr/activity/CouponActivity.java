/*
 * Shows the current user's coupons in a pull-to-refresh list, split by two tabs for unused and
 * used coupons. onCreate reads the optional isShow and price extras before initView runs, so the
 * adapter is built with them. initView wires up the tabs, the refresh layout and the list, then
 * starts a refresh. Every refresh, from that first call or from a tab switch, reaches requestRef
 * through the delegate callback. requestRef posts the user id and the selected tab's state, then
 * refills the shared coupon list in place and switches between the list and the empty-data view.
 */
package com.bravivio.sxdr.activity;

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
import com.bravivio.sxdr.adapter.CouponAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.CouponInfo;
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
 * @name 优惠券
 */
public class CouponActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    @Override
    public void initView() {
        setMyTitle("抵扣券");
        // The titles and both icon arrays are read at the same index, and mTitles' length drives
        // the loop, so each icon array needs at least that many entries.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        CommonTabLayout tabLayout = (CommonTabLayout) findViewById(R.id.tl_4);
        tabLayout.setTabData(mTabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The tab position is used directly as the state sent to the server: tab 0 gives 0
                // (unused) and tab 1 gives 1 (used).
                takeState = position;
                mRefreshLayout.beginRefreshing();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        ll_null_data = (LinearLayout) findViewById(R.id.ll_null_data);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mRefreshLayout);
        // The delegate has to be set before the beginRefreshing call at the end of initView;
        // otherwise starting a refresh would never reach requestRef.
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder ultimateViewHolder = new BGAMoocStyleRefreshViewHolder(context, true);
        ultimateViewHolder.setUltimateColor(android.R.color.white);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        // The adapter holds this same list instance, and requestRef clears and refills it rather
        // than replacing it, so notifyDataSetChanged shows the new rows.
        couponAdapter = new CouponAdapter(context, couponInfoList, isShow, sumPrice);
        recycler_view.setAdapter(couponAdapter);
        // The first load uses takeState's default of 0, which matches the unused tab.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    BGARefreshLayout mRefreshLayout;

    //未使用/已使用
    private final String[] mTitles = {"未使用", "已使用"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private int[] mIconUnselectIds = {
            R.mipmap.tab_more_unselect, R.mipmap.tab_more_unselect};
    private int[] mIconSelectIds = {
            R.mipmap.tab_more_unselect, R.mipmap.tab_more_unselect};
    private RecyclerView recycler_view;
    private CouponAdapter couponAdapter;
    private List<CouponInfo> couponInfoList = new ArrayList<>();
    private LinearLayout ll_null_data;

    private int takeState;//未使用：0  已使用：1
    private double sumPrice;
    private boolean isShow = false;//可用优惠券列表


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_coupon);
        // With no extras, isShow stays false and sumPrice stays 0.0 when the adapter is created.
        if (getIntent().getExtras() != null) {
            isShow = getIntent().getExtras().getBoolean("isShow");
            sumPrice = getIntent().getExtras().getDouble("price");
        }
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        requestRef();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false turns off load-more, so each refresh reloads the whole list for the
        // selected tab.
        return false;
    }

    public void requestRef() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());//用户ID
        // The state is sent as a string; for example, the used tab sends "1".
        map.put("takeState", "" + takeState);//使用状态(0：未使用，1：已使用)

        ServerRequest.requestHttp(context, ServerUrl.showCoupon, map, "",
                new ServerResultListener() {
                    @Override
                    public void onSuccess(String json, String msg) {
                        List<CouponInfo> couponInfos = JSON.parseArray(json, CouponInfo.class);
                        // Clearing first makes a refresh replace the rows instead of appending to
                        // them. A null or empty result leaves the list empty and shows the
                        // empty-data view.
                        couponInfoList.clear();

                        if (couponInfos != null && couponInfos.size() > 0) {
                            couponInfoList.addAll(couponInfos);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            ll_null_data.setVisibility(View.GONE);
                        } else {
                            mRefreshLayout.setVisibility(View.GONE);
                            ll_null_data.setVisibility(View.VISIBLE);
                        }

                        // Refreshing is ended on both the success and the failure path, so the
                        // spinner does not stay visible.
                        mRefreshLayout.endRefreshing();
                        couponAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(String msg) {
                        Toasts.showTips(context, R.mipmap.img_error, msg);
                        // On failure the previous rows stay in couponInfoList, but the list is
                        // hidden behind the empty-data view.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.setVisibility(View.GONE);
                        ll_null_data.setVisibility(View.VISIBLE);
                    }
                });
    }
}
