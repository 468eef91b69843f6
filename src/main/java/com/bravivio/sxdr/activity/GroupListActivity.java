/*
 * Shows the groups returned by ChatUtil in a vertical RecyclerView. initView builds the adapter
 * over the emGroups list, then initData asks ChatUtil for the groups with a Handler whose callback
 * refills that same list and notifies the adapter; the back control closes the screen.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravivio.androidhxbase.chat.ChatUtil;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.GroupListAdapter;
import com.bravivio.sxdr.listener.AutoLoadScrollListenerRecyclerView;
import com.bravivio.sxdr.listener.OnScrolledListener;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity {

    private RecyclerView recycler_view;
    private GroupListAdapter groupListAdapter;
    /**
     * Passed to the adapter in initView; the handler in initData clears and refills this same list
     * instead of replacing it.
     */
    List<EMGroup> emGroups = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_grouplist);
        beginView();
        // initView must run before initData, because the handler in initData calls
        // notifyDataSetChanged on the adapter that initView creates.
        initView();
        initData();
        initClick();
    }


    @Override
    public void initView() {
        setMyTitle("群聊列表");
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        recycler_view.addOnScrollListener(new AutoLoadScrollListenerRecyclerView(new OnScrolledListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {

            }
        }));
        groupListAdapter = new GroupListAdapter(context, emGroups);
        recycler_view.setAdapter(groupListAdapter);
    }

    @Override
    public void initData() {
        //获取群组列表
        ChatUtil.getInstance().getGroups(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                List<EMGroup> grouplist = (List<EMGroup>) msg.obj;
                // The list is cleared before the null check, so a null or empty result leaves it
                // empty rather than keeping earlier groups.
                emGroups.clear();
                if (grouplist != null && grouplist.size() > 0) {
                    emGroups.addAll(grouplist);
                }
                groupListAdapter.notifyDataSetChanged();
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
