/*
 * Customer service screen with a four-segment tab bar that switches which of four help panels is
 * visible, plus a call entry that places a phone call after the user confirms. onCreate sets the
 * layout, then runs beginView, initView, initData and initClick in that order. initClick makes
 * this activity the click handler for the call view, so that view must already be found in
 * initView. onClick dispatches on the view id: the back view closes the screen, and the call view
 * opens a confirm dialog whose positive button either asks for the call permission or starts the
 * call.
 */
package com.bravivio.sxdr.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.bravivio.sxdr.R;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * @Description: 客服中心
 */
public class CustomerServiceCenterActivity extends BaseActivity {

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_call:
                // The dialog is built anew on each tap of the call view, so its listeners capture
                // nothing from earlier taps.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle("系統提示");
                alertDialog.setMessage("是否拨打客服热线\n88888888");
                alertDialog.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            // 确定按钮监听
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // CALL_PHONE is granted at run time: until it is, it is asked for,
                                // and the user confirms again.
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    // Request code 1 tags this request in the permission result
                                    // callback. The early return means no call is placed on this
                                    // tap.
                                    ActivityCompat.requestPermissions(CustomerServiceCenterActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                // ACTION_CALL dials straight away without opening the dialer
                                // first, which is why the CALL_PHONE check above must come first.
                                intent.setData(Uri.parse("tel:" + "88888888"));
                                startActivity(intent);
                            }
                        });
                // 否定按钮监听
                alertDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only closes the dialog; no permission is asked for
                                // and no call is made.
                                dialog.dismiss();
                            }
                        });
                alertDialog.create().show();
                break;
        }
    }

    @Override
    public void initView() {
        setMyTitle("客服中心");

        SegmentTabLayout tabLayout = (SegmentTabLayout) findViewById(R.id.tl_1);
        // The segment count follows mTitles, four labels, which matches the four panels toggled in
        // onTabSelect.
        tabLayout.setTabData(mTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Positions follow mTitles in this order: logistics, orders, goods, coupons.
                // Exactly one panel is visible at a time. A position outside 0 to 3 leaves
                // visibility unchanged.
                if (position == 0) {
                    ll_01.setVisibility(View.VISIBLE);
                    ll_02.setVisibility(View.GONE);
                    ll_03.setVisibility(View.GONE);
                    ll_04.setVisibility(View.GONE);
                } else if (position == 1) {
                    ll_01.setVisibility(View.GONE);
                    ll_02.setVisibility(View.VISIBLE);
                    ll_03.setVisibility(View.GONE);
                    ll_04.setVisibility(View.GONE);
                } else if (position == 2) {
                    ll_01.setVisibility(View.GONE);
                    ll_02.setVisibility(View.GONE);
                    ll_03.setVisibility(View.VISIBLE);
                    ll_04.setVisibility(View.GONE);
                } else if (position == 3) {
                    ll_01.setVisibility(View.GONE);
                    ll_02.setVisibility(View.GONE);
                    ll_03.setVisibility(View.GONE);
                    ll_04.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // The panels are assigned after the listener is attached; the listener reads these fields
        // only when a selection fires.
        ll_01 = (LinearLayout) findViewById(R.id.ll_01);
        ll_02 = (LinearLayout) findViewById(R.id.ll_02);
        ll_03 = (LinearLayout) findViewById(R.id.ll_03);
        ll_04 = (LinearLayout) findViewById(R.id.ll_04);
        // ll_call is found here because initClick, which runs after initView, attaches the click
        // listener to it.
        ll_call = (LinearLayout) findViewById(R.id.ll_call);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {
        // Clicks on ll_call go to this activity's onClick, which tells it apart from the back view
        // by id.
        ll_call.setOnClickListener(this);
    }

    //物流问题/订单问题/商品问题/优惠券问题
    private final String[] mTitles = {"物流问题", "订单问题", "商品问题", "优惠券问题"};
    private LinearLayout ll_call;
    private LinearLayout ll_01;
    private LinearLayout ll_02;
    private LinearLayout ll_03;
    private LinearLayout ll_04;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before beginView and initView because both look up views in it.
        setContentView(R.layout.layout_customer_service_center);
        beginView();
        initView();
        initData();
        initClick();
    }

}
