/*
 * Hosts the app's five bottom tabs and switches between them by hiding all five layout fragments
 * and showing the chosen one, with tab 2 open only to a logged-in user. A "showSoso" broadcast
 * opens a search overlay: hot keywords come from the server and the comma-joined history comes
 * from the "oldStr" preference, and each fills a list that a grid adapter holds by reference.
 * Pressing Enter in the search box appends the keyword to that history and opens
 * ProductListActivity. While a user id is set, onResume shows the cart badge and registers chat
 * message and connection listeners, and onStop calls the listener helper's removeListener. Back
 * closes the overlay, or exits when pressed twice within 800 ms.
 */
package com.bravivio.sxdr;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.bravivio.androidhxbase.entitiy.HXUserInfo;
import com.bravivio.androidhxbase.listener.ListenerUtil;
import com.bravivio.androidhxbase.listener.OnLogOutListener;
import com.bravivio.androidhxbase.listener.OnMyConnectionListener;
import com.bravivio.androidhxbase.logic.LogicUtil;
import com.bravivio.sxdr.activity.LoginActivity;
import com.bravivio.sxdr.activity.ProductListActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.TabEntity;
import com.bravivio.sxdr.listener.ServerResultListeners;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.storage.Preference;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.SelfMapUtils;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.MyGridView;
import com.bravivio.sxdr.view.Toasts;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.litepal.crud.ClusterQuery;
import org.litepal.crud.DataSupport;

import self.androidbase.utils.BaseAppUtils;

