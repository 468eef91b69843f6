/*
 * Sends a return request, with a reason typed by the user, for one order to the backOrder
 * endpoint. The order id is read once from the extras in onCreate. The "提交" title text routes
 * through onClick to submit. submit rejects an empty reason before it posts userId, orderId and
 * backReason. On success it shows the server's message, broadcasts "onRefOrder" and closes; on
 * failure it only shows the message, so the user can edit the reason and retry.
 */
package com.bravivio.sxdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请退货 for the order of the "orderId" extra, sent with backOrder. The order lists reload on
 * "onRefOrder".
 */
public class ApplyForArefundActivity extends BaseActivity {

    private String orderId;
    private EditText et_content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_apply_for_arefund);
        if (getIntent().getExtras() != null) {
            // OrderAdapter passes the id in OrderInfo's own type.
            orderId = "" + getIntent().getExtras().get("orderId");
        }
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("申请退货");
        setMyRightText("提交");
        et_content = (EditText) findViewById(R.id.et_content);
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
            // ll_right is the title area that carries the "提交" text set in initView.
            case R.id.ll_right:
                submit();
                break;
        }
    }

    public void submit() {
        String content = et_content.getText().toString();
        // An empty reason stops here with a tip, and no request is sent.
        if (StringUtils.isEmpty(content)) {
            Toasts.showTips(context, R.mipmap.img_error, "请输入退货原因");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("orderId", orderId);
        map.put("backReason", content);
        ServerRequest.requestHttp(context, ServerUrl.backOrder, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                Toasts.showTips(context, R.mipmap.img_sucess, msg);
                // Sent before finish, so any screen registered for "onRefOrder" reloads its orders
                // in their new state.
                sendBroadcast(new Intent("onRefOrder"));
                finish();
            }

            @Override
            public void onFailure(String msg) {
                // The screen stays open with the typed reason kept, so submitting again resends
                // the same text.
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }
}
