/*
 * Lists the products of one order for review and closes itself when the "onPLColse" broadcast
 * arrives. onCreate reads the extras before initView, because initView hands productInfos and
 * orderId straight to PLShowGoodAdapter. The receiver is registered at the end of onCreate and
 * unregistered in onDestroy, so it is active for the whole life of the screen.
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

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.PLShowGoodAdapter;
import com.bravivio.sxdr.entity.ProductInfo;

import java.util.List;

/**
 * 评价晒单: the products of an order ("orderId", "ProductInfos"), each opening PLActivity. The
 * screen closes on "onPLColse", after a review was sent.
 */
public class PLShowGoodActivity extends BaseActivity {

    private String orderId;
    private List<ProductInfo> productInfos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pl_show_good);
        // Without extras both fields stay null, and initView passes those nulls to the adapter.
        if (getIntent().getExtras() != null) {
            orderId = getIntent().getExtras().getString("orderId");
            productInfos = (List<ProductInfo>) getIntent().getExtras().getSerializable("ProductInfos");
        }
        beginView();
        initView();
        initData();
        initClick();
        registerBoradcastReceiver();
    }

    /**
     * Any broadcast with the action "onPLColse" finishes this screen, whichever component sends
     * it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("onPLColse")) {
                finish();
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("onPLColse");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate. Without it the receiver would still be
        // registered after the activity is gone.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void initView() {
        setMyTitle("评价晒单");
        RecyclerView recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the order id together with the product list. Each row can therefore
        // open the review for its product within this order.
        recycler_view.setAdapter(new PLShowGoodAdapter(context, productInfos, orderId));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {

    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here. It finishes the screen without setting a result.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
