/*
 * Runs the checkout screen for one order. It shows the amount passed in by the caller and the
 * user's balance fetched from the server, then lets the user pay by balance, Alipay or WeChat. The
 * Alipay and WeChat paths send the order code and the order's own price to the server, and on
 * success they broadcast "onRefOrder" and close the screen. Alipay results come back through a
 * Handler. The WeChat result arrives as an "OrderPaymentActivity_wxPay" broadcast, handled by a
 * receiver registered for the activity's lifetime, and the progressDialog field is shared between
 * wxPay and that receiver.
 */
package com.bravivio.sxdr.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.dialog.InputPayPwdDialog;
import com.bravivio.sxdr.entity.OrderInfo;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.pay.AliPayResult;
import com.bravivio.sxdr.pay.AliPayUtils;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.util.Utils;
import com.bravivio.sxdr.view.Toasts;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import self.androidbase.utils.ReceiverHelper;

/**
 * 文件描述：收银台
 */

public class CashierActivity extends BaseActivity {
    private TextView tv_balance;
    private TextView tv_price;
    /**
     * Only shown on screen; the payment requests take the amount from orderInfo.getOrderPrice(),
     * not from this value.
     */
    private double price;
    /**
     * Stays null when the intent has no extras; aliPay and wxPay dereference it, so callers must
     * pass "orderInfo".
     */
    private OrderInfo orderInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cashier);
        if (getIntent().getExtras() != null) {
            price = getIntent().getExtras().getDouble("price");
            orderInfo = (OrderInfo) getIntent().getExtras().get("orderInfo");
        }
        // Order matters: beginView binds the header views after setContentView, and initView then
        // uses them through setMyTitle.
        beginView();
        initView();
        initClick();
        initData();
        // Passes the current user id for both parameters. The handler expects msg.obj to be a
        // UserInfo and shows its balance, which needs tv_balance already bound by initView.
        ServerRequest.refUserInfo(context, AppContext.getInstance().getUserInfo().getUserId(), AppContext.getInstance().getUserInfo().getUserId(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                UserInfo userInfo = (UserInfo) msg.obj;
                tv_balance.setText("￥" + userInfo.getBalance());
            }
        });
        // Adds a second receiver beside the one BaseActivity registered; super.onDestroy removes
        // that one and onDestroy here removes this one.
        registerBoradcastReceiver();
    }

    /**
     * 注册广播监听
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("OrderPaymentActivity_wxPay");
        ReceiverHelper.registerNotExported(this, mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 广播接收者
     */

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("OrderPaymentActivity_wxPay")) {
                int result = intent.getExtras().getInt("result");
                if (result == 0) {
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    sendBroadcast(new Intent("onRefOrder"));
                    finish();

                } else {
                    Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();

                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void initView() {
        setMyTitle("收银台");
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_price = (TextView) findViewById(R.id.tv_price);
        // Formats the price from the extras with StringUtils.twoNum and appends the yuan unit.
        tv_price.setText(StringUtils.twoNum(price) + "元");
        findViewById(R.id.ll_pay_01).setOnClickListener(this);
        findViewById(R.id.ll_pay_02).setOnClickListener(this);
        findViewById(R.id.ll_pay_03).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {

    }

    @Override
    public void onClick(View view) {
        // ll_right is also wired to this listener by beginView, but its clicks fall to default and
        // do nothing here.
        switch (view.getId()) {
            case R.id.ll_pay_01://余额支付
                InputPayPwdDialog inputPayPwdDialog = new InputPayPwdDialog(context, orderInfo);
                inputPayPwdDialog.show();
                break;
            case R.id.ll_pay_02://支付宝支付
                aliPay();
                break;
            case R.id.ll_pay_03://微信支付
                wxPay();
                break;
            case R.id.ll_back://返回键
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the order code and the new state to the server. On success it shows the server
     * message, broadcasts "onRefOrder" and replaces this screen with PinCheActivity carrying the
     * same orderInfo; startActivity still works after finish because finish only schedules the
     * close.
     */
    public void setOrderState(String orderCode, String orderState) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderCode", orderCode);
        map.put("orderState", orderState);
        ServerRequest.requestHttp(context, ServerUrl.setOrderState, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                Toasts.showTips(context, R.mipmap.img_sucess, msg);
                context.sendBroadcast(new Intent("onRefOrder"));
                finish();
                startActivity(new Intent(context, PinCheActivity.class).putExtra("orderInfo", orderInfo));

            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }

    /**
     * 支付宝支付
     */
    public void aliPay() {
        // The server receives the order code, a fixed title and the order price, and its response
        // json is passed unchanged to AliPayUtils.pay.
        Map<String, Object> map = new HashMap<>();
        map.put("orderCode", orderInfo.getOrderCode());
        map.put("orderTitle", "购买商品");
        map.put("orderMoney", orderInfo.getOrderPrice());
        ServerRequest.requestHttp(context, ServerUrl.doAliPay, map, "打开支付宝中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                //服务端返回订单信息后调起支付宝
                AliPayUtils.pay(CashierActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only what == 1 is handled, with msg.obj as the raw result string. A
                        // resultStatus of "9000" counts as paid and anything else as cancelled,
                        // while parsing errors are printed and otherwise ignored, so no toast
                        // appears.
                        switch (msg.what) {
                            case 1:
                                try {
                                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                                    String resultStatus = payResult.getResultStatus();
                                    L.d("TAG", "------------------" + resultStatus);
                                    if (TextUtils.equals(resultStatus, "9000")) {
                                        Toast.makeText(context, "支付成功!", Toast.LENGTH_LONG).show();
                                        sendBroadcast(new Intent("onRefOrder"));
                                        finish();
                                    } else {
                                        Toast.makeText(context, "支付取消!", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }, json);


            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }


    /**
     * Created anew by each wxPay call and dismissed by the WeChat result receiver, on an empty
     * server reply, or on request failure.
     */
    private ProgressDialog progressDialog;

    /**
     * 微信支付
     */
    public void wxPay() {
        // Without WeChat installed, no dialog or request is made.
        if (!Utils.isWeixinAvilible(this)) {
            Toast.makeText(this, "您的手机未安装微信", Toast.LENGTH_LONG).show();
        } else {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在打开微信中..");
            // Touching outside dismisses the dialog, though the payment request keeps running.
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
            Map<String, Object> map = new HashMap<>();
            map.put("orderCode", orderInfo.getOrderCode());
            map.put("orderTitle", "购买商品");
            map.put("orderMoney", orderInfo.getOrderPrice());
            ServerRequest.requestHttp(context, ServerUrl.doWxPay, map, "", new ServerResultListener() {
                @Override
                public void onSuccess(String json, String msg) {
                    // The reply is read as a flat map of the payment fields; a null or empty
                    // result just closes the dialog.
                    Map<String, String> map = JSON.parseObject(json, Map.class);
                    if (map != null && map.size() > 0) {
                        IWXAPI api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false);
                        api.registerApp("WX_APP_ID_PLACEHOLDER");
                        PayReq req = new PayReq();
                        req.appId = map.get("appid");
                        req.partnerId = map.get("partnerid");
                        req.prepayId = map.get("prepayid");
                        req.nonceStr = map.get("noncestr");
                        req.timeStamp = map.get("timestamp");
                        req.packageValue = map.get("package");
                        req.sign = map.get("sign");
                        // sendReq hands the request to the WeChat app and returns, so the dialog
                        // stays open here; mBroadcastReceiver dismisses it when an
                        // "OrderPaymentActivity_wxPay" broadcast arrives.
                        api.sendReq(req);
                    } else {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    progressDialog.dismiss();
                    Toasts.showTips(context, R.mipmap.img_error, msg);
                }
            });
        }

    }
}
