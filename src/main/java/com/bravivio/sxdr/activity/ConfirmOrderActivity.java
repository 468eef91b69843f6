/*
 * Shows a checkout screen for the cart items passed in the launching intent, totals their counts
 * and prices plus the passed freight, and submits an order to the server. onCreate reads the
 * extras, then binds views, fills the summary and registers a broadcast receiver; each onResume
 * reloads the user's default address. The receiver stores the coupon and delivery time sent back
 * by broadcast, and submit reads those together with the pay type and invoice flag set by clicks.
 * After a successful order the cached cart count drops by the ordered quantity, and the user moves
 * to either a cash-on-delivery screen or a payment screen.
 */
package com.bravivio.sxdr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.TimePickerView;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.dialog.ErJiSelectorDialog;
import com.bravivio.sxdr.entity.AddressInfo;
import com.bravivio.sxdr.entity.CartInfo;
import com.bravivio.sxdr.entity.CouponInfo;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.OrderInfo;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import self.androidbase.views.SelfOptionMenuView;

public class ConfirmOrderActivity extends BaseActivity {

    private LinearLayout ll_address, ll_select_address;
    private TextView tv_userName, tv_phone, tv_address, tv_goodnum, tv_coupon, tv_time, tv_good_sumprice, tv_sum_price,
            tv_pay_type, tv_yunfei, tv_activity, tv_coupon_price;

    private ImageView iv_01, iv_02, iv_03;
    private ImageView iv_swich;
    private List<CartInfo> cartInfoList = new ArrayList<>();
    private RelativeLayout rl_coupon;
    /**
     * Goods subtotal without freight or coupon, summed in initData from each item's car price
     * string.
     */
    private double sumPrice;
    /**
     * Parsed in onCreate from the "freight" extra; it is added to every total shown or sent.
     */
    private double freight;
    private String activityStr;

    /**
     * Set only by a showTime broadcast; submit refuses to send while it is empty.
     */
    private String psTime = "";
    private String couPonId;// 优惠券id
    private boolean isInvoice = false;// 是否开发票
    /**
     * Filled by defAddress; submit needs it non-null and sends its address id.
     */
    AddressInfo addressInfo;
    /**
     * Set together with couPonId by a getCoupon broadcast; its coupon money is subtracted from the
     * total.
     */
    private CouponInfo couponInfo;
    /**
     * 1 means online payment and 0 cash on delivery; sent as orderPayType and used to choose the
     * next screen after ordering.
     */
    private int payType = 1;
    /**
     * Mirrors isInvoice as 0 or 1 for the orderBill request field.
     */
    private int isOpenFP = 0;

