/*
 * Shows a paged list of comments for the target named by the "targetId" intent extra, with five
 * filter tabs that each set commentType and restart the refresh. Starting a refresh, whether from
 * initView, a tab tap or a pull-down, calls requestRef to replace the list with page 1 and
 * countComment to fill the five per-tab counts. Pulling up calls requestLoad to append the next
 * page, but only once at least 10 comments are shown. The list is handed to the adapter once and
 * then changed in place, so each change is followed by notifyDataSetChanged. The page field holds
 * the last page that loaded and is rolled back when a load brings nothing or fails.
 */
package com.bravivio.sxdr.activity;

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
import com.bravivio.sxdr.adapter.ShowPLListAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.CountInfo;
import com.bravivio.sxdr.entity.GoodCommmentInfo;
import com.bravivio.sxdr.listener.AutoLoadScrollListenerRecyclerView;
import com.bravivio.sxdr.listener.OnScrolledListener;
import com.bravivio.sxdr.listener.ServerResultListeners;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表
 */

public class ShowPLListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Set as the delegate in initView, so its pull-down and pull-up gestures arrive here as
     * onBGARefreshLayoutBeginRefreshing and onBGARefreshLayoutBeginLoadingMore.
     */
    BGARefreshLayout mRefreshLayout;
    private RecyclerView recycler_view;
    private ShowPLListAdapter showPLListAdapter;
    private TextView tv_01, tv_02, tv_03, tv_04, tv_05;
    private TextView tv_num_01, tv_num_02, tv_num_03, tv_num_04, tv_num_05;
    /**
     * The adapter holds this same list object, so it is only cleared and appended to, never
     * reassigned; a new list would leave the adapter showing the old one.
     */
    private List<GoodCommmentInfo> goodCommmentInfoList = new ArrayList<>();
    /**
     * Stays null when the intent has no extras, and is then sent as null in both the list and the
     * count requests.
     */
    private String targetId;
    /**
     * Filter sent with every list request; "-1" matches the first tab, which is the one selected
     * when the screen opens, and only onClick changes it.
     */
    private String commentType = "-1";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_show_pl_list);
        // getExtras() returns null when the starting intent carried no extras, so the read is
        // guarded.
        if (getIntent().getExtras() != null) {
            targetId = getIntent().getExtras().getString("targetId");
        }
        // initView starts the first refresh, which reads targetId, so the extra must be read
        // before this call.
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("全部评价");

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mRefreshLayout);
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(context, true);
        moocStyleRefreshViewHolder.setUltimateColor(android.R.color.white);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        recycler_view.addOnScrollListener(new AutoLoadScrollListenerRecyclerView(new OnScrolledListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        }));

        // Binds the adapter to goodCommmentInfoList itself, which requestRef and requestLoad later
        // fill.
        showPLListAdapter = new ShowPLListAdapter(context, goodCommmentInfoList);
        recycler_view.setAdapter(showPLListAdapter);

        // Fires onBGARefreshLayoutBeginRefreshing, which loads the first page and the counts; the
        // empty initData relies on this.
        mRefreshLayout.beginRefreshing();

        // The five tab rows send their taps to this activity's onClick.
        findViewById(R.id.ll_01).setOnClickListener(this);
        findViewById(R.id.ll_02).setOnClickListener(this);
        findViewById(R.id.ll_03).setOnClickListener(this);
        findViewById(R.id.ll_04).setOnClickListener(this);
        findViewById(R.id.ll_05).setOnClickListener(this);

        tv_01 = (TextView) findViewById(R.id.tv_01);
        tv_02 = (TextView) findViewById(R.id.tv_02);
        tv_03 = (TextView) findViewById(R.id.tv_03);
        tv_04 = (TextView) findViewById(R.id.tv_04);
        tv_05 = (TextView) findViewById(R.id.tv_05);


        tv_num_01 = (TextView) findViewById(R.id.tv_num_01);
        tv_num_02 = (TextView) findViewById(R.id.tv_num_02);
        tv_num_03 = (TextView) findViewById(R.id.tv_num_03);
        tv_num_04 = (TextView) findViewById(R.id.tv_num_04);
        tv_num_05 = (TextView) findViewById(R.id.tv_num_05);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initClick() {
    }

    @Override
    public void onClick(View v) {
        // Each tab case paints its own label and count blue, paints the other eight views gray,
        // sets commentType and restarts the refresh. For example, tapping ll_03 sets commentType
        // to "1", so the next request asks for page 1 with commentType=1.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_01:
                tv_01.setTextColor(getResources().getColor(R.color.common_font_blue));
                tv_num_01.setTextColor(getResources().getColor(R.color.common_font_blue));

                tv_02.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_03.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_04.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_05.setTextColor(getResources().getColor(android.R.color.darker_gray));

                tv_num_02.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_03.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_04.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_05.setTextColor(getResources().getColor(android.R.color.darker_gray));

                commentType = "-1";
                // Going through beginRefreshing rather than calling requestRef directly shows the
                // refresh header and also reloads the counts through the delegate.
                mRefreshLayout.beginRefreshing();
                break;
            case R.id.ll_02:
                tv_02.setTextColor(getResources().getColor(R.color.common_font_blue));
                tv_num_02.setTextColor(getResources().getColor(R.color.common_font_blue));

                tv_01.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_03.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_04.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_05.setTextColor(getResources().getColor(android.R.color.darker_gray));

                tv_num_01.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_03.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_04.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_05.setTextColor(getResources().getColor(android.R.color.darker_gray));

                commentType = "0";
                mRefreshLayout.beginRefreshing();
                break;
            case R.id.ll_03:
                tv_03.setTextColor(getResources().getColor(R.color.common_font_blue));
                tv_num_03.setTextColor(getResources().getColor(R.color.common_font_blue));

                tv_01.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_02.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_04.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_05.setTextColor(getResources().getColor(android.R.color.darker_gray));

                tv_num_01.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_02.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_04.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_05.setTextColor(getResources().getColor(android.R.color.darker_gray));

                commentType = "1";
                mRefreshLayout.beginRefreshing();
                break;
            case R.id.ll_04:
                tv_04.setTextColor(getResources().getColor(R.color.common_font_blue));
                tv_num_04.setTextColor(getResources().getColor(R.color.common_font_blue));

                tv_01.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_02.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_03.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_05.setTextColor(getResources().getColor(android.R.color.darker_gray));

                tv_num_01.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_02.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_03.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_05.setTextColor(getResources().getColor(android.R.color.darker_gray));

                commentType = "2";
                mRefreshLayout.beginRefreshing();
                break;
            case R.id.ll_05:
                tv_05.setTextColor(getResources().getColor(R.color.common_font_blue));
                tv_num_05.setTextColor(getResources().getColor(R.color.common_font_blue));

                tv_01.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_02.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_03.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_04.setTextColor(getResources().getColor(android.R.color.darker_gray));

                tv_num_01.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_02.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_03.setTextColor(getResources().getColor(android.R.color.darker_gray));
                tv_num_04.setTextColor(getResources().getColor(android.R.color.darker_gray));

                commentType = "3";
                mRefreshLayout.beginRefreshing();
                break;
        }
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
//下拉刷新
        requestRef();
        // The count request sends no commentType, so the five counts stay the same whichever tab
        // is selected.
        countComment();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
