/*
 * Lists the current user's withdrawal records with pull-to-refresh and paging. A refresh always
 * asks showTake for page 1 and replaces the shared list, while a load-more asks for the next page
 * and appends to it. The page counter is the only state kept between requests, and it is rolled
 * back when a load-more brings nothing or fails. The adapter holds the same list object as the
 * activity, so each change to the list is followed by notifyDataSetChanged. An empty or failed
 * refresh hides the list and shows the tvNull placeholder instead.
 */
package com.bravivio.sxdr.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.TiXianRecord;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TXRecordActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    BGARefreshLayout mRefreshLayout;
    private ListView recycler_view;
    private TextView tvNull;

    /**
     * Shared with the adapter by reference; it is changed in place with clear and addAll and never
     * reassigned, so the adapter keeps seeing it.
     */
    private List<TiXianRecord> list = new ArrayList<>();
    private TXRecordAdapter txRecordAdapter;
    /**
     * The last page already loaded. requestLoad raises it before asking and lowers it again when
     * nothing arrives.
     */
    int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx_record);
        beginView();
        initView();
        initData();
        initClick();
        setMyTitle("提现记录");
    }

    @Override
    public void initView() {

        tvNull = (TextView) findViewById(R.id.tvNull);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mRefreshLayout);
        // The delegate must be set before beginRefreshing below, because starting a refresh calls
        // back into onBGARefreshLayoutBeginRefreshing.
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(context, true);
        moocStyleRefreshViewHolder.setUltimateColor(android.R.color.white);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        recycler_view = (ListView) findViewById(R.id.recycler_view);

        txRecordAdapter = new TXRecordAdapter(this, list);
        recycler_view.setAdapter(txRecordAdapter);

        // Starts the first load at creation, since the refresh reaches requestRef through the
        // delegate.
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
        switch (v.getId()){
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

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        //上拉加载
        if(list == null || list.size() < 10){
            // With fewer than 10 records loaded, no further page is asked for, and false tells the
            // layout that no loading has started. For example, 7 records stop here while 10 go on
            // to requestLoad.
            return false;
        }
        requestLoad();
        // true means loading has begun; requestLoad ends it with endLoadingMore on both success
        // and failure.
        return true;
    }

    private void requestRef(){
        Map<String,Object> map = new HashMap<>();
        // A refresh always asks for the first page, whatever page currently holds.
        map.put("page", "1");
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ServerRequest.requestHttp(context, ServerUrl.showTake, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                List<TiXianRecord> records = JSON.parseArray(result, TiXianRecord.class);
                // The list is cleared before the check, so an empty reply leaves no stale rows
                // behind.
                list.clear();
                if (records != null && records.size() > 0) {
                    list.addAll(records);
                    // page is reset only when records arrive; an empty reply leaves the old value
                    // in place.
                    page = 1;
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    tvNull.setVisibility(View.GONE);
                } else {
                    mRefreshLayout.setVisibility(View.GONE);
                    tvNull.setVisibility(View.VISIBLE);
                }
                mRefreshLayout.endRefreshing();
                txRecordAdapter.notifyDataSetChanged();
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

    private void requestLoad(){
        // Raised before the request. From page 1 this asks for page 2, and an empty reply puts
        // page back to 1, so the next pull asks for page 2 again.
        page++;
        Map<String,Object> map = new HashMap<>();
        map.put("page", page);
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ServerRequest.requestHttp(context, ServerUrl.showTake, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                List<TiXianRecord> records = JSON.parseArray(result, TiXianRecord.class);
                if (records != null && records.size() > 0) {
                    list.addAll(records);
                    txRecordAdapter.notifyDataSetChanged();
                }else {
                    page--;
                }
                mRefreshLayout.endLoadingMore();
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
                // Undo the raise, so the page that failed is asked for again on the next pull.
                page--;
                mRefreshLayout.endLoadingMore();
            }
        });
    }

    /**
     * Adapter over the activity's record list; its own list and context fields shadow the
     * activity's fields of the same names.
     */
    public class TXRecordAdapter extends BaseAdapter{

        private Context context;
        private List<TiXianRecord> list;
        private LayoutInflater mInflater;

        public TXRecordAdapter(Context context, List<TiXianRecord> list) {
            this.context = context;
            this.list = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty and yields no item, so the ListView shows no rows.
            return list == null ? 0 :list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null :list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // A row is inflated only when there is none to recycle. Its four TextViews are looked
            // up once and kept in a ViewHolder stored as the view's tag, which the else branch
            // reads back.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_tx_record, null);
                mViewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
                mViewHolder.tvState = (TextView) convertView.findViewById(R.id.tvState);
                mViewHolder.tvAliCode = (TextView) convertView.findViewById(R.id.tvAliCode);
                mViewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Each field gets a fixed label in front; for example, a take money of 50 shows as
            // 提现金额: 50元.
            mViewHolder.tvMoney.setText("提现金额: " + list.get(position).getTakeMoney() + "元");
            mViewHolder.tvState.setText("提现状态: " + list.get(position).getTakeMoneyStateStr());
            mViewHolder.tvAliCode.setText("提现支付宝: " + list.get(position).getAliCode());
            mViewHolder.tvTime.setText("申请时间: " + list.get(position).getTakeDateTime());
            return convertView;
        }

        class ViewHolder{
            TextView tvMoney,tvState,tvAliCode,tvTime;
        }
    }
}