    private View view_rl_coupon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_confirm_order);
        if (getIntent().getExtras() != null) {
            // Unchecked cast: the "goods" extra must hold a List of CartInfo.
            cartInfoList = (List<CartInfo>) getIntent().getExtras().get("goods");

            for (int i = 0; i < cartInfoList.size(); i++) {
                Log.d("STAG", cartInfoList.get(i).toString());
            }
            // The "freight" extra must be a numeric string; Double.parseDouble throws
            // NullPointerException when it is absent and NumberFormatException when it is not a
            // number.
            freight = Double.parseDouble(getIntent().getExtras().getString("freight"));
            activityStr = getIntent().getExtras().getString("activityStr");
        }
        // Order matters: initView reads freight and activityStr, so the extras are read first, and
        // initData and initClick use views that initView binds.
        beginView();
        initView();
        initData();
        initClick();
        registerBoradcastReceiver();
    }

    /**
     * Listens for three actions; onDestroy unregisters this same receiver.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("showAddress");
        myIntentFilter.addAction("getCoupon");
        myIntentFilter.addAction("showTime");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        defAddress();
    }

    @Override
    public void initView() {
        tv_activity = (TextView) findViewById(R.id.tv_activity);
        tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
        // A freight of 0 shows the free-shipping label; otherwise the double is concatenated, so 8
        // shows as "￥8.0".
        tv_yunfei.setText(freight == 0 ? "包邮" : "￥" + freight);
        if (StringUtils.isEmpty(activityStr)) {
            tv_activity.setText("暂未参加活动");
        } else {
            tv_activity.setText(activityStr);
        }
        tv_coupon_price = (TextView) findViewById(R.id.tv_coupon_price);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        findViewById(R.id.tv_submitOrder).setOnClickListener(this);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        findViewById(R.id.rl_pay_type).setOnClickListener(this);
        iv_swich = (ImageView) findViewById(R.id.iv_swich);
        tv_good_sumprice = (TextView) findViewById(R.id.tv_good_sumprice);
        tv_sum_price = (TextView) findViewById(R.id.tv_sum_price);
        tv_time = (TextView) findViewById(R.id.tv_time);
        findViewById(R.id.rl_time).setOnClickListener(this);
        findViewById(R.id.ll_move_good).setOnClickListener(this);
        ll_select_address = (LinearLayout) findViewById(R.id.ll_select_address);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_goodnum = (TextView) findViewById(R.id.tv_goodnum);
        setMyTitle("确认订单");
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        iv_01 = (ImageView) findViewById(R.id.iv_01);
        iv_02 = (ImageView) findViewById(R.id.iv_02);
        iv_03 = (ImageView) findViewById(R.id.iv_03);
        rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);


        view_rl_coupon = findViewById(R.id.view_rl_coupon);


    }

    @Override
    public void initData() {
        // Fills up to three thumbnails with the first image of each of the first three items,
        // prefixed with the server base URL: item 0 goes to iv_01, item 1 to iv_02 when there are
        // two or more, item 2 to iv_03 when there are three or more. An item without images leaves
        // its slot unset.
        if (cartInfoList.size() >= 2) {

            List<FileImageInfo> imgs = cartInfoList.get(0).getProductImages();
            if (imgs != null && imgs.size() > 0) {
                AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(), iv_01);
            }
            List<FileImageInfo> imgs01 = cartInfoList.get(1).getProductImages();
            if (imgs01 != null && imgs01.size() > 0) {
                AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs01.get(0).getFilePath(), iv_02);
            }
        } else {

            List<FileImageInfo> imgs = cartInfoList.get(0).getProductImages();
            if (imgs != null && imgs.size() > 0) {
                AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(), iv_01);
            }
        }

        if (cartInfoList.size() >= 3) {

            List<FileImageInfo> imgs02 = cartInfoList.get(2).getProductImages();
            if (imgs02 != null && imgs02.size() > 0) {
                AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs02.get(0).getFilePath(), iv_03);
            }
        }

        for (int i = 0; i < cartInfoList.size(); i++) {
            CartInfo cartInfo = cartInfoList.get(i);
            // Adds the product count strings into the field num, so counts "2" and "3" give 5 and
            // the label reads "共5件"; submit's success handler later subtracts num from the stored
            // cart count.
            num += Integer.parseInt(cartInfo.getProductCount());
        }
        for (int i = 0; i < cartInfoList.size(); i++) {

            sumPrice += Double.parseDouble(cartInfoList.get(i).getCarPrice());
        }
        tv_goodnum.setText("共" + num + "件");
        tv_good_sumprice.setText("￥" + StringUtils.twoNum(sumPrice));
        // The shown total adds freight to the subtotal, for example 50 plus 8 is formatted from
        // 58.0.
        tv_sum_price.setText("￥" + StringUtils.twoNum(sumPrice + freight));

        // The coupon row starts visible and is hidden as soon as any item's coupon marker equals
        // the not-usable text; the break stops at the first match.
        rl_coupon.setVisibility(View.VISIBLE);
        view_rl_coupon.setVisibility(View.VISIBLE);

        for (int i = 0; i < cartInfoList.size(); i++) {
            if ("不可用券".equals(cartInfoList.get(i).getProductCoupon())) {
                rl_coupon.setVisibility(View.GONE);
                view_rl_coupon.setVisibility(View.GONE);
                break;
            }
        }


    }

    @Override
    public void initClick() {
        ll_address.setOnClickListener(this);
        ll_select_address.setOnClickListener(this);
        iv_swich.setOnClickListener(this);
        rl_coupon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_address:
            case R.id.ll_select_address:
                // The picked address becomes the default, which defAddress shows on the return.
                startActivity(new Intent(context, AddressListActivity.class).putExtra("isIntent", true));
                break;
            case R.id.ll_move_good:
                startActivity(new Intent(context, ConfirmGoodListActivity.class).putExtra("carts", (Serializable) cartInfoList));
                break;
            case R.id.rl_pay_type:
                // LinkedHashMap keeps insertion order, so the menu lists online payment first and
                // cash on delivery second; each listener sets payType and the label together.
                LinkedHashMap<String, View.OnClickListener> menuspay = new LinkedHashMap<String, View.OnClickListener>();
                menuspay.put("在线支付", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payType = 1;
                        tv_pay_type.setText("在线支付");
                    }
                });
                menuspay.put("货到付款", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payType = 0;
                        tv_pay_type.setText("货到付款");
                    }
                });

                SelfOptionMenuView.showMenu(context, menuspay, "选择支付方式");
                break;
            case R.id.rl_time:
                // The chosen delivery time reaches this screen only through a showTime broadcast,
                // which sets psTime.
                ErJiSelectorDialog erJiSelectorDialog = new ErJiSelectorDialog(context, R.style.MyDialogStyleBottom, true);
                erJiSelectorDialog.show();
                break;

            case R.id.rl_coupon:
                // The coupon screen gets the goods subtotal only, without freight.
                startActivity(new Intent(context, CouponActivity.class).putExtra("price", sumPrice).putExtra("isShow", true));
                break;
            case R.id.iv_swich:
                // Each tap flips isInvoice and keeps isOpenFP and the switch image in step with
                // it.
                if (isInvoice) {
                    isInvoice = false;
                    iv_swich.setImageResource(R.mipmap.img_swich_nor);
                    isOpenFP = 0;
                } else {
                    iv_swich.setImageResource(R.mipmap.img_swich_pre);
                    isInvoice = true;
                    isOpenFP = 1;
                }
                break;
            case R.id.tv_submitOrder:
                submit();
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("showAddress")) {

            } else if (action.equals("getCoupon")) {
                Bundle bundle = intent.getExtras();
                // The coupon is read from the extra under the same key as the action.
                CouponInfo couponInfo = (CouponInfo) bundle.get("getCoupon");
                couPonId = couponInfo.getTakeId();
                ConfirmOrderActivity.this.couponInfo = couponInfo;
                tv_coupon.setText("抵扣券:" + couponInfo.getCouponMoney() + "元");
                tv_coupon_price.setText("￥" + couponInfo.getCouponMoney());
                // The total becomes subtotal plus freight minus coupon money, for example 50 + 8 -
                // 10 gives 48.
                tv_sum_price.setText("￥" + StringUtils.twoNum(sumPrice + freight - Double.parseDouble(couponInfo.getCouponMoney())));
            } else if (action.equals("showTime")) {
                // The two extras are joined with a space into psTime, which is both shown and sent
                // as orderSendTime.
                String sheng = intent.getExtras().getString("sheng");
                String shi = intent.getExtras().getString("shi");
                psTime = sheng + " " + shi;
                tv_time.setText(psTime);
            }
        }
    };

    // 默认地址设置
    public void defAddress() {
        // Asks the server for the current user's default address; an empty reply or an unparsed
        // object shows the select-address prompt, and a parsed address shows the address card
        // instead.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ServerRequest.requestHttp(context, ServerUrl.showDefaultAddress, map, "", new ServerResultListener() {

            @Override
            public void onSuccess(String json, String msg) {
                if (StringUtils.isEmpty(json)) {
                    ll_select_address.setVisibility(View.VISIBLE);
                    ll_address.setVisibility(View.GONE);
                } else {
                    // The parsed object is kept in addressInfo, which submit checks and uses for
                    // addressId.
                    addressInfo = JSON.parseObject(json, AddressInfo.class);
                    if (addressInfo != null) {
                        ll_address.setVisibility(View.VISIBLE);
                        ll_select_address.setVisibility(View.GONE);
                        tv_userName.setText(addressInfo.getUserName() + "");
                        tv_phone.setText(addressInfo.getUserPhone() + "");
                        tv_address.setText(addressInfo.getDetails() + "");
                    } else {
                        ll_select_address.setVisibility(View.VISIBLE);
                        ll_address.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the error is shown and the select-address prompt replaces the address
                // card.
                Toasts.showTips(context, R.mipmap.img_error, msg);
                ll_select_address.setVisibility(View.VISIBLE);
                ll_address.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens a date-and-time picker starting at the current moment; the chosen value is written
     * only to tv_time, and psTime, which submit checks, is not changed here.
     */
    public void showTime() {
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tv_time.setText("" + getTime(date));
            }
        });
        pvTime.show();
    }

    /**
     * Formats as year-month-day then hour:minute on a 24-hour clock; a new formatter is built on
     * each call.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * Total item quantity, accumulated in initData and read after a successful order.
     */
    int num = 0;

    /**
     * Validates in this order: an address must be loaded, a delivery time must be set, and cash on
     * delivery must be allowed for every item; the first failing check shows a tip and nothing is
     * sent.
     */
    public void submit() {
        if (addressInfo == null) {
            Toasts.showTips(context, R.mipmap.img_error, "请选择收货地址");
        } else if (StringUtils.isEmpty(psTime)) {
            Toasts.showTips(context, R.mipmap.img_error, "请选择配送时间");
        } else {
            for (int i = 0; i < cartInfoList.size(); i++) {
                // An item whose to-money flag equals "1" blocks cash on delivery, and the method
                // returns before any request when payType is 0.
                if (!StringUtils.isEmpty(cartInfoList.get(i).getProductToMoney()) && cartInfoList.get(i).getProductToMoney().equals("1")) {

                    if (payType == 0) {
                        Toasts.showTips(context, R.mipmap.img_error, "购物车里包含了不支持货到付款的商品, 请选择在线支付");
                        return;
                    }
                } else {

                    Log.d("STAG", "cartInfoList.get(i).getProductToMoney() == null OR ==0");
                }

            }

            Map<String, Object> map = new HashMap<>();
            map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
            map.put("addressId", addressInfo.getAddressId());
            for (int i = 0; i < cartInfoList.size(); i++) {
                // Cart ids go in as indexed keys carId[0], carId[1] and so on, one per item in
                // list order.
                map.put("carId[" + i + "]", cartInfoList.get(i).getCarId());
            }
            map.put("orderSendTime", "" + psTime);
            map.put("orderBill", "" + isOpenFP);
            map.put("orderPayType", "" + payType);
            // The coupon is subtracted only when a coupon id has been received; takeId is put in
            // either case, so it is null when no coupon was chosen.
            if (!StringUtils.isEmpty(couPonId)) {

                map.put("orderPrice", StringUtils.twoNum(sumPrice + freight - Double.parseDouble(couponInfo.getCouponMoney())));
            } else {
                map.put("orderPrice", StringUtils.twoNum(sumPrice + freight));
            }
            map.put("takeId", couPonId);
            ServerRequest.requestHttp(context, ServerUrl.addOrder, map, "加载中", new ServerResultListener() {

                @Override
                public void onSuccess(String json, String msg) {
                    // The parse happens before the cart broadcasts, so the cart refresh and count
                    // update run even when the reply gives no order object.
                    OrderInfo orderInfo = JSON.parseObject(json, OrderInfo.class);
                    Toasts.showTips(context, R.mipmap.img_error, msg);
                    sendBroadcast(new Intent("cartRef"));

                    // The stored cart count is reduced by this order's quantity, for example 7 - 5
                    // leaves 2, then saved and announced with changeCartNum.
                    int numCart = Integer.parseInt(AppContext.getInstance().getUserInfo().getCountCar());
                    numCart -= num;
                    UserInfo userInfo = AppContext.getInstance().getUserInfo();
                    userInfo.setCountCar("" + numCart);
                    AppContext.getInstance().saveUserInfo(userInfo);
                    context.sendBroadcast(new Intent("changeCartNum"));
                    if (orderInfo != null) {
                        double price;
                        // This price repeats the coupon rule, keyed on couponInfo instead of
                        // couPonId; both are set together by the getCoupon broadcast.
                        if (couponInfo != null) {
                            price = sumPrice + freight - Double.parseDouble(couponInfo.getCouponMoney());
                        } else {
                            price = sumPrice + freight;
                        }
                        // Cash on delivery opens PinCheActivity with the order; online payment
                        // opens CashierActivity with the order and the price to pay.
                        if (payType == 0) {
                            startActivity(new Intent(context, PinCheActivity.class).putExtra("orderInfo", orderInfo));
                        } else {
                            context.startActivity(new Intent(context, CashierActivity.class).putExtra("orderInfo", orderInfo).putExtra("price", price));
                        }
                    }
                    // The screen closes after any successful reply, whether or not an order object
                    // was parsed.
                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    Toasts.showTips(context, R.mipmap.img_error, msg);
                }
            });
        }
    }
}