//上拉加载
        if (goodCommmentInfoList != null && goodCommmentInfoList.size() >= 10) {
            requestLoad();
            return true;
        }
        return false;
    }

    /**
     * Page number of the last successful load; requestRef resets it to 1 and requestLoad moves it
     * forward.
     */
    int page = 1;

    public void requestRef() {
        Map<String, Object> map = new HashMap<>();
        map.put("targetType", "0");
        map.put("targetId", targetId);
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("commentType", commentType);
        // Sent as the string "1", while requestLoad sends an Integer under the same key.
        map.put("page", "1");
        ServerRequest.requestHttp(context, ServerUrl.showComment, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                // JSON.parseArray may return null when the result is empty, which the check below
                // handles.
                List<GoodCommmentInfo> temp = JSON.parseArray(result, GoodCommmentInfo.class);

                // The list is cleared before the size check, so an empty response also empties the
                // list.
                goodCommmentInfoList.clear();
                if (temp != null && temp.size() > 0) {
                    goodCommmentInfoList.addAll(temp);
                    // Resetting here makes the next requestLoad ask for page 2, even if a previous
                    // filter had paged further.
                    page = 1;
                    mRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    // With no comments for this filter, the whole refresh layout, including the
                    // pull header, is hidden; a tab tap can still start a new refresh.
                    mRefreshLayout.setVisibility(View.GONE);
                }
                // Ends the header animation before the adapter redraws, on both the empty and the
                // non-empty path.
                mRefreshLayout.endRefreshing();
                showPLListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
                mRefreshLayout.endRefreshing();
                // On failure the list keeps its earlier contents, but the layout is hidden.
                mRefreshLayout.setVisibility(View.GONE);
            }
        });
    }

    public void requestLoad() {
        // The page is raised before the request is sent, so from page 1 the request asks for page
        // 2; the callbacks lower it again if that page brings nothing or the request fails.
        page++;
        Map<String, Object> map = new HashMap<>();
        map.put("targetType", "0");
        map.put("targetId", targetId);
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("commentType", commentType);
        // Sent as an Integer, unlike the string "1" used by requestRef.
        map.put("page", page);
        ServerRequest.requestHttp(context, ServerUrl.showComment, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                List<GoodCommmentInfo> temp = JSON.parseArray(result, GoodCommmentInfo.class);

                if (temp != null && temp.size() > 0) {
                    goodCommmentInfoList.addAll(temp);
                    showPLListAdapter.notifyDataSetChanged();
                } else {
                    // An empty page undoes the increment, so the next pull-up asks for the same
                    // page again.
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

    /**
     * Uses requestHttps with a ServerResultListeners callback, whose onFailure also receives a
     * result code, and sends only the target, not the user or the filter.
     */
    public void countComment() {
        Map<String, Object> map = new HashMap<>();
        map.put("targetType", "0");
        map.put("targetId", targetId);
        ServerRequest.requestHttps(context, ServerUrl.countComment, map, "", new ServerResultListeners() {
            @Override
            public void onSuccess(String json, String msg) {
                CountInfo countInfo = JSON.parseObject(json, CountInfo.class);
                if (countInfo != null) {
                    // Concatenating with "" turns each count into a String, so setText shows it as
                    // text; count_a to count_e fill the tabs in order ll_01 to ll_05.
                    tv_num_01.setText(countInfo.getCount_a() + "");
                    tv_num_02.setText(countInfo.getCount_b() + "");
                    tv_num_03.setText(countInfo.getCount_c() + "");
                    tv_num_04.setText(countInfo.getCount_d() + "");
                    tv_num_05.setText(countInfo.getCount_e() + "");
                }
            }

            @Override
            public void onFailure(String resultCode, String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }
}
