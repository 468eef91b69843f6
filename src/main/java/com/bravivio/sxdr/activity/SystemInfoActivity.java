/*
 * Shows a paged list of system notices for the current user's phone number, using the same refresh
 * and load-more flow as the comment list but without filters or counts. initView binds the adapter
 * to systemInfoList and starts a refresh, which calls requestRef to replace the list with page 1.
 * Pulling up calls requestLoad to append the next page once at least 10 notices are shown. The
 * page field holds the last page that loaded and is rolled back when a load brings nothing or
 * fails.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.SystemInfoAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.SystemInfo;
import com.bravivio.sxdr.listener.AutoLoadScrollListenerRecyclerView;
import com.bravivio.sxdr.listener.OnScrolledListener;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemInfoActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView recycler_view;
    private SystemInfoAdapter systemInfoAdapter;
    /**
     * The adapter holds this same list object, so it is only cleared and appended to, never
     * replaced.
     */
    private List<SystemInfo> systemInfoList = new ArrayList<>();
    private TextView tv_hiht, tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_systeminfo);

        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("系统通知");
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mRefreshLayout);
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(context, true);
        moocStyleRefreshViewHolder.setUltimateColor(android.R.color.white);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        systemInfoAdapter = new SystemInfoAdapter(context, systemInfoList);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        recycler_view.addOnScrollListener(new AutoLoadScrollListenerRecyclerView(new OnScrolledListener() {
            @Override
            public void onScrolled(RecyclerView mRecyclerView, int dx, int dy) {
            }
        }));

        recycler_view.setAdapter(systemInfoAdapter);
        // Fires onBGARefreshLayoutBeginRefreshing, which calls requestRef, so the first page loads
        // without any code in initData.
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
        }
    }

    /**
     * Page number of the last successful load; requestRef resets it to 1.
     */
    int page = 1;

    public void requestRef() {
        Map<String, Object> map = new HashMap<>();
        // Sent as the string "1", while requestLoad sends an Integer under the same key.
        map.put("page", "1");
        map.put("userPhone", AppContext.getInstance().getUserInfo().getUserPhone());
        ServerRequest.requestHttp(context, ServerUrl.showSystemMessage, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                List<SystemInfo> temp = JSON.parseArray(result, SystemInfo.class);

                // Cleared before the size check, so an empty response leaves an empty list.
                systemInfoList.clear();
                if (temp != null && temp.size() > 0) {
                    systemInfoList.addAll(temp);
                    page = 1;
                    mRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    // With no notices, the refresh layout is hidden along with its pull header.
                    mRefreshLayout.setVisibility(View.GONE);
                }
                mRefreshLayout.endRefreshing();
                systemInfoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
                mRefreshLayout.endRefreshing();
                // A failed load keeps the list showing, so that a pull tries again.
                mRefreshLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void requestLoad() {
        // Raised before the request is sent, so from page 1 this asks for page 2; an empty result
        // or a failure lowers it again.
        page++;
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("userPhone", AppContext.getInstance().getUserInfo().getUserPhone());
        ServerRequest.requestHttp(context, ServerUrl.showSystemMessage, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                List<SystemInfo> temp = JSON.parseArray(result, SystemInfo.class);

                if (temp != null && temp.size() > 0) {
                    systemInfoList.addAll(temp);
                    systemInfoAdapter.notifyDataSetChanged();
                } else {
                    // An empty page undoes the increment, so the next pull-up asks for the same
                    // page.
                    page--;
                }
                mRefreshLayout.endLoadingMore();
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
                // Undoes the increment so that a retry asks for the same page.
                page--;
                mRefreshLayout.endLoadingMore();
            }
        });

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
//下拉刷新
        requestRef();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
//上拉加载
        if (systemInfoList != null && systemInfoList.size() >= 10) {
            requestLoad();
            return true;
        }
        return false;
    }
}
