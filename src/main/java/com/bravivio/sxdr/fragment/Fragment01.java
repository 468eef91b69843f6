/*
 * Home page that locates the device, shows the current city, loads the home feed into a
 * pull-to-refresh list and keeps the user's chat group matched to the location. onActivityCreated
 * wires the views, starts location and registers a receiver for "showAddress". A usable location
 * fix, or the completion of an address broadcast, saves or reads the city and coordinates in
 * Preference, calls showGroup and begins a refresh; the refresh delegate then runs submit to load
 * the feed. showGroup asks the server for the group at the given coordinates, swaps chat group
 * membership when the group code changes, saves the group into the shared UserInfo in AppContext
 * and broadcasts "AddGroup". homeList is shared with the adapter, so submit rewrites it in place
 * and then notifies the adapter.
 */
package com.bravivio.sxdr.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.Fragment01Adapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.dialog.SanJiSelectorDialog;
import com.bravivio.sxdr.entity.GroupInfo;
import com.bravivio.sxdr.entity.HomePageDataInfo;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.listener.AutoLoadScrollListenerRecyclerView;
import com.bravivio.sxdr.listener.OnScrolledListener;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.storage.Preference;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.SelfMapUtils;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */

public class Fragment01 extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    private View view01;
    private TextView tv_fragment01_city;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView recycler_view;
    /**
     * The same list instance is handed to Fragment01Adapter; submit clears and refills it rather
     * than replacing it, so the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<HomePageDataInfo> homeList = new ArrayList<>();
    private Fragment01Adapter fragment01Adapter;
    /**
     * Shown instead of the refresh list when the feed returns exactly one item.
     */
    private LinearLayout ll_no_city;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment01, container, false);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.mRefreshLayout_01);
        // With this fragment as delegate, both a pull and a beginRefreshing call land in
        // onBGARefreshLayoutBeginRefreshing, which runs submit.
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(getActivity(), true);
        moocStyleRefreshViewHolder.setUltimateColor(android.R.color.white);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity, not the inflated view, so this must run after
        // the activity's view hierarchy, including this fragment's layout, exists.
        ll_no_city = (LinearLayout) getActivity().findViewById(R.id.ll_no_city);
        view01 = getActivity().findViewById(R.id.view01);
        // view01 is shown only on Android 5.0 (API 21) and later and is gone below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view01.setVisibility(View.VISIBLE);
        } else {
            view01.setVisibility(View.GONE);
        }
        tv_fragment01_city = (TextView) getActivity().findViewById(R.id.tv_fragment01_city);
        getActivity().findViewById(R.id.ll_city).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_soso).setOnClickListener(this);
        recycler_view = (RecyclerView) getActivity().findViewById(R.id.recycler_view_01);
        fragment01Adapter = new Fragment01Adapter(getActivity(), homeList);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_view.setAdapter(fragment01Adapter);
        // The OnScrolledListener given here is empty, so scrolling runs no code of this fragment.
        recycler_view.addOnScrollListener(new AutoLoadScrollListenerRecyclerView(new OnScrolledListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        }));
        // Keeps up to 50 off-screen item views cached, so scrolling back to them does not rebind
        // them.
        recycler_view.setItemViewCacheSize(50);
        getLoaction();
        registerBoradcastReceiver();
    }

    /**
     * Handles "showAddress", which carries "xian" and "shi" extras. Both are passed to
     * ServerRequest.getData, and its handler then rebuilds the city label from the saved
     * preferences, looks up the group with the saved coordinates, stores the label text in
     * AppContext and starts a refresh.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("showAddress")) {
                String xian = intent.getExtras().getString("xian");
                String shi = intent.getExtras().getString("shi");
                ServerRequest.getData(getActivity(), xian, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Dropped once this page has left its activity (the user left the home screen).
                        if (getActivity() == null) {
                            return;
                        }
                        // The label is "city01" followed by "city"; with nothing saved it reads ""
                        // + "请选择", that is "请选择".
                        tv_fragment01_city.setText(Preference.getStringPreferences(getActivity(), "city01", "") + Preference.getStringPreferences(getActivity(), "city", "请选择"));
                        showGroup(Preference.getStringPreferences(getActivity(), "lat", ""),
                                Preference.getStringPreferences(getActivity(), "lng", ""));
                        AppContext.getInstance().setAddress(tv_fragment01_city.getText().toString());
                        mRefreshLayout.beginRefreshing();
                    }
                }, shi);
            }
        }
    };

    /**
     * The receiver is registered on the activity, not the fragment, so onDestroy must unregister
     * it from the same activity.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("showAddress");
        //注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销广播
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onResume() {
        // Re-checks the group each time the page returns, using the saved coordinates; before any
        // fix is saved these are empty strings, and showGroup returns early when no user id is
        // set.
        super.onResume();
        showGroup(Preference.getStringPreferences(getActivity(), "lat", ""),
                Preference.getStringPreferences(getActivity(), "lng", ""));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_city:
                SanJiSelectorDialog sanJiSelectorDialog = new SanJiSelectorDialog(getActivity(), R.style.MyDialogStyleBottom, true);
                sanJiSelectorDialog.show();
                break;
            case R.id.rl_soso:
                // The fragment does not search itself; it only broadcasts "showSoso" through the
                // activity.
                getActivity().sendBroadcast(new Intent("showSoso"));
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        submit();//加载该页的数据
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false refuses load-more, so the list is only ever reloaded whole by submit.
        return false;
    }

    /**
     * Posts an empty parameter map to showIndexData. On success it parses the JSON array into
     * HomePageDataInfo and rebuilds homeList: items of type "3" and "4" are moved out into one
     * wrapper item each, and the other items keep their server order.
     */
    public void submit() {
        Map<String, Object> map = new HashMap<>();
        ServerRequest.requestHttp(getActivity(), ServerUrl.showIndexData, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String data, String tips) {
                Log.d("STAG", "=======" + data);
                // The refresh indicator is stopped before parsing, so it ends whatever the payload
                // holds.
                mRefreshLayout.endRefreshing();
                List<HomePageDataInfo> listHomePages = JSON.parseArray(data, HomePageDataInfo.class);
                homeList.clear();
                List<HomePageDataInfo> manjian = new ArrayList<>(); // 存放满减活动
                List<HomePageDataInfo> zhekou = new ArrayList<>(); // 存放折扣活动
                L.d("NEW", "listHomePages:" + (listHomePages == null ? 0 : listHomePages.size()));
                // A null or empty result leaves homeList cleared, so the list goes blank after the
                // notify below.
                if (listHomePages != null && listHomePages.size() > 0) {
                    // Exactly one item hides the list and shows ll_no_city; two or more show the
                    // list and hide ll_no_city.
                    if (listHomePages.size() == 1) {
                        mRefreshLayout.setVisibility(View.GONE);
                        ll_no_city.setVisibility(View.VISIBLE);
                    } else {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        ll_no_city.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < listHomePages.size(); i++) {
                        HomePageDataInfo homePageInfo = listHomePages.get(i);
                        // Compares each item with the previous raw item before types 3 and 4 are
                        // moved out. For types [1,3,1,4,3], items 1 to 4 get setTop(true) and
                        // homeList ends as [1, 1, wrapper3(3,3), wrapper4(4)].
                        if (i != 0 && !homePageInfo.getActivityType().equals(listHomePages.get(i - 1).getActivityType())) {// 活动类型与上一条不同时标记为分组开头
                            homePageInfo.setTop(true);
                        }
                        if ("3".equals(homePageInfo.getActivityType())) {
                            manjian.add(homePageInfo);
                        } else if ("4".equals(homePageInfo.getActivityType())) {
                            zhekou.add(homePageInfo);
                        } else {
                            homeList.add(listHomePages.get(i));
                        }
                    }
                    L.d("NEW", listHomePages.size() + "");
                    // Each wrapper's activityType matches its kind and its child list holds those
                    // items; the wrappers go after all other items, type 3 first.
                    if (manjian != null && manjian.size() > 0) {
                        HomePageDataInfo homePageManjian = new HomePageDataInfo();
                        homePageManjian.setActivityType("3");
                        homePageManjian.setHomePageDataInfoList(manjian);
                        homeList.add(homePageManjian);
                    }
                    if (zhekou != null && zhekou.size() > 0) {
                        HomePageDataInfo homePageZhekou = new HomePageDataInfo();
                        homePageZhekou.setActivityType("4");
                        homePageZhekou.setHomePageDataInfoList(zhekou);
                        homeList.add(homePageZhekou);
                    }
                }
                // Runs on every success, including an empty result, so the adapter always reflects
                // the cleared or refilled list.
                fragment01Adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // Skipped once the page has left its activity, since the toast needs a context.
                if (getActivity() == null) {
                    return;
                }
                Toasts.showTips(getActivity(), R.mipmap.img_error, msg);
                mRefreshLayout.endRefreshing();

            }
        });


    }

    public void getLoaction() {
        // The handler receives an AMapLocation in msg.obj; a null location skips straight to
        // refreshing the label.
        SelfMapUtils.getInstance(getContext()).startLocation(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A fix that comes after this page has left its activity is dropped; the next home
                // page locates again.
                if (getActivity() == null) {
                    return;
                }
                AMapLocation aMapLocation = (AMapLocation) msg.obj;
                if (aMapLocation != null) {
                    String city = aMapLocation.getCity();
                    double lat = aMapLocation.getLatitude();
                    double lng = aMapLocation.getLongitude();
                    L.d("NIU", aMapLocation.getDistrict());
                    // A fix with latitude or longitude equal to 0 is treated as unusable: nothing
                    // is saved and no refresh starts, but the label below still shows earlier
                    // saved values.
                    if (lat != 0 && lng != 0) {
                        Preference.saveStringPreferences(getActivity(), "city01", "" + city); // 保存城市
                        Preference.saveStringPreferences(getActivity(), "city", "" + aMapLocation.getDistrict()); // 保存地区
                        Preference.saveStringPreferences(getActivity(), "lat", "" + lat); // 保存纬度
                        Preference.saveStringPreferences(getActivity(), "lng", "" + lng); // 保存经度
                        showGroup("" + lat, "" + lng);
                        mRefreshLayout.beginRefreshing();
                    }
                }
                // Runs whether or not the fix was usable, so the label and AppContext address
                // always reflect whatever is saved.
                tv_fragment01_city.setText(Preference.getStringPreferences(getActivity(), "city01", "") + Preference.getStringPreferences(getActivity(), "city", "请选择"));
                AppContext.getInstance().setAddress(tv_fragment01_city.getText().toString());
            }
        });
    }

    public void showGroup(String lat, String lng) {
        // Returns without a request when no user id is set.
        if (StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("latitude", lat);
        map.put("longitude", lng);
        ServerRequest.requestHttp(getActivity(), ServerUrl.showGroup, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String data, String tips) {
                // Dropped once this page has left its activity; the next home page asks again.
                if (getActivity() == null) {
                    return;
                }
                GroupInfo groupInfo = JSON.parseObject(data, GroupInfo.class);
                if (groupInfo != null) {
                    UserInfo userInfo = AppContext.getInstance().getUserInfo();
                    GroupInfo oldGroupInfo = userInfo.getGroupInfo();
                    // The old group is left only when one exists and its code differs. With the
                    // same code, the leave and "removeGroup" steps are skipped, but the join, save
                    // and "AddGroup" steps still run.
                    if (oldGroupInfo != null && !oldGroupInfo.getGroupCode().equals(groupInfo.getGroupCode())) {
                        // The EMClient group calls run on their own threads, off the callback
                        // thread; a HyphenateException is only printed.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    EMClient.getInstance().groupManager().leaveGroup(oldGroupInfo.getGroupCode());
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // Sends "removeGroup" with the old code as "id" at once, without waiting
                        // for the leave thread to finish.
                        getActivity().sendBroadcast(new Intent("removeGroup").putExtra("id", oldGroupInfo.getGroupCode()));
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                EMClient.getInstance().groupManager().joinGroup("" + groupInfo.getGroupCode());
                            } catch (HyphenateException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // Saving the new group into the shared UserInfo means the next call compares
                    // its code against this one.
                    userInfo.setGroupInfo(groupInfo);
                    AppContext.getInstance().saveUserInfo(userInfo);
                    // Sent after the save, so receivers that read AppContext see the new group.
                    getActivity().sendBroadcast(new Intent("AddGroup"));
                }
            }

            @Override
            public void onFailure(String msg) {
                if (getActivity() == null) {
                    return;
                }
                Toasts.showTips(getActivity(), R.mipmap.img_error, msg);
            }
        });
    }
}
