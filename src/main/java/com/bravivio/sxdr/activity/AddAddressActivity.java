/*
 * Form screen that collects a consignee's name, phone, region and street detail, then posts them
 * to the addAddress endpoint. The region comes from a separate map screen. Tapping the region row
 * starts AmapActivity, and a "setAddress" broadcast fills address, the coordinates and the three
 * region parts, which submit() later reads. A toggle row keeps isCheck, which is sent as
 * addressState "1" or "0". On success the screen closes and broadcasts "refAddress", which
 * AddressListActivity listens for to reload its list.
 */
package com.bravivio.sxdr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.util.HashMap;
import java.util.Map;

public class AddAddressActivity extends BaseActivity {

    private ImageView iv_check_nor, iv_check_pre;
    private EditText et_name, et_phone, et_address_desc, tv_address;
    /**
     * Default-address flag toggled by ll_check. It starts false, so a new address goes out with
     * addressState "0" unless the row is tapped.
     */
    private boolean isCheck = false;
    private LinearLayout ll_check;
    /**
     * These stay 0.0 until a "setAddress" broadcast sets them along with address, and submit()
     * will not send while address is empty.
     */
    private double Lat, lng;
    private String address;
    private String sheng, shi, xian;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_address);
        beginView();
        initView();
        initData();
        initClick();
        // Registered here and unregistered in onDestroy, so the receiver only listens while this
        // screen exists.
        registerBoradcastReceiver();
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("setAddress");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册广播
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Copies all six extras from the broadcast into the fields used by submit(). Any "setAddress"
     * intent must carry a non-null extras bundle, since getExtras() is dereferenced directly.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("setAddress")) {
                address = intent.getExtras().getString("setAddress");
                Lat = intent.getExtras().getDouble("Lat");
                lng = intent.getExtras().getDouble("lng");
                sheng = intent.getExtras().getString("sheng");
                shi = intent.getExtras().getString("shi");
                xian = intent.getExtras().getString("xian");
                // Concatenating with "" means setText always receives a String.
                tv_address.setText("" + address);
            }
        }
    };

    @Override
    public void initView() {
        setMyTitle("新增地址");
        setMyRightText("确定");
        findViewById(R.id.ll_select_address).setOnClickListener(this);
        iv_check_nor = (ImageView) findViewById(R.id.iv_check_nor);
        iv_check_pre = (ImageView) findViewById(R.id.iv_check_pre);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address_desc = (EditText) findViewById(R.id.et_address_desc);
        ll_check = (LinearLayout) findViewById(R.id.ll_check);
        tv_address = (EditText) findViewById(R.id.tv_address);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {
        ll_check.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_right:
                submit();
                break;
            case R.id.ll_select_address:
                // The picked region comes back through mBroadcastReceiver, not as an activity
                // result.
                startActivity(new Intent(this, AmapActivity.class));
                break;
            case R.id.ll_check:
                // Flips isCheck and swaps the two check images, so exactly one of them is visible
                // at a time.
                if (isCheck) {
                    isCheck = false;
                    iv_check_nor.setVisibility(View.VISIBLE);
                    iv_check_pre.setVisibility(View.GONE);
                } else {
                    isCheck = true;
                    iv_check_nor.setVisibility(View.GONE);
                    iv_check_pre.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Validates in a fixed order and shows only the first failing rule's tip: name, phone present,
     * phone format, region chosen, then detail text. Nothing is sent until every check passes.
     */
    public void submit() {
        String userName = et_name.getText().toString();
        String phone = et_phone.getText().toString();
        String desc = et_address_desc.getText().toString();
        if (StringUtils.isEmpty(userName)) {
            Toasts.showTips(context, R.mipmap.img_error, "请输入收货人姓名");
        } else if (StringUtils.isEmpty(phone)) {
            Toasts.showTips(context, R.mipmap.img_error, "请输入手机号码");
        } else if (!StringUtils.isMobileNum(phone)) {
            Toasts.showTips(context, R.mipmap.img_error, "输入的手机号码格式不正确");
        } else if (StringUtils.isEmpty(address)) {
            Toasts.showTips(context, R.mipmap.img_error, "请选择区域");
        } else if (StringUtils.isEmpty(desc)) {
            Toasts.showTips(context, R.mipmap.img_error, "请输入详细地址信息");
        } else {
            Map<String, Object> map = new HashMap<>();
            // Requires AppContext to hold the logged-in user's info when submitting.
            map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
            map.put("userName", userName);
            map.put("userPhone", phone);
            map.put("province", sheng);
            map.put("city", shi);
            map.put("area", xian);
            // The picked address and the typed detail are joined with no separator. For example,
            // "Park St" plus "Bldg 3" is sent as "Park StBldg 3".
            map.put("details", address + desc);
            map.put("postal", "");
            map.put("latitude", Lat);
            map.put("longitude", lng);
            if (isCheck) {
                map.put("addressState", "1");
            } else {
                map.put("addressState", "0");
            }

            ServerRequest.requestHttp(context, ServerUrl.addAddress, map, "加载中", new ServerResultListener() {
                @Override
                public void onSuccess(String data, String msg) {
                    // The tip shows, this screen finishes, and then "refAddress" tells
                    // AddressListActivity to refresh.
                    Toasts.showTips(context, R.mipmap.img_sucess, msg);
                    finish();
                    sendBroadcast(new Intent("refAddress"));
                }

                @Override
                public void onFailure(String msg) {
                    // On failure the form stays open with all input kept, so the user can retry.
                    Toasts.showTips(context, R.mipmap.img_error, msg);

                }
            });


        }
    }
}