/**
 * Implements View.OnClickListener for the cancel button and the clear-history icon that initView
 * registers with this activity.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private CommonTabLayout mTabLayout;//底部tab
    /**
     * initView reads the titles and both icon arrays by the same index, so the three must keep the
     * same length and order; index 4 is the cart tab whose badge the code updates.
     */
    private String[] mTitles = {"首页", "分类", "丛趣", "我", "购物车"};//底部tab title
    private int[] mIconUnselectIds = {
            R.mipmap.img_tab01_nor, R.mipmap.img_tab02_nor,
            R.mipmap.img_tab03_nor, R.mipmap.img_tab04_nor,
            R.mipmap.img_tab05_nor};//未选中时底部tab图标
    private int[] mIconSelectIds = {
            R.mipmap.img_tab01_pre, R.mipmap.img_tab02_pre,
            R.mipmap.img_tab03_pre, R.mipmap.img_tab04_pre,
            R.mipmap.img_tab05_pre};//选中时底部tab图标
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();//底部tab数据集合（图标标题等）
    /**
     * Holds the tab whose fragment is currently shown, so a refused switch to tab 2 can move the
     * highlight back to it.
     */
    private int index;//tab的下标
    /**
     * Filled in initView from five fragment ids in the layout; every hide chain names all five
     * slots, so each must be present.
     */
    private Fragment[] mFragment;//fragment集合
    private FragmentManager mFragmentManager;//fragment管理器
    private FragmentTransaction mFragmentTransaction;//fragment事务
    private LinearLayout ll_homepage_soso;//首页搜索整个LinearLayout
    private EditText et_soso;//搜索框

    /**
     * 您可能喜欢 GridView
     */
    private MyGridView my_gridview;
    /**
     * Shares hotKeyList by reference; showHotKeys refills that list in place and then notifies
     * this adapter.
     */
    private GridViewAdapter gridViewAdapter;
    private List<String> hotKeyList = new ArrayList<>();//热搜词集合
    /**
     * Each entry is one comma-separated piece of the "oldStr" preference, and
     * historyGridViewAdapter reads this same list object.
     */
    List<String> historyList = new ArrayList<>();//之前搜索集合
    private MyGridView my_gridview_jilu;
    private HistoryGridViewAdapter historyGridViewAdapter;
    private View soso_view;//搜索透明占位空间

    /**
     * The key listener checks keyCode only, so both the down and the up event of one Enter press
     * reach it; after the first accepted search this flag is 1 and further Enters are ignored
     * until "showSoso" sets it back to 0.
     */
    int tag = 0;//点击搜索，防止多次点击
    /**
     * Container for the history grid and its clear icon, shown only when stored history is
     * non-empty.
     */
    private RelativeLayout rl_oldstr;


    /**
     * Handles the two actions added in registerBoradcastReceiver. It reads mTabLayout, the overlay
     * and both adapters, so initView must have run before the first broadcast arrives.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String action = intent.getAction();
            //改变底部购物车数量的广播监听
            if (action.equals("changeCartNum")) {
                // The cart count is kept as a string: "0" hides the badge on tab 4, and any other
                // value is parsed and shown, so "3" shows a badge of 3.
                String cartNum = AppContext.getInstance().getUserInfo().getCountCar();
                if ("0".equals(cartNum)) {
                    mTabLayout.hideMsg(4);
                } else {
                    mTabLayout.showMsg(4, Integer.parseInt(cartNum));
                    // onResume applies the same margin, so the badge sits in the same place on
                    // both paths.
                    mTabLayout.setMsgMargin(4, -15, 5);
                }
            } else if (action.equals("showSoso")) {
                //显示搜索页
                tag = 0;
                ll_homepage_soso.setVisibility(View.VISIBLE);
                // The request completes asynchronously; the hot keyword grid refreshes only when
                // the response arrives.
                showHotKeys();
                String[] strArray = null;
                // Stored history such as "shoes,bag" splits into two entries; an empty preference
                // leaves strArray null, which hides the history section.
                String oldStrs = Preference.getStringPreferences(MainActivity.this, "oldStr", "");
                if (!StringUtils.isEmpty(oldStrs)) {
                    strArray = oldStrs.split(",");
                }

                if (strArray != null && strArray.length > 0) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < strArray.length; i++) {
                        list.add(strArray[i]);
                    }

                    // historyList is the same list object that historyGridViewAdapter holds, so it
                    // is refilled in place. Assigning a new list would leave the adapter showing the
                    // old one.
                    historyList.clear();
                    historyList.addAll(list);

                    historyGridViewAdapter.notifyDataSetChanged();
                    rl_oldstr.setVisibility(View.VISIBLE);
                } else {
                    rl_oldstr.setVisibility(View.GONE);
                }
            }

        }

    };

    Random mRandom = new Random();
    /**
     * 退出
     */
    Handler handler = new Handler();
    /**
     * Set to true by the first back press and cleared by handler 800 ms later; only a back press
     * while it is true exits.
     */
    boolean isCanExit = false;


    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registrations in onResume, which run again each time the activity comes
        // back to the foreground.
        ListenerUtil.getInstance().removeListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts the version check before the views are built.
        ServerRequest.checkVersion(this);
        // initView must run before registerBoradcastReceiver, because the receiver uses
        // mTabLayout, ll_homepage_soso and both adapters.
        initView();
        initLocation();
        registerBoradcastReceiver();

        // From Lollipop on, the layout is drawn behind the status bar, and dark status bar icons
        // are asked for over a black bar; the tab listener later switches the color for tab 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.BLACK);
        }

    }


    /**
     * 更新用户信息
     *
     * @param userName
     * @param nickName
     * @param headPic
     */
    public boolean updateUserInfoReturnBool(String userName, String nickName, String headPic) {
        // Syncs the local HXUserInfo row for userName and returns true when the row was updated.
        // If both nickName and headPic are given, it writes each one that differs and returns true
        // even if neither changed. If only one is given, it returns true only when that field
        // actually differed. An empty userName returns false. When no row is found, a new row is
        // saved with the given values and the method returns false.
        boolean reback = false;
        if (!StringUtils.isEmpty(userName)) {
            // Loads only the three columns that are compared and rewritten, matching the name
            // through a bound parameter.
            ClusterQuery cq = DataSupport.select("userName", "nickName", "userHeadUrl").where("userName = ?", userName);
            if (cq != null) {
                List<HXUserInfo> userInfos = null;
                // If the query throws, the exception is only logged and userInfos stays null, so
                // the code goes on to the insert branch below.
                try {
                    userInfos = cq.find(HXUserInfo.class);
                } catch (Exception e) {
                    Log.d("tag", "Exception:" + e.toString());
                }
                if (userInfos != null && userInfos.size() > 0) {
                    // Only the first matching row is read and updated.
                    HXUserInfo userinfo = userInfos.get(0);

                    if (!StringUtils.isEmpty(nickName) && !StringUtils.isEmpty(headPic)) {
                        if (!nickName.equals(userinfo.getNickName())) {
                            userinfo.setNickName(nickName);
                            // Each changed field is written with its own update by id, so changing
                            // both fields takes two writes.
                            userinfo.update(userinfo.getId());
                        }
                        if (!headPic.equals(userinfo.getUserHeadUrl())) {
                            userinfo.setUserHeadUrl(headPic);
                            userinfo.update(userinfo.getId());
                        }
                        reback = true;
                    } else if (!StringUtils.isEmpty(nickName)) {
                        if (!nickName.equals(userinfo.getNickName())) {
                            userinfo.setNickName(nickName);
                            userinfo.update(userinfo.getId());
                            reback = true;
                        }
                    } else if (!StringUtils.isEmpty(headPic)) {
                        if (!headPic.equals(userinfo.getUserHeadUrl())) {
                            userinfo.setUserHeadUrl(headPic);
                            userinfo.update(userinfo.getId());
                            reback = true;
                        }
                    }
                } else {
                    // The new row takes nickName and headPic as given, even when they are empty.
                    HXUserInfo newinfo = new HXUserInfo();
                    newinfo.setUserName(userName);
                    newinfo.setNickName(nickName);
                    newinfo.setUserHeadUrl(headPic);
                    newinfo.save();
                }
            }
        }
        return reback;
    }

    /**
     * Called once from onCreate; onDestroy unregisters the same receiver object, so it stays
     * registered for the whole life of the activity.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("changeCartNum");
        myIntentFilter.addAction("showSoso");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 初始化view
     */
    public void initView() {

        //底部下标tab
        for (int i = 0; i < mTitles.length; i++) {
            // Pairs each title with its selected and unselected icon at the same index.
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        mTabLayout = (CommonTabLayout) findViewById(R.id.tl_2);
        mTabLayout.setTabData(mTabEntities);
        // Sets the status bar color for the chosen tab, then swaps fragments, except that tab 2
        // with no logged-in user id opens LoginActivity instead.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                //我的主页更新用户信息
                if (position == 3) {
                    // Asks the profile tab to reload user info, and uses a transparent status bar
                    // only on this tab; every other tab uses black.
                    sendBroadcast(new Intent("onRefUserInfo"));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        View decorView = getWindow().getDecorView();
                        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        decorView.setSystemUiVisibility(option);
                        getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        View decorView = getWindow().getDecorView();
                        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        decorView.setSystemUiVisibility(option);
                        getWindow().setStatusBarColor(Color.BLACK);
                    }
                }

                if (position == 2) {
                    // Tab 2 needs a non-empty user id; without one, no fragment transaction runs.
                    if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
                        index = position;

                        // Hides all five fragments and shows the chosen one in a single commit, so
                        // exactly one fragment stays visible.
                        mFragmentTransaction = mFragmentManager.beginTransaction()
                                .hide(mFragment[0])
                                .hide(mFragment[1])
                                .hide(mFragment[2])
                                .hide(mFragment[3])
                                .hide(mFragment[4]);
                        mFragmentTransaction.show(mFragment[index]).commit();
                    } else {
                        // Moves the highlight back to the fragment still on screen; for example,
                        // tapping tab 2 from tab 0 while logged out leaves tab 0 selected and
                        // starts the login screen.
                        mTabLayout.setCurrentTab(index);
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }
                } else {
                    index = position;

                    mFragmentTransaction = mFragmentManager.beginTransaction()
                            .hide(mFragment[0])
                            .hide(mFragment[1])
                            .hide(mFragment[2])
                            .hide(mFragment[3])
                            .hide(mFragment[4]);
                    mFragmentTransaction.show(mFragment[index]).commit();

                }


            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        mTabLayout.getMsgView(4);

        //Fragment管理
        mFragment = new Fragment[5];
        mFragmentManager = getSupportFragmentManager();
        // The fragments are declared in the layout and looked up by id rather than created here;
        // the array order is the tab order.
        mFragment[0] = mFragmentManager.findFragmentById(R.id.fragment_01);
        mFragment[1] = mFragmentManager.findFragmentById(R.id.fragment_02);
        mFragment[2] = mFragmentManager.findFragmentById(R.id.fragment_03);
        mFragment[3] = mFragmentManager.findFragmentById(R.id.fragment_04);
        mFragment[4] = mFragmentManager.findFragmentById(R.id.fragment_05);

        mFragmentTransaction = mFragmentManager.beginTransaction()
                .hide(mFragment[0])
                .hide(mFragment[1])
                .hide(mFragment[2])
                .hide(mFragment[3])
                .hide(mFragment[4]);
        // Shows fragment 0 first, to match the tab layout's initial selection.
        mFragmentTransaction.show(mFragment[0]).commit();

        /**
         * 您可能喜欢 GridView
         */
        my_gridview = (MyGridView) findViewById(R.id.my_gridview_youlike);
        my_gridview_jilu = (MyGridView) findViewById(R.id.my_gridview_jilu);

        // Both adapters get the activity's lists by reference, so later in-place changes plus a
        // notify are enough to refresh the grids.
        gridViewAdapter = new GridViewAdapter(this, hotKeyList);
        my_gridview.setAdapter(gridViewAdapter);
        gridViewAdapter.notifyDataSetChanged();

        /**
         * 历史记录GridView
         */
        historyGridViewAdapter = new HistoryGridViewAdapter(this, historyList);
        my_gridview_jilu.setAdapter(historyGridViewAdapter);

