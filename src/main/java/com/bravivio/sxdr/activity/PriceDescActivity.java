/*
 * Shows the user's reward balance and a paged list of balance records, with pull-to-refresh and
 * load-more. Setting the delegate and calling beginRefreshing in initView triggers requestRef,
 * which replaces the list with page 1. Load-more calls requestLoad, which appends the next page
 * and rolls the page counter back when nothing arrives. The balance is fetched separately in
 * onResume, so it is fetched again whenever the screen comes back to the front, such as after the
 * withdrawal screen opened by the right-hand text.
 */
package com.bravivio.sxdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.MoneyRecordAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.entity.UserMoneyRecord;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：奖励余额明细
 */
public class PriceDescActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView recycler_view;
    private MoneyRecordAdapter moneyRecordAdapter;
    /**
     * The adapter holds this same list, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<UserMoneyRecord> list = new ArrayList<>();
    private TextView tvNull, tv_price;
    BGARefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_price_desc);
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        tv_price = (TextView) findViewById(R.id.tv_price);
        tvNull = (TextView) findViewById(R.id.tvNull);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mRefreshLayout);
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(context, true);
        moocStyleRefreshViewHolder.setUltimateColor(android.R.color.white);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));
        recycler_view = (ListView) findViewById(R.id.recycler_view);
        moneyRecordAdapter = new MoneyRecordAdapter(this, list);
        recycler_view.setAdapter(moneyRecordAdapter);
        // Starting the refresh calls onBGARefreshLayoutBeginRefreshing and so loads the first
        // page. It comes after the adapter is attached because the reply notifies that adapter.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void initData() {
        setMyTitle("奖励余额");
        setMyRightText("提现");
    }


    @Override
    protected void onResume() {
        super.onResume();
        UserInfo userInfo = AppContext.getInstance().getUserInfo();
        // The Handler is created in onResume on the main thread, so handleMessage can set the text
        // directly; it expects a UserInfo in msg.obj.
        ServerRequest.refUserInfo(context, userInfo.getUserId(), userInfo.getUserId(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                UserInfo userInfo = (UserInfo) msg.obj;
                tv_price.setText(userInfo.getBalance() + "元");
            }
        });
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
            case R.id.ll_right:
                startActivity(new Intent(context, TXActivity.class));
                break;
            default:
                break;
        }
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        requestRef();
    }

    private void requestRef() {
        Map<String, Object> map = new HashMap<>();
        // A refresh always asks for page "1", whatever page load-more had reached.
        map.put("page", "1");
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ServerRequest.requestHttp(context, ServerUrl.showMoneyDetails, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                List<UserMoneyRecord> records = JSON.parseArray(json, UserMoneyRecord.class);
                // The list is cleared before the reply is checked, so an empty reply also empties
                // the shown list and swaps the layout for the tvNull message.
                list.clear();
                if (records != null && records.size() > 0) {
                    list.addAll(records);
                    // Resetting page to 1 makes the next load-more ask for page 2.
                    page = 1;
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    tvNull.setVisibility(View.GONE);
                } else {
                    mRefreshLayout.setVisibility(View.GONE);
                    tvNull.setVisibility(View.VISIBLE);
                }
                // endRefreshing runs on both branches so the pull indicator never stays spinning.
                mRefreshLayout.endRefreshing();
                moneyRecordAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
                mRefreshLayout.endRefreshing();
                mRefreshLayout.setVisibility(View.GONE);
                tvNull.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Load-more starts only once at least ten records are shown; with 7 records it returns
        // false and sends nothing. It returns true only when a request was started.
        if (list != null && list.size() >= 10) {
            requestLoad();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The last page that returned records; requestLoad raises it before asking and lowers it again
     * when nothing comes back.
     */
    int page = 1;

    private void requestLoad() {
        // Incremented before sending and rolled back on an empty reply or failure, e.g. page 2
        // returns nothing → page back to 1, so the next load-more asks for page 2 again.
        page++;
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ServerRequest.requestHttp(context, ServerUrl.showMoneyDetails, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                List<UserMoneyRecord> records = JSON.parseArray(json, UserMoneyRecord.class);
                if (records != null && records.size() > 0) {
                    list.addAll(records);
                    moneyRecordAdapter.notifyDataSetChanged();
                } else {
                    page--;
                }
                // endLoadingMore runs on every outcome so the footer is released even when no
                // records arrive.
                mRefreshLayout.endLoadingMore();
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
                page--;
                mRefreshLayout.endLoadingMore();
            }
        });
    }
}
