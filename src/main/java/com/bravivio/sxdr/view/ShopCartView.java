/*
 * Shows the shopping cart as a FrameLayout that inflates its layout, wires every click to one
 * handler, registers a broadcast receiver and at once starts a pull-to-refresh that loads the cart
 * through getData. The adapter holds the rows and the selection (getMapCart, jxSumPrice, qxNor,
 * qxPre), while this view mirrors the select-all icon, the total label and edit mode. Checkout
 * needs a non-empty selection, an address loaded by defAddress, and delivery support on every
 * selected item, then asks the server for freight before opening ConfirmOrderActivity. defAddress
 * chains into getData on success, and deleting items triggers a refresh and adjusts the stored
 * cart count.
 */
package com.bravivio.sxdr.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.AddressListActivity;
import com.bravivio.sxdr.activity.ConfirmOrderActivity;
import com.bravivio.sxdr.adapter.ShopCartViewAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.AddressInfo;
import com.bravivio.sxdr.entity.CartInfo;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartView extends FrameLayout implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private LinearLayout ll_right, ll_cart_zhezhao, ll_cart_zhezhao_01, ll_check, ll_back;
    private ImageView iv_cart_nor, iv_cart_pre;
    private RelativeLayout rl_jiesuan, rl_price;
    private LinearLayout ll_null_cart, ll_jiesuan, ll_select_address, ll_address;
    private TextView tv_title, tv_right, tv_price, tv_userName, tv_phone, tv_address, tv_del;
    /**
     * Mirrors the select-all icon; it is reset to false on every successful load, on each
     * edit-mode toggle and on the qxQX broadcast.
     */
    private boolean isCheck;
    /**
     * Null until defAddress loads a default address; checkout refuses to proceed while null, and
     * checkPs reads its area.
     */
    AddressInfo addressInfo;
    BGARefreshLayout mRefreshLayout;
    private RecyclerView recycler_view;
    private ShopCartViewAdapter shopCartViewAdapter;
    /**
     * The same list object is handed to the adapter in initView, so getData clears and refills it
     * in place and only needs notifyDataSetChanged afterwards.
     */
    List<CartInfo> cartInfoList = new ArrayList<>();
    /**
     * True while the screen is in delete mode: the right button reads "取消" (cancel), the price and
     * checkout are hidden and the delete button is shown.
     */
    private boolean isEdit = false;

    private boolean isShowBack;

    /**
     * Inflation must come before initView because its findViewById calls need the inflated
     * children, and isShowBack must be set first because initView reads it to show or hide the
     * back button.
     */
    public ShopCartView(Context context, boolean isShowBack) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_cart, this);
        this.isShowBack = isShowBack;
        initView();
        initClick();
        registerBoradcastReceiver();
    }

    /**
     * Despite its name, true shows the right-hand edit button and false hides it.
     */
    public void hideRight(boolean isShow) {
        if (isShow) {
            tv_right.setVisibility(VISIBLE);
        } else {
            tv_right.setVisibility(GONE);
        }
    }


    /**
     * Registers against the context rather than the view; onAttachedToWindow and
     * onDetachedFromWindow pair it with unregisterReceiver through isRegistered.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("qxQX");
        myIntentFilter.addAction("QX");
        myIntentFilter.addAction("changePrice");
        myIntentFilter.addAction("cartRef");
        getContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * The constructor registers the receiver; it is released when the view leaves its window and
     * registered again when the view comes back.
     */
    private boolean isRegistered = true;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isRegistered) {
            registerBoradcastReceiver();
            isRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs on every detach, which is why the flag is cleared so the next attach registers
        // again.
        getContext().unregisterReceiver(mBroadcastReceiver);
        isRegistered = false;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // qxQX and QX only switch the icon and recompute the total; unlike the select-all
            // click they do not call qxNor or qxPre, so the adapter's own selection is left as it
            // is.
            if (action.equals("qxQX")) {
                isCheck = false;
                iv_cart_pre.setVisibility(View.GONE);
                iv_cart_nor.setVisibility(View.VISIBLE);
                tv_price.setText("￥" + StringUtils.twoNum(shopCartViewAdapter.jxSumPrice()));
            } else if (action.equals("QX")) {
                isCheck = true;
                iv_cart_pre.setVisibility(View.VISIBLE);
                iv_cart_nor.setVisibility(View.GONE);
                tv_price.setText("￥" + StringUtils.twoNum(shopCartViewAdapter.jxSumPrice()));
            } else if (action.equals("changePrice")) {
                tv_price.setText("￥" + StringUtils.twoNum(shopCartViewAdapter.jxSumPrice()));
            } else if (action.equals("cartRef")) {
                // Goes through the refresh delegate, so the cart is reloaded exactly as on a
                // pull-down.
                mRefreshLayout.beginRefreshing();
            }

        }
    };

    public void initView() {
        ll_right = findViewById(R.id.ll_right);
        rl_jiesuan = findViewById(R.id.rl_jiesuan);
        ll_null_cart = findViewById(R.id.ll_null_cart);
        ll_cart_zhezhao_01 = findViewById(R.id.ll_cart_zhezhao_01);
        ll_cart_zhezhao = findViewById(R.id.ll_cart_zhezhao);
        tv_userName = findViewById(R.id.tv_userName);
        tv_phone = findViewById(R.id.tv_phone);
        tv_address = findViewById(R.id.tv_address);
        ll_select_address = findViewById(R.id.ll_select_address);
        ll_address = findViewById(R.id.ll_address);
        tv_del = findViewById(R.id.tv_del);
        rl_price = findViewById(R.id.rl_price);
        tv_right = findViewById(R.id.tv_right);
        // "编辑" is the edit label; onClick switches it to "取消" and back as edit mode toggles.
        tv_right.setText("编辑");
        ll_jiesuan = findViewById(R.id.ll_jiesuan);
        tv_price = findViewById(R.id.tv_price);
        ll_check = findViewById(R.id.ll_check);
        iv_cart_pre = findViewById(R.id.iv_cart_pre);
        iv_cart_nor = findViewById(R.id.iv_cart_nor);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("购物车");
        ll_back = findViewById(R.id.ll_back);
        if (isShowBack) {
            ll_back.setVisibility(VISIBLE);
        } else {
            ll_back.setVisibility(GONE);
        }
        // 为BGARefreshLayout 设置代理
        mRefreshLayout = findViewById(R.id.mRefreshLayout);
        mRefreshLayout.setDelegate(this);

        // ------------------------------------------设置 RefreshViewHolder
        BGAMoocStyleRefreshViewHolder refreshViewHolder = new BGAMoocStyleRefreshViewHolder(getContext(), true);
        refreshViewHolder.setUltimateColor(android.R.color.white);
        // 设置下拉刷新和上拉加载更多的风格
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getContext(), true));
        // The adapter must be set before the refresh starts below, so that getData's
        // notifyDataSetChanged has an adapter to update.
        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        shopCartViewAdapter = new ShopCartViewAdapter(getContext(), cartInfoList);
        recycler_view.setAdapter(shopCartViewAdapter);


        // Starting a refresh here is what loads the cart when the view is first built, via
        // onBGARefreshLayoutBeginRefreshing.
        mRefreshLayout.beginRefreshing();
    }

    /**
     * Every listener is this view, so all clicks arrive in onClick and are told apart by view id.
     */
    public void initClick() {
        ll_check.setOnClickListener(this);
        ll_jiesuan.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_select_address.setOnClickListener(this);
        ll_cart_zhezhao.setOnClickListener(this);
        ll_cart_zhezhao_01.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Casts the context to Activity, so the view must be created with an Activity context
            // for the back button to work.
            case R.id.ll_back:
                ((Activity) getContext()).finish();
                break;
            case R.id.tv_right:
                // Each toggle first deselects everything and sets the total back, so a selection
                // never carries over between browsing and delete mode.
                shopCartViewAdapter.qxNor();
                isCheck = false;
                iv_cart_pre.setVisibility(View.GONE);
                iv_cart_nor.setVisibility(View.VISIBLE);
                tv_price.setText("￥" + StringUtils.twoNum(shopCartViewAdapter.jxSumPrice()));
                if (isEdit) {
                    isEdit = false;
                    tv_right.setText("编辑");
                    rl_price.setVisibility(VISIBLE);
                    ll_jiesuan.setVisibility(VISIBLE);
                    tv_del.setVisibility(GONE);
                    shopCartViewAdapter.setIsCheckAllGood(false);
                } else {
                    isEdit = true;
                    tv_right.setText("取消");
                    rl_price.setVisibility(INVISIBLE);
                    ll_jiesuan.setVisibility(GONE);
                    tv_del.setVisibility(VISIBLE);
                    shopCartViewAdapter.setIsCheckAllGood(true);
                }
                break;
            case R.id.ll_address:
                getContext().startActivity(new Intent(getContext(), AddressListActivity.class).putExtra("isIntent", true));
                break;
            case R.id.ll_select_address:
                // Unlike ll_address, this opens the address list only when a user id is present;
                // with no user the click does nothing.
                if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
                    getContext().startActivity(new Intent(getContext(), AddressListActivity.class).putExtra("isIntent", true));
                } else {
                    return;
                }
                break;
            case R.id.ll_check:

                // Toggles select-all; the total is recomputed after qxNor or qxPre so it reflects
                // the new selection.
                if (isCheck) {
                    shopCartViewAdapter.qxNor();
                    isCheck = false;
                    iv_cart_pre.setVisibility(View.GONE);
                    iv_cart_nor.setVisibility(View.VISIBLE);
                    tv_price.setText("￥" + StringUtils.twoNum(shopCartViewAdapter.jxSumPrice()));
                } else {
                    isCheck = true;
                    shopCartViewAdapter.qxPre();
                    iv_cart_pre.setVisibility(View.VISIBLE);
                    iv_cart_nor.setVisibility(View.GONE);
                    tv_price.setText("￥" + StringUtils.twoNum(shopCartViewAdapter.jxSumPrice()));
                }
                break;
            case R.id.ll_jiesuan:
                // Checks run in order: something selected, an address chosen, then each selected
                // item supporting delivery.
                Map<String, CartInfo> shops = shopCartViewAdapter.getMapCart();
                if (shops == null || shops.size() <= 0) {
                    Toasts.showTips(getContext(), R.mipmap.img_error, "没有商品可以结算");
                    return;
                }
                if (addressInfo == null) {
                    Toasts.showTips(getContext(), R.mipmap.img_error, "请选择收货地址");
                    return;
                }
                List<CartInfo> goodList = new ArrayList<>();
                String activityStr = "";
                for (CartInfo cartInfo : shops.values()) {
                    goodList.add(cartInfo);
                    // A single item whose isSupport is "false" aborts the whole checkout, and the
                    // partly built goodList is discarded.
                    if ("false".equals(cartInfo.getIsSupport())) {
                        Toasts.showTips(getContext(), R.mipmap.img_error, "选择的商品不支持配送!");
                        return;
                    }
                    // Joins each item's price description followed by a space; two items with "A"
                    // and "B" give "A B ", and a null description becomes "null " by string
                    // concatenation.
                    activityStr += cartInfo.getPriceDesc() + " ";
                }
                // The money sent is the raw jxSumPrice value as a string, not the twoNum-formatted
                // text shown in tv_price.
                checkTransport("" + shopCartViewAdapter.jxSumPrice(), goodList, activityStr);
                break;
            case R.id.tv_del:
                Map<String, CartInfo> mapCart = shopCartViewAdapter.getMapCart();
                // Deletion needs at least one selected item; delCart itself does not check for an
                // empty selection.
                if (mapCart == null || mapCart.size() <= 0) {
                    Toasts.showTips(getContext(), R.mipmap.img_error, "没有可以删除的商品");
                    return;
                }
                delCart();
                break;
        }
    }

    /**
     * Reloads the default address, which on success also reloads the cart through defAddress.
     */
    public void refAddress() {
        defAddress();
    }


    /**
     * Every refresh, whether from a pull-down, initView, the cartRef broadcast or a successful
     * delete, ends up in getData.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false turns off load-more, so the whole cart arrives in one request.
        return false;
    }

    public void getData() {
        // With no logged-in user the spinner is stopped and the current list and empty-state views
        // are left untouched.
        if (StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
            mRefreshLayout.endRefreshing();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ServerRequest.requestHttp(getContext(), ServerUrl.showShopCar, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                Log.d("STAG", "=======" + json);
                // A blank or empty response leaves cartInfos null or empty, which falls into the
                // empty-cart branch below.
                List<CartInfo> cartInfos = JSON.parseArray(json, CartInfo.class);
                // Clearing before the check means an empty response really empties the shared
                // list.
                cartInfoList.clear();
                if (cartInfos != null && cartInfos.size() > 0) {
                    cartInfoList.addAll(cartInfos);
                    ll_null_cart.setVisibility(GONE);
                    rl_jiesuan.setVisibility(VISIBLE);
                    ll_right.setVisibility(VISIBLE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    ll_null_cart.setVisibility(VISIBLE);
                    ll_right.setVisibility(GONE);
                    rl_jiesuan.setVisibility(GONE);
                    mRefreshLayout.setVisibility(GONE);

                    // An empty cart also leaves delete mode, so the screen is in normal mode when
                    // items come back.
                    isEdit = false;
                    tv_right.setText("编辑");
                    rl_price.setVisibility(VISIBLE);
                    ll_jiesuan.setVisibility(VISIBLE);
                    tv_del.setVisibility(GONE);
                    shopCartViewAdapter.setIsCheckAllGood(false);
                }

                // After any successful load the selection starts over: select-all off, the
                // adapter's selection map cleared and the total set to ￥0.00, with the rows
                // redrawn last against that cleared state.
                isCheck = false;
                iv_cart_pre.setVisibility(View.GONE);
                iv_cart_nor.setVisibility(View.VISIBLE);
                shopCartViewAdapter.cleanMap();
                tv_price.setText("￥0.00");
                mRefreshLayout.endRefreshing();
                shopCartViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the empty state is shown and the list hidden, but cartInfoList keeps
                // its old rows.
                ll_null_cart.setVisibility(VISIBLE);
                mRefreshLayout.setVisibility(GONE);
                Toasts.showTips(getContext(), R.mipmap.img_error, msg);
                mRefreshLayout.endRefreshing();
            }
        });
    }

    /**
     * Sends one indexed key per selected item and sums their quantities; two items with counts "2"
     * and "3" produce carId[0] and carId[1] and a total of 5. A non-numeric productCount makes
     * Integer.parseInt throw.
     */
    public void delCart() {
        Map<String, Object> map = new HashMap<>();
        Map<String, CartInfo> shopMap = shopCartViewAdapter.getMapCart();
        int i = 0;
        int num = 0;
        for (CartInfo cartInfo : shopMap.values()) {
            map.put("carId[" + i + "]", cartInfo.getCarId());
            i++;
            num += Integer.parseInt(cartInfo.getProductCount());
        }
        final int finalNum = num;
        ServerRequest.requestHttp(getContext(), ServerUrl.deleteShopCar, map, "删除中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                // Reloads the cart, then subtracts the deleted quantity from the stored countCar
                // (e.g. "8" minus 5 saves "3") and broadcasts changeCartNum so listeners can
                // update the count.
                mRefreshLayout.beginRefreshing();
                int numCart = Integer.parseInt(AppContext.getInstance().getUserInfo().getCountCar());
                numCart -= finalNum;
                UserInfo userInfo = AppContext.getInstance().getUserInfo();
                userInfo.setCountCar(numCart + "");
                AppContext.getInstance().saveUserInfo(userInfo);
                getContext().sendBroadcast(new Intent("changeCartNum"));
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(getContext(), R.mipmap.img_error, msg);
            }
        });
    }

    /**
     * Does nothing without a logged-in user; on failure the address area falls back to the "select
     * address" prompt and the cart is not reloaded.
     */
    public void defAddress() {
        if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
            ServerRequest.requestHttp(getContext(), ServerUrl.showDefaultAddress, map, "", new ServerResultListener() {
                @Override
                public void onSuccess(String json, String msg) {
                    // An empty response means no default address, and addressInfo is cleared.
                    if (StringUtils.isEmpty(json)) {
                        addressInfo = null;
                        ll_select_address.setVisibility(View.VISIBLE);
                        ll_address.setVisibility(View.GONE);
                    } else {
                        addressInfo = JSON.parseObject(json, AddressInfo.class);
                        if (addressInfo != null) {
                            ll_address.setVisibility(View.VISIBLE);
                            ll_select_address.setVisibility(View.GONE);
                            tv_userName.setText("" + addressInfo.getUserName());
                            tv_phone.setText("" + addressInfo.getUserPhone());
                            tv_address.setText("" + addressInfo.getDetails());
                        } else {
                            ll_select_address.setVisibility(View.VISIBLE);
                            ll_address.setVisibility(View.GONE);
                        }
                    }

                    // Runs on every successful address response, so loading the address always
                    // reloads the cart as well.
                    getData();
                }

                @Override
                public void onFailure(String msg) {
                    Toasts.showTips(getContext(), R.mipmap.img_error, msg);
                    ll_select_address.setVisibility(View.VISIBLE);
                    ll_address.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Asks the server whether the chosen address's area is served; success hides both overlay
     * layers and failure shows them, and with no address nothing changes.
     */
    public void checkPs() {
        if (addressInfo != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("areaName", addressInfo.getArea());
            ServerRequest.requestHttp(getContext(), ServerUrl.checkAddress, map, "", new ServerResultListener() {
                @Override
                public void onSuccess(String json, String msg) {
                    ll_cart_zhezhao.setVisibility(GONE);
                    ll_cart_zhezhao_01.setVisibility(GONE);
                }

                @Override
                public void onFailure(String msg) {
                    ll_cart_zhezhao.setVisibility(VISIBLE);
                    ll_cart_zhezhao_01.setVisibility(VISIBLE);
                }
            });
        }

    }

    /**
     * The server's reply is the freight amount; it must be a non-empty numeric string, otherwise
     * no order screen opens. goodList is the ArrayList built in onClick, which is what the
     * Serializable cast relies on.
     */
    public void checkTransport(String money, final List<CartInfo> goodList, final String activityStr) {
        Map<String, Object> map = new HashMap<>();
        map.put("money", money);
        ServerRequest.requestHttp(getContext(), ServerUrl.checkTransport, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                if (StringUtils.isEmpty(json) || !StringUtils.isNumeric(json)) {
                    Toasts.showTips(getContext(), R.mipmap.img_error, "运费非法");
                    return;
                }
                getContext().startActivity(new Intent(getContext(), ConfirmOrderActivity.class)
                        .putExtra("activityStr", activityStr)
                        .putExtra("freight", json)
                        .putExtra("goods", (Serializable) goodList));
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(getContext(), R.mipmap.img_error, msg);
            }
        });
    }
}
