/*
 * Shows one order, chosen by the "orderCode" extra, and offers the actions its state allows.
 * getData fetches the order and rebuilds orderDescInfos for OrderDescAdapter as one header row
 * (type "0"), one row per product (type "2") and one footer row (type "1"). It then calls
 * initData, which shows only the buttons for that state. Cancel, delete and confirm-receipt first
 * ask for confirmation and then send states "5", "6" and "3" through setOrderState. Pay, review
 * and return open other screens. Each successful state change broadcasts "onRefOrder". That
 * reloads this screen through its own receiver and refreshes any order list registered for the
 * same action. Cancel and delete also close this screen.
 */
package com.bravivio.sxdr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.OrderDescAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.OrderDescInfo;
import com.bravivio.sxdr.entity.OrderInfo;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */

public class OrderDescActivity extends BaseActivity {
    private RecyclerView recycler_view;
    /**
     * Null when the activity is started without extras; it is sent to the server unchanged.
     */
    private String orderCode;
    /**
     * Shared with OrderDescAdapter; getData clears and refills it in place.
     */
    private List<OrderDescInfo> orderDescInfos = new ArrayList<>();
    OrderDescAdapter orderDescAdapter;
    TextView tv_pay, tv_qx_order, tv_del_order, tv_comfirm_shouhuo, tv_pl, tv_tuihuo;
    /**
     * Null until getData succeeds; initData and the button handlers all read it, which is why
     * initData runs only from getData.
     */
    OrderInfo orderInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_desc);
        if (getIntent().getExtras() != null) {
            orderCode = getIntent().getExtras().getString("orderCode");
        }
        beginView();
        initView();
        // initData is not called here, because it needs orderInfo, which only the request started
        // by getData provides.
        initClick();
        getData();
        registerBoradcastReceiver();
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        /** 表示接收哪些Action**/
        myIntentFilter.addAction("onRefOrder");
        /**注册广播接收**/
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Reloads this order when any "onRefOrder" broadcast arrives, including the one setOrderState
     * sends itself.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("onRefOrder")) {
                getData();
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
        setMyTitle("订单详情");
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        orderDescAdapter = new OrderDescAdapter(context, orderDescInfos);
        recycler_view.setAdapter(orderDescAdapter);

        tv_qx_order = (TextView) findViewById(R.id.tv_qx_order);
        tv_del_order = (TextView) findViewById(R.id.tv_del_order);
        tv_comfirm_shouhuo = (TextView) findViewById(R.id.tv_comfirm_shouhuo);
        tv_pl = (TextView) findViewById(R.id.tv_pl);
        tv_tuihuo = (TextView) findViewById(R.id.tv_tuihuo);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
    }

    /**
     * Hides all six buttons, then shows the set for the state. For example, "3" shows delete,
     * review and return, and "0" shows cancel and pay. Any state not listed leaves every button
     * hidden.
     */
    @Override
    public void initData() {
        tv_pay.setVisibility(View.GONE);
        tv_qx_order.setVisibility(View.GONE);
        tv_del_order.setVisibility(View.GONE);
        tv_comfirm_shouhuo.setVisibility(View.GONE);
        tv_pl.setVisibility(View.GONE);
        tv_tuihuo.setVisibility(View.GONE);
        // A switch on a String throws NullPointerException if getOrderState returns null, so the
        // server must send a state.
        switch (orderInfo.getOrderState()) {
            case "0":
                //待付款
                tv_qx_order.setVisibility(View.VISIBLE);
                tv_pay.setVisibility(View.VISIBLE);
                break;
            case "1":
                //待发货
                tv_qx_order.setVisibility(View.VISIBLE);
                break;
            case "2":
                //待收货
                tv_comfirm_shouhuo.setVisibility(View.VISIBLE);
                break;
            case "3":
                //待评价
                tv_del_order.setVisibility(View.VISIBLE);
                tv_pl.setVisibility(View.VISIBLE);
                tv_tuihuo.setVisibility(View.VISIBLE);
                break;
            case "7":
                //已完成
                tv_del_order.setVisibility(View.VISIBLE);
                tv_tuihuo.setVisibility(View.VISIBLE);
                break;
            case "4":
                //退换货
                tv_del_order.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void initClick() {
        tv_qx_order.setOnClickListener(this);
        tv_comfirm_shouhuo.setOnClickListener(this);
        tv_del_order.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_pl.setOnClickListener(this);
        tv_tuihuo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Built on every click but used only by the three confirmation cases.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);//创建对话框
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_qx_order:
                // The confirmation dialog appears only when the stored user id is non-empty;
                // otherwise the tap does nothing.
                if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
                    alertDialog.setTitle("系統提示");
                    alertDialog.setMessage("确定要取消订单吗？");
                    alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // State "5" means cancel; on success setOrderState closes this screen.
                            setOrderState(orderInfo.getOrderCode(), "5");
                        }
                    });
                    alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();//显示对话框
                }
                break;
            case R.id.tv_del_order:
                if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
                    alertDialog.setTitle("系統提示");
                    alertDialog.setMessage("确定删除订单吗？");
                    alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // State "6" means delete; on success setOrderState also closes this
                            // screen.
                            setOrderState(orderInfo.getOrderCode(), "6");
                        }
                    });
                    alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();//显示对话框
                }
                break;
            case R.id.tv_comfirm_shouhuo:
                if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
                    alertDialog.setTitle("系統提示");
                    alertDialog.setMessage("确定收货吗？");
                    alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // State "3" is the same code initData treats as awaiting review. After
                            // the broadcast reloads the order, the review, return and delete
                            // buttons appear.
                            setOrderState(orderInfo.getOrderCode(), "3");
                        }
                    });
                    alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();//显示对话框
                }
                break;
            case R.id.tv_pay:
                // Double.parseDouble throws if getOrderPrice is null or not a number.
                context.startActivity(new Intent(context, CashierActivity.class).putExtra("orderInfo", orderInfo).putExtra("price", Double.parseDouble(orderInfo.getOrderPrice())));
                break;
            case R.id.tv_pl:
                // As in OrderAdapter: the products to review, and the return form.
                context.startActivity(new Intent(context, PLShowGoodActivity.class).putExtra("orderId", orderInfo.getOrderId() + "").putExtra("ProductInfos", (Serializable) orderInfo.getProducts()));
                break;
            case R.id.tv_tuihuo:
                // Here orderId goes in unconverted, while the review case adds it as a String, so
                // the two extras may differ in type.
                context.startActivity(new Intent(context, ApplyForArefundActivity.class).putExtra("orderId", orderInfo.getOrderId()));
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the order by orderCode and the current user's id; "加载中" is the loading text passed
     * to the request.
     */
    public void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderCode", orderCode);
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ServerRequest.requestHttp(context, ServerUrl.showOrderDetails, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String str, String message) {
                orderInfo = JSON.parseObject(str, OrderInfo.class);
                // Cleared before rebuilding, so a null parse result leaves the list empty and the
                // buttons unchanged.
                orderDescInfos.clear();
                if (orderInfo != null) {
                    // Runs only after orderInfo is set, since it switches on the order state.
                    initData();
                    // The header and footer rows both carry the whole OrderInfo; the type string
                    // tells the adapter which layout to use.
                    OrderDescInfo orderDescInfoTop = new OrderDescInfo();
                    orderDescInfoTop.setOrderInfo(orderInfo);
                    orderDescInfoTop.setType("0");
                    orderDescInfos.add(orderDescInfoTop);
                    List<ProductInfo> productInfos = orderInfo.getProducts();
                    if (productInfos != null && productInfos.size() > 0) {
                        // One type "2" row per product, in server order, placed between the header
                        // and the footer.
                        for (int i = 0; i < productInfos.size(); i++) {
                            OrderDescInfo orderDescInfoPro = new OrderDescInfo();
                            orderDescInfoPro.setProductInfo(productInfos.get(i));
                            orderDescInfoPro.setType("2");
                            orderDescInfos.add(orderDescInfoPro);
                        }
                    }
                    OrderDescInfo orderDescInfoBootom = new OrderDescInfo();
                    orderDescInfoBootom.setOrderInfo(orderInfo);
                    orderDescInfoBootom.setType("1");
                    orderDescInfos.add(orderDescInfoBootom);
                }
                // Called even when orderInfo is null, so the cleared list is shown.
                orderDescAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                Toasts.showTips(context, R.mipmap.img_error, message);
            }
        });
    }


    /**
     * The orderCode parameter shadows the field; callers pass orderInfo.getOrderCode(). orderState
     * is final so the callback can read it.
     */
    public void setOrderState(String orderCode, final String orderState) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderCode", orderCode);
        map.put("orderState", orderState);
        ServerRequest.requestHttp(context, ServerUrl.setOrderState, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String str, String message) {
                Toasts.showTips(context, R.mipmap.img_sucess, message);
                // The broadcast also reaches this activity's receiver, so getData runs again, even
                // on the paths that then call finish.
                context.sendBroadcast(new Intent("onRefOrder"));
                // Cancel ("5") and delete ("6") close the screen; confirm receipt ("3") stays and
                // shows the reloaded state.
                if ("5".equals(orderState)) {
                    finish();
                } else if ("6".equals(orderState)) {
                    finish();
                }
            }

            @Override
            public void onFailure(String message) {
                // On failure only the server's message is shown; nothing is reloaded, so the
                // screen keeps showing the old state.
                Toasts.showTips(context, R.mipmap.img_error, message);
            }
        });
    }

}
