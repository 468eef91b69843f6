/*
 * Collects a payment password and pays an order from the user's balance. The constructor binds the
 * close, confirm and "set pay password" views. Confirm checks that the field is not empty and
 * calls doBalancePay, which posts the user id, order code, price and password through
 * ServerRequest. On success it broadcasts "onRefOrder", dismisses, finishes the host and opens
 * PinCheActivity with the order. The success path casts the context to Activity, so the dialog
 * must be created with an Activity.
 */
package com.bravivio.sxdr.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.PinCheActivity;
import com.bravivio.sxdr.activity.RetrievePayPassWordActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.OrderInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.util.HashMap;
import java.util.Map;

public class InputPayPwdDialog extends Dialog implements View.OnClickListener {
    ImageView iv_close;
    TextView tv_comfirm;
    TextView tv_go_setpay;
    EditText et_pay_pwd;
    Context context;
    OrderInfo orderInfo;

    /**
     * Keeps the soft keyboard hidden when the dialog first shows, and resizes the window instead
     * of overlaying it once the keyboard opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Views are bound right after setContentView in the constructor, so the listeners are in place
     * as soon as the dialog exists, before it is shown.
     */
    public InputPayPwdDialog(Context context, OrderInfo orderInfo) {
        super(context, R.style.MyDialogStyleBottom);
        setContentView(R.layout.dialig_input_pay);
        this.context = context;
        this.orderInfo = orderInfo;
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        et_pay_pwd = (EditText) findViewById(R.id.et_pay_pwd);
        tv_comfirm = (TextView) findViewById(R.id.tv_comfirm);
        tv_go_setpay = (TextView) findViewById(R.id.tv_go_setpay);
        tv_go_setpay.setOnClickListener(this);
        tv_comfirm.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens password retrieval without dismissing, so the dialog is still there when the
            // user comes back.
            case R.id.tv_go_setpay:
                context.startActivity(new Intent(context, RetrievePayPassWordActivity.class));
                break;
            case R.id.tv_comfirm:
                String payStr = et_pay_pwd.getText().toString();
                // An empty field only shows an error tip and returns; no request is sent.
                if (StringUtils.isEmpty(payStr)) {
                    Toasts.showTips(getContext(), R.mipmap.img_error, "请输入支付密码");
                    return;
                }

                doBalancePay(payStr);

                break;
            case R.id.iv_close:
                dismiss();
                break;

        }
    }

    /**
     * The password is sent as typed. The order code is concatenated with "" so it goes as a
     * string, and the order price is put in as getOrderPrice returns it.
     */
    public void doBalancePay(String pwd) {
        Map<String, Object> map = new HashMap<String, Object>();
        //userId 属性
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        //orderCode 属性
        map.put("orderCode", "" + orderInfo.getOrderCode());
        map.put("orderMoney", orderInfo.getOrderPrice());
        map.put("payPassword", pwd);
        ServerRequest.requestHttp(context, ServerUrl.doBalancePay, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String resultObject, String resultDesc) {
                Toasts.showTips(context, R.mipmap.img_sucess, resultDesc);

                // The order refresh broadcast goes out before the host finishes. The dialog is
                // dismissed before finish() so it is not left attached to a finished activity's
                // window.
                context.sendBroadcast(new Intent("onRefOrder"));
                dismiss();
                ((Activity) context).finish();
                context.startActivity(new Intent(context, PinCheActivity.class).putExtra("orderInfo", orderInfo));
            }

            @Override
            public void onFailure(String resultDesc) {
                // On failure the dialog stays open with the typed password, so the user can
                // correct it and confirm again.
                Toasts.showTips(context, R.mipmap.img_error, resultDesc);

            }
        });
    }
}
