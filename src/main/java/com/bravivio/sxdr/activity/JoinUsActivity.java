/*
 * Collects a join request for one of two roles, using a two-tab strip to switch between two input
 * panels and posting the fields of the chosen panel to the server. The tab listener stores the
 * chosen role in type and toggles ll_01 and ll_02. When submit is tapped, onClick reads type to
 * pick addCityManager or addSupplier. Each submit method checks its four fields in order and stops
 * at the first empty one with a tip; otherwise it sends them as a map, and on success shows the
 * server's message and closes the screen.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.entity.TabEntity;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JoinUsActivity extends BaseActivity {

    private EditText et_type01_city;
    private EditText et_type01_content;
    private EditText et_type01_name;
    private EditText et_type01_phone;
    private EditText et_type02_city;
    private EditText et_type02_name;
    private EditText et_type02_phone;
    private EditText et_type02_pro_name;
    private LinearLayout ll_01;
    private LinearLayout ll_02;
    /**
     * Tab titles. Their order fixes the positions that onTabSelect maps to type 0 and 1. The loop
     * in initView reads both icon arrays by the same index, so all three arrays must keep the same
     * length.
     */
    private final String[] mTitles = {"城市经理", "供应商"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private int[] mIconUnselectIds = {
            R.mipmap.tab_more_unselect, R.mipmap.tab_more_unselect};
    private int[] mIconSelectIds = {
            R.mipmap.tab_more_unselect, R.mipmap.tab_more_unselect};
    /**
     * Role whose form submit sends: 0 for the ll_01 fields, 1 for the ll_02 fields. It starts at
     * 0, so the first panel is submitted until another tab is picked; any other value makes submit
     * do nothing.
     */
    public int type = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_join_us);
        beginView();
        initView();
        initData();
        initClick();

    }

    @Override
    public void initView() {
        setMyTitle("加入我们");
        // Builds one tab entity per title, pairing it with the selected and unselected icons at
        // the same index.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        CommonTabLayout tabLayout = (CommonTabLayout) findViewById(R.id.tl_4);
        tabLayout.setTabData(mTabEntities);
        // The listener is attached before ll_01 and ll_02 are looked up below. This works because
        // it only runs on a later tab tap, after initView has finished.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Positions other than 0 and 1 change neither the panels nor type.
                if (position == 0) {
                    ll_01.setVisibility(View.VISIBLE);
                    ll_02.setVisibility(View.GONE);
                    type = 0;
                } else if (position == 1) {
                    ll_01.setVisibility(View.GONE);
                    ll_02.setVisibility(View.VISIBLE);
                    type = 1;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        ll_01 = (LinearLayout) findViewById(R.id.ll_01);
        ll_02 = (LinearLayout) findViewById(R.id.ll_02);
        et_type01_name = (EditText) findViewById(R.id.et_type01_name);
        et_type01_phone = (EditText) findViewById(R.id.et_type01_phone);
        et_type01_city = (EditText) findViewById(R.id.et_type01_city);
        et_type01_content = (EditText) findViewById(R.id.et_type01_content);
        // Submit taps are routed to onClick, which the activity implements.
        findViewById(R.id.tv_submit).setOnClickListener(this);
        et_type02_name = (EditText) findViewById(R.id.et_type02_name);
        et_type02_phone = (EditText) findViewById(R.id.et_type02_phone);
        et_type02_city = (EditText) findViewById(R.id.et_type02_city);
        et_type02_pro_name = (EditText) findViewById(R.id.et_type02_pro_name);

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
            case R.id.tv_submit:
                if (type == 0) {
                    addCityManager();
                } else if (type == 1) {
                    addSupplier();

                }
                break;
            default:
                break;
        }
    }


    /**
     * Sends the supplier form from ll_02. Fields are checked in the order name, phone, city,
     * product name, and the first empty one shows its tip with nothing sent. For example, with
     * only a name filled, the phone tip appears. The product name is sent as supplierProducts.
     */
    public void addSupplier() {
        String content = et_type02_pro_name.getText().toString();
        String name = et_type02_name.getText().toString();
        String phone = et_type02_phone.getText().toString();
        String city = et_type02_city.getText().toString();
        if (StringUtils.isEmpty(name)) {
            Toasts.showTips(context, R.mipmap.img_sucess, "请提交个人信息或企业信息");
            return;
        }
        if (StringUtils.isEmpty(phone)) {
            Toasts.showTips(context, R.mipmap.img_sucess, "请填写联系方式");
            return;
        }
        if (StringUtils.isEmpty(city)) {
            Toasts.showTips(context, R.mipmap.img_sucess, "请填写所在城市名称");
            return;
        }

        if (StringUtils.isEmpty(content)) {
            Toasts.showTips(context, R.mipmap.img_sucess, "请填写产品名称");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("supplierName", name);
        map.put("supplierPhone", phone);
        map.put("city", city);
        map.put("supplierProducts", content);
        // The request runs asynchronously with a loading text. Success shows the server's message
        // and finishes the activity; failure only shows the message, so the user can edit and
        // resubmit.
        ServerRequest.requestHttp(context, ServerUrl.addSupplier, map, "加载中",
                new ServerResultListener() {

                    @Override
                    public void onSuccess(String json, String showMsg) {
                        Toasts.showTips(context, R.mipmap.img_sucess, showMsg);
                        finish();
                    }

                    @Override
                    public void onFailure(String showMsg) {
                        Toasts.showTips(context, R.mipmap.img_error, showMsg);
                    }
                });

    }

    /**
     * Same flow as addSupplier, for the city-manager form in ll_01. It checks name, phone, city
     * and then the free-text reason, which is sent as joinReason alongside the cManager-prefixed
     * name and phone keys.
     */
    public void addCityManager() {
        String name = et_type01_name.getText().toString();
        String phone = et_type01_phone.getText().toString();
        String city = et_type01_city.getText().toString();
        String content = et_type01_content.getText().toString();
        if (StringUtils.isEmpty(name)) {
            Toasts.showTips(context, R.mipmap.img_sucess, "请填写姓名");
            return;
        }
        if (StringUtils.isEmpty(phone)) {
            Toasts.showTips(context, R.mipmap.img_sucess, "请填写联系方式");
            return;
        }
        if (StringUtils.isEmpty(city)) {
            Toasts.showTips(context, R.mipmap.img_sucess, "请填写城市名称");
            return;
        }
        if (StringUtils.isEmpty(content)) {
            Toasts.showTips(context, R.mipmap.img_sucess, "请填写说明");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("cManagerName", name);
        map.put("cManagerPhone", phone);
        map.put("city", city);
        map.put("joinReason", content);
        // On failure the screen stays open with the inputs intact; only success closes it.
        ServerRequest.requestHttp(context, ServerUrl.addCityManager, map, "加载中",
                new ServerResultListener() {

                    @Override
                    public void onSuccess(String json, String showMsg) {
                        Toasts.showTips(context, R.mipmap.img_sucess, showMsg);
                        finish();
                    }

                    @Override
                    public void onFailure(String showMsg) {
                        Toasts.showTips(context, R.mipmap.img_error, showMsg);
                    }
                });

    }
}
