/*
 * Lists a group's member ids in a four-column staggered grid, taken from the EMClient group
 * manager's local group object rather than from the app server. initView creates the adapter over
 * userInfoList before calling getGroupUsers, which fills that list and notifies the adapter.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.GroupUserListForHXAdapter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 群用户列表
 */
public class GroupUserListForHXActivity extends BaseActivity {

    private RecyclerView recycler_view;
    private List<String> userInfoList = new ArrayList<>();
    private GroupUserListForHXAdapter groupUserListAdapter;

    /**
     * Read from the "groupId" extra and used only for the local group lookup.
     */
    private String groupId="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_userlist);
        if (getIntent().getExtras() != null) {
            groupId = getIntent().getExtras().getString("groupId");
        }
        beginView();
        initView();
        initData();
        initClick();
    }


    @Override
    public void initView() {
        setMyTitle("群成员");
        groupUserListAdapter = new GroupUserListForHXAdapter(context, userInfoList);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recycler_view.setAdapter(groupUserListAdapter);
        // Runs after setAdapter, because getGroupUsers notifies the adapter that shares the list
        // it fills.
        getGroupUsers();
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
     * 从环信获取
     */
    public void getGroupUsers() {
        // A group the manager does not hold leaves the list untouched.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        if (group != null) {
            userInfoList.clear();
            // The adapter is notified only when members were added; since this runs once on an
            // empty list, a group with no members shows nothing either way.
            if (group.getMembers() != null && group.getMembers().size() > 0) {
                userInfoList.addAll(group.getMembers());
                groupUserListAdapter.notifyDataSetChanged();
            }
        }
    }

}
