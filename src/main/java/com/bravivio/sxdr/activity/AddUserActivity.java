/*
 * Friend search screen. The right title action runs seach(), which sends the typed phone number as
 * searchKey to the searchUsers endpoint and shows the returned users in a RecyclerView through
 * AddUserAdapter. userInfoList is the one list shared with the adapter, so each result replaces
 * its contents in place and the adapter is then notified. A search for the logged-in user's own
 * phone is refused before any request is made.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.AddUserAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.listener.AutoLoadScrollListenerRecyclerView;
import com.bravivio.sxdr.listener.OnScrolledListener;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddUserActivity extends BaseActivity {

    private TextView tv_title, tv_submit;

    private RecyclerView recycler_view;
    private AddUserAdapter addUserAdapter;
    /**
     * This is the same list instance handed to AddUserAdapter. It must be changed in place and
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<UserInfo> userInfoList = new ArrayList<>();
    private EditText et_phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_user);
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("添加好友");
        setMyRightText("查找");
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        et_phone = (EditText) findViewById(R.id.et_phone);
        addUserAdapter = new AddUserAdapter(context, userInfoList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.addOnScrollListener(new AutoLoadScrollListenerRecyclerView(new OnScrolledListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        }));
        recycler_view.setAdapter(addUserAdapter);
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
            case R.id.ll_right:
                seach();
                break;
        }
    }

    /**
     * Checks for empty input first, then for the user's own phone, and only then sends a request.
     * The own-phone test is exact string equality with the stored phone.
     */
    public void seach() {
        String phone = et_phone.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            Toasts.showTips(context, R.mipmap.img_error, "请输入手机号");
        } else if (phone.equals(AppContext.getInstance().getUserInfo().getUserPhone())){
            Toasts.showTips(context, R.mipmap.img_error, "你不能添加自己为好友");
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("searchKey", phone);
            // Always asks for page 1, so results beyond the first page are never fetched.
            map.put("page", "1");
            ServerRequest.requestHttp(context, ServerUrl.searchUsers, map, "加载中", new ServerResultListener() {
                @Override
                public void onSuccess(String data, String msg) {
                    // parseArray may yield null or an empty list. Either way the old results are
                    // cleared first, so an empty reply leaves the list empty.
                    List<UserInfo> newDataList = JSON.parseArray(data, UserInfo.class);
                    userInfoList.clear();
                    if (newDataList != null && newDataList.size() > 0) {
                        userInfoList.addAll(newDataList);
                    }
                    addUserAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String msg) {
                    // The failure shows, and the last search's users leave the list.
                    Toasts.showTips(context, R.mipmap.img_error, msg);
                    userInfoList.clear();
                    addUserAdapter.notifyDataSetChanged();
                }
            });

        }
    }
}
