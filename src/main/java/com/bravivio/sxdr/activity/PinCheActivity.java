/*
 * Shows an order's address, code and price, then offers one follow-up action whose label and
 * target depend on a server check of the current user. checkDriver runs last in onCreate, and its
 * reply both sets tag and reveals the action button, so the click handler only reads tag after a
 * reply has arrived. A successful check sets tag 1, and the button then hands the order to
 * ServerRequest.toDriver. Any failure, including a failed request, sets tag 0, and the button then
 * opens SelectPinCheActivity with the order id and closes this screen.
 */
package com.bravivio.sxdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.OrderInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：拼车
 */
public class PinCheActivity extends BaseActivity {

    /**
     * Supplied by the caller as the "orderInfo" extra; initData reads it without a null check.
     */
    private OrderInfo orderInfo;
    private TextView tv_address, tv_orderNo, tv_price, tv_zhuanche_or_pinche;
    private LinearLayout ll_move;
    private TextView tv_move;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pinche);
        if (getIntent().getExtras() != null) {
            orderInfo = (OrderInfo) getIntent().getExtras().get("orderInfo");
        }
        beginView();
        initView();
        initData();
        initClick();
        checkDriver();
    }

    @Override
    public void initView() {
        setMyTitle("选择操作");

        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
        tv_price = (TextView) findViewById(R.id.tv_price);
        // Wired here rather than in initClick; its click only closes the screen.
        findViewById(R.id.tv_baoche).setOnClickListener(this);
        tv_zhuanche_or_pinche = (TextView) findViewById(R.id.tv_zhuanche_or_pinche);
        // Hidden until checkDriver replies, so the button cannot be pressed while tag still holds
        // its default.
        tv_zhuanche_or_pinche.setVisibility(View.GONE);
        tv_move = (TextView) findViewById(R.id.tv_move);
        ll_move = (LinearLayout) findViewById(R.id.ll_move);
    }

    @Override
    public void initData() {
        tv_address.setText("" + orderInfo.getDetails());
        tv_orderNo.setText("订单编号:" + orderInfo.getOrderCode());
        tv_price.setText("订单金额:￥" + orderInfo.getOrderPrice());
    }

    @Override
    public void initClick() {
        tv_zhuanche_or_pinche.setOnClickListener(this);
        tv_move.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;

            case R.id.tv_zhuanche_or_pinche:
                if (tag == 0) {
                    // The order id is sent as a string by concatenating it with "", and this
                    // screen finishes so back does not return here.
                    startActivity(new Intent(context, SelectPinCheActivity.class).putExtra("orderId", orderInfo.getOrderId() + ""));
                    finish();
                } else if (tag == 1) {
                    // Passes the order id, a fixed "-1" and the order's user phone; this screen
                    // stays open.
                    ServerRequest.toDriver(context, orderInfo.getOrderId(), "-1", orderInfo.getUserPhone());
                }
                break;

            case R.id.tv_move:
                // A one-way swap: tv_move hides itself and reveals ll_move, and nothing here hides
                // ll_move again.
                tv_move.setVisibility(View.GONE);
                ll_move.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_baoche:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 0 by default and after a failed check, 1 after a successful one; onClick uses it to pick the
     * action.
     */
    private int tag = 0;

    public void checkDriver() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ServerRequest.requestHttp(context, ServerUrl.checkDriver, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                tag = 1;
                tv_zhuanche_or_pinche.setVisibility(View.VISIBLE);
                tv_zhuanche_or_pinche.setText("开专车赢奖励");
            }

            @Override
            public void onFailure(String msg) {
                tag = 0;
                tv_zhuanche_or_pinche.setVisibility(View.VISIBLE);
                tv_zhuanche_or_pinche.setText("去拼车赢奖励");
            }
        });
    }

}
