/*
 * Withdrawal form screen. On creation it asks the server for the current user's details and shows
 * the returned balance, adds a right-hand link to the withdrawal history screen, and wires the
 * withdraw button. Tapping tv_tx runs submit. submit checks the form fields in a fixed order,
 * stops at the first problem with an error tip, and otherwise posts the entered values to the
 * addTake endpoint. A successful post shows the server message in a dialog whose confirm button
 * closes the screen. A failure shows the message as a tip and keeps the form open.
 */
package com.bravivio.sxdr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.util.HashMap;
import java.util.Map;

public class TXActivity extends BaseActivity {

    /**
     * Form inputs that submit reads as plain text; their contents are checked and sent as typed,
     * with no trimming.
     */
    private EditText et_zhifubao_username,et_zhifubao_phone,et_price,et_zhifubao_no;
    private TextView tv_price;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tx);
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        tv_price = (TextView) findViewById(R.id.tv_price);
        UserInfo userInfo = AppContext.getInstance().getUserInfo();
        // The Handler is built with no Looper argument while on the UI thread, so handleMessage
        // below runs on that thread and may set tv_price directly.
        ServerRequest.refUserInfo(context, userInfo.getUserId(), userInfo.getUserId(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is taken to be a UserInfo, and the label shows its balance with the 元
                // suffix; for example, a balance of 25.5 shows as 25.5元.
                UserInfo userInfo = (UserInfo) msg.obj;
                tv_price.setText(userInfo.getBalance() + "元");
            }
        });

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("提现记录");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TXActivity.this, TXRecordActivity.class));
            }
        });

        et_zhifubao_username = (EditText) findViewById(R.id.et_zhifubao_username);
        et_zhifubao_phone = (EditText) findViewById(R.id.et_zhifubao_phone);
        et_price = (EditText) findViewById(R.id.et_price);
        et_zhifubao_no = (EditText) findViewById(R.id.et_zhifubao_no);

        // The withdraw button uses this activity as its listener, so its taps arrive in onClick
        // with the id tv_tx.
        findViewById(R.id.tv_tx).setOnClickListener(this);
    }

    @Override
    public void initData() {
        setMyTitle("提现");
    }

    @Override
    public void initClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_tx:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: name, phone, amount format, minimum amount, then account. Each tap
     * therefore shows a tip for the first failing field only, and nothing is sent until all of
     * them pass.
     */
    public void submit(){
        String name = et_zhifubao_username.getText().toString();
        String phone = et_zhifubao_phone.getText().toString();
        String price = et_price.getText().toString();
        String no = et_zhifubao_no.getText().toString();

        if(StringUtils.isEmpty(name)){
            Toasts.showTips(context, R.mipmap.img_error, "请输入真实姓名");
        }else if(StringUtils.isEmpty(phone)){
            Toasts.showTips(context, R.mipmap.img_error, "请输入手机号码");
        }else if(!StringUtils.isNumeric(price)){
            // Empty text, or text that is no number such as a lone ".", asks for the amount.
            Toasts.showTips(context, R.mipmap.img_error, "请输入提现金额");
        }else if(Double.parseDouble(price) < 10){
            // This check is reached only once isNumeric has passed. The parsed amount must be at
            // least 10, so 9.99 is refused while 10 or 10.00 goes on.
            Toasts.showTips(context, R.mipmap.img_error, "提现金额必须大于或等于10");
        }else if(StringUtils.isEmpty(no)){
            Toasts.showTips(context, R.mipmap.img_error, "请输入支付宝账号");
        }else {
            // The amount goes out as the typed text, not the parsed double, so an entry of 10.50
            // is sent as the string 10.50.
            Map<String, Object> map = new HashMap<>();
            map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
            map.put("takeMoney", price);
            map.put("aliCode", no);
            map.put("userName", name);
            map.put("userPhone", phone);

            ServerRequest.requestHttp(context, ServerUrl.addTake, map, "加载中", new ServerResultListener() {
                @Override
                public void onSuccess(String result, String msg) {
                    // The dialog controls leaving the screen: it closes only when the user
                    // confirms. msg + "" shows a null message as the text null.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle("温馨提示");
                    alertDialog.setMessage(msg + "");
                    alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    alertDialog.create().show();
                }

                @Override
                public void onFailure(String msg) {
                    // On failure the form stays filled in, so the user can correct a field and
                    // submit again.
                    Toasts.showTips(context, R.mipmap.img_error, msg);
                }
            });
        }
    }
}
