/*
 * Lists the user's pending contact requests from checkContact in a RecyclerView through
 * NewUserAdapter. initData posts the userId and replaces the contents of the shared userInfoList
 * with the parsed answer. It runs once from onCreate and again on each "onRefUser" broadcast that
 * arrives while the activity exists. The receiver is registered after initView, so a reload always
 * finds the adapter, and it is removed in onDestroy.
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

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.NewUserAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新的朋友: the user's contact requests still waiting (contactState "0"), sent and received. An
 * accepted or ignored request leaves the list on the "onRefUser" reload.
 */
public class NewUserActivity extends BaseActivity {

    private NewUserAdapter newUserAdapter;
    /**
     * NewUserAdapter holds this same list, so reloads clear and refill it in place and never
     * reassign it.
     */
    private List<UserInfo> userInfoList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_user);
        beginView();
        initView();
        initData();
        initClick();
        registerBoradcastReceiver();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloading the whole list rather than removing one row keeps the screen in step with
            // the server after any accept or ignore.
            if (intent.getAction().equals("onRefUser")) {
                initData();
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("onRefUser");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void initView() {
        setMyTitle("新的朋友");
        RecyclerView recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        newUserAdapter = new NewUserAdapter(context, userInfoList);
        recycler_view.setAdapter(newUserAdapter);
    }

    @Override
    public void initData() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ServerRequest.requestHttp(context, ServerUrl.checkContact, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String data, String msg) {
                List<UserInfo> userInfos = JSON.parseArray(data, UserInfo.class);
                // Clearing first makes a reload replace the rows instead of appending them; a null
                // parse leaves the list empty.
                userInfoList.clear();
                if (userInfos != null) {
                    userInfoList.addAll(userInfos);
                }
                newUserAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the rows from the last successful load stay on screen.
                Toasts.showTips(context, R.mipmap.img_error, msg);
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
        }
    }
}
