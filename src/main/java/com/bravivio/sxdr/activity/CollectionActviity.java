/*
 * Shows the user's favourite products in a RecyclerView inside a BGARefreshLayout. All loading
 * goes through the refresh delegate: onResume calls beginRefreshing, which triggers
 * onBGARefreshLayoutBeginRefreshing. That method posts the userId to showCollection and replaces
 * the shared list's contents with the parsed answer. Success and failure both end the refresh, so
 * the header never stays spinning after an answer.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.CollectionAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.CollectionInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏. The list reloads on pull-to-refresh and each time the screen shows again, so a
 * favourite removed on the product page is gone on return.
 */
public class CollectionActviity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    BGARefreshLayout mRefreshLayout;
    private CollectionAdapter collectionAdapter;
    /**
     * CollectionAdapter holds this same list, so each refresh clears and refills it in place and
     * then notifies the adapter.
     */
    private List<CollectionInfo> collectionInfoList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_collection);
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("我的收藏");
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mRefreshLayout);
        mRefreshLayout.setDelegate(this);
        // The true flag enables the load-more footer, but the load-more callback below declines
        // every attempt.
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));
        RecyclerView recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        collectionAdapter = new CollectionAdapter(context, collectionInfoList);
        recycler_view.setAdapter(collectionAdapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first show after onCreate, which is why initData can stay empty
        // without the screen staying blank.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ServerRequest.requestHttp(context, ServerUrl.showCollection, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String data, String msg) {
                // parseArray can return null, for example for an empty body; the null check then
                // leaves the cleared list empty.
                List<CollectionInfo> newDataList = JSON.parseArray(data, CollectionInfo.class);
                collectionInfoList.clear();
                if (newDataList != null) {
                    collectionInfoList.addAll(newDataList);
                }
                // The refresh ends before the adapter is notified; both happen on every successful
                // answer, including an empty one.
                mRefreshLayout.endRefreshing();
                collectionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
                // On failure the previous rows stay on screen, because the list is not cleared.
                mRefreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The whole list comes from one request.
        return false;
    }
}
