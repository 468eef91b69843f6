/*
 * Shows the logged-in user's delivery addresses in a pull-to-refresh RecyclerView. Every load goes
 * through BGARefreshLayout: calling beginRefreshing fires the delegate callback, which runs
 * requestRef() against the showAddress endpoint and refills the shared addressInfoList. A load
 * starts when the view is built, and again whenever a "refAddress" broadcast arrives, which
 * AddAddressActivity sends after saving. The isIntent extra is only read here and passed on to
 * AddressListAdapter.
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
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.AddressListAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.AddressInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    BGARefreshLayout mRefreshLayout;
    private RecyclerView recycler_view;
    private AddressListAdapter addressListAdapter;
    private List<AddressInfo> addressInfoList = new ArrayList<>();
    private TextView tv_addAddress;
    private boolean isIntent = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_addresslist);
        // Guarded because the screen can be started without extras. In that case isIntent stays
        // false, as it also does when the "isIntent" key is missing.
        if (getIntent().getExtras()!=null) {
            isIntent = getIntent().getExtras().getBoolean("isIntent");
        }
        beginView();
        initView();
        initData();
        initClick();
        // The receiver lives from onCreate to onDestroy. A save made while this screen sits
        // beneath AddAddressActivity therefore still triggers a reload.
        registerBoradcastReceiver();
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("refAddress");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册广播
        unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refAddress")) {
                // Starts the refresh animation, which reaches requestRef() through the delegate
                // rather than by a direct call.
                mRefreshLayout.beginRefreshing();
            }
        }
    };

    @Override
    public void initView() {
        tv_addAddress = (TextView) findViewById(R.id.tv_addAddress);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mRefreshLayout);
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(context, true);
        moocStyleRefreshViewHolder.setUltimateColor(android.R.color.white);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);

        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        addressListAdapter = new AddressListAdapter(context, addressInfoList,isIntent);
        recycler_view.setAdapter(addressListAdapter);
        // Must come after setDelegate and setAdapter, because it fires the delegate and the reply
        // then notifies addressListAdapter.
        mRefreshLayout.beginRefreshing();

    }

    @Override
    public void initData() {
        setMyTitle("收货地址");
    }

    @Override
    public void initClick() {
        tv_addAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_addAddress:
                startActivity(new Intent(context, AddAddressActivity.class));
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout mRefreshLayout) {
        requestRef();

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false means pulling up never starts a load-more request, so the whole list
        // comes from one showAddress call.
        return false;
    }


    public void requestRef() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        // Sends only userId, and the reply is taken as the full list with no paging.
        ServerRequest.requestHttp(context, ServerUrl.showAddress, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String data, String msg) {
                List<AddressInfo> newDataList = JSON.parseArray(data, AddressInfo.class);
                // Clearing before adding makes each refresh replace the list rather than append to
                // it. A null or empty reply leaves the list empty.
                addressInfoList.clear();
                if (newDataList != null && newDataList.size() > 0) {
                    addressInfoList.addAll(newDataList);
                }
                // endRefreshing runs on both the success and failure paths, or the header would
                // stay in its refreshing state.
                mRefreshLayout.endRefreshing();
                addressListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the previously loaded addresses stay on screen, unlike
                // AddUserActivity, which clears its list.
                Toasts.showTips(context, R.mipmap.img_error, msg);
                mRefreshLayout.endRefreshing();
            }
        });
    }
}