//点击搜索
        ll_homepage_soso = (LinearLayout) findViewById(R.id.ll_homepage_soso);

        ll_homepage_soso.setOnClickListener(this);
        // The spacer is shown only from Lollipop on, where onCreate lets content draw under the
        // status bar.
        soso_view = findViewById(R.id.soso_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soso_view.setVisibility(View.VISIBLE);
        } else {
            soso_view.setVisibility(View.GONE);
        }
        findViewById(R.id.ll_quxiao).setOnClickListener(this);

        rl_oldstr = (RelativeLayout) findViewById(R.id.rl_oldstr);

        et_soso = (EditText) findViewById(R.id.et_soso);
        et_soso.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Returning false in every case lets the EditText go on handling the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    L.d("NIU", keyCode + "");
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before the overlay closes.
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    if (tag == 0) {
                        String inputWords = et_soso.getText().toString();
                        if (StringUtils.isEmpty(inputWords)) {
                            Toasts.showTips(MainActivity.this, R.mipmap.img_error, "请输入您要搜索的关键字");
                        } else {
                            tag = 1;
                            // Appends the keyword to the stored history: "a,b" plus "c" becomes
                            // "a,b,c", and empty history plus "c" becomes "c". Duplicates are
                            // kept, and a keyword that contains a comma will read back as two
                            // entries.
                            String searchHistory = "";//搜索历史
                            String oldStr = Preference.getStringPreferences(MainActivity.this, "oldStr", "");
                            if (!StringUtils.isEmpty(oldStr)) {
                                searchHistory += oldStr;
                            }
                            if (StringUtils.isEmpty(searchHistory)) {
                                searchHistory += inputWords;
                            } else {
                                searchHistory += "," + inputWords;
                            }
                            Preference.saveStringPreferences(MainActivity.this, "oldStr", searchHistory);

                            L.d("NIU", searchHistory);

                            // Closes and clears the overlay before opening the product list, so
                            // returning from it shows the tabs.
                            ll_homepage_soso.setVisibility(View.GONE);

                            et_soso.setText("");
                            // ProductListActivity gets the keyword as both its title and its
                            // search key, together with the product search URL.
                            startActivity(new Intent(MainActivity.this, ProductListActivity.class).putExtra("title", inputWords)
                                    .putExtra("searchKey", inputWords).putExtra("url", ServerUrl.searchProduct));
                        }

                    }

                    return false;
                } else {
                    return false;

                }
            }
        });

        /**
         * 清空历史记录
         */
        findViewById(R.id.img_qingkong).setOnClickListener(this);

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */

    protected int dp2px(float dpVal) {
        // Adds 0.5 before truncating to round to the nearest pixel; for example, 11 dp at density
        // 1.5 gives 16.5 + 0.5 = 17 px.
        float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

    public void initLocation() {
        // Runs only if fine or coarse location permission is already granted; nothing here
        // requests it.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // 已授予定位权限时才定位
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // 首先择优选择最佳的定位服务提供者
            List<String> providers = locationManager.getProviders(true);
            // Prefers GPS over network among the enabled providers; if neither is enabled, it
            // shows a toast and returns before the map location service starts.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } else {
                Toast.makeText(this, "没有可用的位置提供器", Toast.LENGTH_SHORT).show();
                return;
            }

            // The map helper reports the location result as an AMapLocation in msg.obj.
            SelfMapUtils.getInstance(this).startLocation(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    AMapLocation location = (AMapLocation) msg.obj;
                }
            });

        }
    }

    //接受新消息
    private void onReceiveMessage(List<EMMessage> list) {
        // Each message is forwarded as its own "onNewMessage" broadcast to this app alone, with the
        // message under "emMessage".
        for (EMMessage eMMessage : list
                ) {
            sendBroadcast(new Intent("onNewMessage").setPackage(getPackageName()).putExtra("emMessage", eMMessage));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Everything in onResume depends on a non-empty user id; a logged-out user gets no badge
        // update and no chat listeners.
        if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
            if ("0".equals(AppContext.getInstance().getUserInfo().getCountCar())) {
                mTabLayout.hideMsg(4);
            } else {
                mTabLayout.showMsg(4, Integer.parseInt(AppContext.getInstance().getUserInfo().getCountCar()));
                mTabLayout.setMsgMargin(4, -15, 5);
            }

            // A new listener is created on each resume; only onMessageReceived acts, and it passes
            // the list to onReceiveMessage, while the other callbacks only log.
            ListenerUtil.getInstance().addMessageListener(new EMMessageListener() {
                @Override
                public void onMessageReceived(List<EMMessage> list) {
                    //收到消息
                    Log.d("ChangeMsg", "收到消息");
                    onReceiveMessage(list);
                }

                @Override
                public void onCmdMessageReceived(List<EMMessage> list) {
                    //收到透传消息
                    Log.d("ChangeMsg", "收到透传消息");
                }

                @Override
                public void onMessageReadAckReceived(List<EMMessage> list) {
                    //收到已读回执
                    Log.d("ChangeMsg", "收到已读回执");
                }

                @Override
                public void onMessageDeliveryAckReceived(List<EMMessage> list) {
                    //收到已送达回执
                    Log.d("ChangeMsg", "收到已送达回执");

                }

                @Override
                public void onMessageChanged(EMMessage emMessage, Object o) {
                    //消息状态变动
                    Log.d("ChangeMsg", "消息状态变动");
                }
            });

            ListenerUtil.getInstance().initMyConnectionListener(MainActivity.this, new OnMyConnectionListener() {
                @Override
                public void onAccountRemoved() {

                }

                @Override
                public void onAccountOtherDevicesLogin() {
                    L.d("NIU", "onAccountOtherDevicesLogin:账号在其他地方登陆");
                    // Tab 2 needs a login, so if it is showing when the account signs in
                    // elsewhere, the code switches to tab 3 and broadcasts "onRefLogout".
                    if (mTabLayout.getCurrentTab() == 2) {
                        index = 3;
                        mFragmentTransaction = mFragmentManager.beginTransaction()
                                .hide(mFragment[0])
                                .hide(mFragment[1])
                                .hide(mFragment[2])
                                .hide(mFragment[3])
                                .hide(mFragment[4]);
                        mFragmentTransaction.show(mFragment[index]).commit();
                        mTabLayout.setCurrentTab(3);
                        sendBroadcast(new Intent("onRefLogout"));
                    }

                    // The logout callbacks are empty, and cleanUserInfo runs right away without
                    // waiting for the logout result.
                    LogicUtil.getInstance().logOut(new OnLogOutListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
                    AppContext.getInstance().cleanUserInfo();


                    // Formats the device's current local time, with a trailing space, and puts it
                    // in the warning text.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
                    //获取当前时间
                    Date curDate = new Date(System.currentTimeMillis());
                    String time = formatter.format(curDate);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.setTitle("警告");
                    // The dialog cannot be dismissed by back or by touching outside it, so the
                    // user must press the confirm button.
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("你的账号与" + time + "在其他设备上登录.如果这不是你的操作,你的密码可能已泄漏,请重新登录后尽快修改密码.");
                    alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
                    AlertDialog warningDialog = alertDialog.create();
                    warningDialog.show();
                }

                @Override
                public void onConnectToServer() {
                    Toast.makeText(MainActivity.this, "无法连接服务器", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNetworkIsNotAvailable() {
                    Toast.makeText(MainActivity.this, "无法连接网络", Toast.LENGTH_SHORT).show();
                }
            });
        }


    }

    @Override
    public void onClick(View v) {
        // Handles the two views registered with this activity in initView: cancel closes the
        // overlay, and the clear icon asks for confirmation first.
        switch (v.getId()) {

            case R.id.ll_quxiao:
                // Hides the soft keyboard before hiding the overlay, as the Enter handler does.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                ll_homepage_soso.setVisibility(View.GONE);
                break;
            case R.id.img_qingkong:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("系統提醒");
                alertDialog.setMessage("确认删除全部历史记录？");
                alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empties the stored history first and then the in-memory list, so the
                        // grid and the next "showSoso" both see no entries.
                        Preference.saveStringPreferences(MainActivity.this, "oldStr", "");
                        historyList.clear();
                        historyGridViewAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        rl_oldstr.setVisibility(View.GONE);
                    }
                });
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.create().show();
                break;
        }
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        // A second call while isCanExit is still true finishes the activity and ends the process.
        if (isCanExit) {
            finish();
            System.exit(0);
        } else {
            Toast.makeText(MainActivity.this,
                    "再按一次退出" + BaseAppUtils.getApplicationName(this),
                    Toast.LENGTH_LONG).show();
            isCanExit = true;

            // Opens an 800 ms window for the second back press; after it ends, the next press
            // shows the toast again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isCanExit = false;
                }
            }, 800);
        }

    }

    @Override
    public void onBackPressed() {
        // isShown is true only while the overlay and all its ancestors are visible; in that case
        // back closes the overlay instead of counting toward exit.
        if (!ll_homepage_soso.isShown()) {
            exitApp();
        } else {
            ll_homepage_soso.setVisibility(View.GONE);
        }

    }

    /**
     * 显示热搜词
     */
    public void showHotKeys() {
        Map<String, Object> map = new HashMap<>();
        // Sends an empty parameter map, with "加载中" as the loading text for the request.
        ServerRequest.requestHttps(this, ServerUrl.showHotKeys, map, "加载中", new ServerResultListeners() {
            @Override
            public void onSuccess(String data, String successMsg) {
                // Parses the response as a JSON array of strings. The list is cleared first, so a
                // null or empty result empties the grid, and the adapter is notified in every
                // case.
                List<String> list = JSON.parseArray(data, String.class);
                hotKeyList.clear();
                if (list != null && list.size() > 0) {
                    hotKeyList.addAll(list);
                }
                gridViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String resultCode, String failureMsg) {
                // On failure the previous hot keywords stay in the list and the server's message
                // is shown.
                Toasts.showTips(MainActivity.this, R.mipmap.img_error, failureMsg);
            }
        });
    }

    /**
     * 热搜词标签GridViewAdapter
     */
    public class GridViewAdapter extends BaseAdapter {
        /**
         * Holds hotKeyList itself rather than a copy. getView inflates a fresh item view on each
         * call, and tapping a keyword opens ProductListActivity with isShowTab set and the keyword
         * as title and search key.
         */
        List<String> list;
        Context context;

        public GridViewAdapter(Context _context, List<String> _list) {
            list = _list;
            context = _context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_you_like, null);
            TextView tv_like_title = (TextView) view.findViewById(R.id.tv_like_title);
            tv_like_title.setText("" + list.get(position));
            tv_like_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, ProductListActivity.class).putExtra("isShowTab", true)
                            .putExtra("title", list.get(position)).putExtra("searchKey", list.get(position)).putExtra("url", ServerUrl.searchProduct));
                }
            });
            return view;
        }
    }

    /**
     * 搜索标签GridViewAdapter
     */
    public class HistoryGridViewAdapter extends BaseAdapter {

        /**
         * Works the same way as GridViewAdapter, with the same item layout and click target, but
         * over historyList, which the "showSoso" receiver and the clear-history dialog change in
         * place.
         */
        List<String> list;
        Context context;

        public HistoryGridViewAdapter(Context _context, List<String> _list) {
            list = _list;
            context = _context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_you_like, null);
            TextView tv_like_title = (TextView) view.findViewById(R.id.tv_like_title);
            tv_like_title.setText("" + list.get(position));
            tv_like_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, ProductListActivity.class).putExtra("isShowTab", true)
                            .putExtra("title", list.get(position)).putExtra("searchKey", list.get(position)).putExtra("url", ServerUrl.searchProduct));
                }
            });
            return view;
        }
    }

}
