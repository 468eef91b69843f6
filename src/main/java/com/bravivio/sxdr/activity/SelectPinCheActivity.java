/*
 * Lists nearby drivers for a carpool order and lets the user pick one. The order id from the
 * intent is sent to the server on every pull-down refresh. A successful load fills two lists:
 * userInfoListZZ keeps the complete result, and userInfoList holds what the adapter displays.
 * Pressing Enter in the phone field narrows userInfoList to exact phone matches, and clearing the
 * field copies the complete list back. The done view passes the order id and the adapter's
 * selection to ServerRequest.toDriver.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.SelectPinCheAdapter;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼车-选择司机
 */
public class SelectPinCheActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Its delegate is this activity, so a refresh started here or by pulling down leads to
     * showAroundDriver.
     */
    BGARefreshLayout mRefreshLayout;
    private RecyclerView recycler_view;
    private SelectPinCheAdapter selectPinCheAdapter;
    /**
     * The rows on display. They are cleared and refilled in place, and the adapter is notified
     * after each change.
     */
    private List<UserInfo> userInfoList = new ArrayList<>();
    /**
     * The full result of the last successful load. The phone filter reads from it and the
     * clear-field handler restores from it, without changing it.
     */
    private List<UserInfo> userInfoListZZ = new ArrayList<>();
    /**
     * Stays null when the intent has no extras, and is then sent as null in both the load request
     * and the done call.
     */
    private String orderId;

    private EditText et_phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_pin_che);

        // Any exception during extras reading or setup is only logged, so the screen may appear
        // partly set up.
        try {
            if (getIntent().getExtras() != null) {
                orderId = getIntent().getExtras().getString("orderId");
            }
            beginView();
            initView();
            initData();
            initClick();
        } catch (Exception e) {
            Log.d("STAG", "No.67行" + e.getMessage());
        }

    }

    @Override
    public void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        setMyTitle("选择老司机");
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mRefreshLayout);
        // The delegate has to be set before beginRefreshing below, or that first refresh would not
        // trigger a load.
        mRefreshLayout.setDelegate(this);

        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(context, true);
        moocStyleRefreshViewHolder.setUltimateColor(android.R.color.white);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets userInfoList, which starts empty and is filled once the first load
        // succeeds.
        selectPinCheAdapter = new SelectPinCheAdapter(context, userInfoList);
        recycler_view.setAdapter(selectPinCheAdapter);

        // Starts the initial load as soon as the view is built, with no user pull needed.
        mRefreshLayout.beginRefreshing();
        findViewById(R.id.tv_wancheng).setOnClickListener(this);

        // 回车时按手机号筛选司机
        et_phone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Keeps only drivers whose phone equals the input exactly, so a partial number
                // matches nobody. Empty input, or an empty loaded list, changes nothing. Enter
                // arrives as key-down and key-up; the filter runs on the key-down.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        InputMethodManager imm = (InputMethodManager) SelectPinCheActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        // Hides the keyboard before filtering. If nothing has focus, the call
                        // throws, the catch logs it, and the filter is skipped for that press.
                        imm.hideSoftInputFromWindow(SelectPinCheActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        String inputWords = SelectPinCheActivity.this.et_phone.getText().toString();

                        if (!StringUtils.isEmpty(inputWords)) {
                            // The filter always starts from userInfoListZZ. Searching again after
                            // a narrowed result therefore still looks through every loaded driver.
                            if (SelectPinCheActivity.this.userInfoListZZ != null && SelectPinCheActivity.this.userInfoListZZ.size()>0) {
                                SelectPinCheActivity.this.userInfoList.clear();
                                for (int j = 0; j < SelectPinCheActivity.this.userInfoListZZ.size(); j++) {
                                    // Uses equals, so "1380" does not match a driver whose phone
                                    // is "13800000000". A driver with a null phone never matches.
                                    if (inputWords.equals(SelectPinCheActivity.this.userInfoListZZ.get(j).getUserPhone())) {
                                        SelectPinCheActivity.this.userInfoList.add(SelectPinCheActivity.this.userInfoListZZ.get(j));
                                    }
                                }

                                if (SelectPinCheActivity.this.userInfoList != null && SelectPinCheActivity.this.userInfoList.size() >= 1) {
                                    SelectPinCheActivity.this.selectPinCheAdapter.notifyDataSetChanged();
                                } else {
                                    // With no exact match, the list shows empty and a tip says so.
                                    SelectPinCheActivity.this.selectPinCheAdapter.notifyDataSetChanged();
                                    Toasts.showTips(SelectPinCheActivity.this, R.mipmap.img_error, "输入有误或该司机尚不具备开车条件");
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.d("STAG", "No.110行" + ex.getMessage());
                    }

                }
                // Returning false leaves the key event unconsumed, so the field's own Enter
                // handling still runs.
                return false;
            }
        });

        // 输入清空时恢复完整列表
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    // Runs on every edit, but acts only when the field has become empty. It then
                    // copies back the full loaded list, which undoes an earlier filter.
                    if (StringUtils.isEmpty(SelectPinCheActivity.this.et_phone.getText().toString())) {
                        // If nothing was loaded, clearing the field leaves the display as it is.
                        if (SelectPinCheActivity.this.userInfoListZZ != null && SelectPinCheActivity.this.userInfoListZZ.size()>0) {
                            SelectPinCheActivity.this.userInfoList.clear();
                            SelectPinCheActivity.this.userInfoList.addAll(SelectPinCheActivity.this.userInfoListZZ);
                            SelectPinCheActivity.this.selectPinCheAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception ex) {
                    Log.d("STAG", "No.133行" + ex.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {

    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.ll_back:
                    finish();
                    break;
                case R.id.tv_wancheng:
                    // Nothing is sent until the adapter reports a non-empty value from getOrderId.
                    // The activity's orderId and that value are then passed to toDriver.
                    if (!StringUtils.isEmpty(selectPinCheAdapter.getOrderId())) {
                        // Concatenating with "" turns the adapter's value into a string before the
                        // call.
                        ServerRequest.toDriver(context, orderId, "" + selectPinCheAdapter.getOrderId(), "");
                    }
                    break;
            }
        } catch (Exception e) {
            Log.d("STAG", "No.170行" + e.getMessage());
        }

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        showAroundDriver();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false declines load-more, so the list changes only through pull-down refresh
        // or the phone filter.
        return false;
    }

    public void showAroundDriver() {
        try {
            Map<String, Object> map = new HashMap<>();
            // The server receives only the order id.
            map.put("orderId", orderId);
            ServerRequest.requestHttp(context, ServerUrl.showAroundDriver, map, "加载中", new ServerResultListener() {
                @Override
                public void onSuccess(String json, String msg) {
                    // 加载完毕后结束下拉刷新
                    Log.d("STAG", json + "===");
                    // Both lists are cleared before parsing, so each successful load replaces the
                    // previous result instead of adding to it.
                    userInfoList.clear();
                    userInfoListZZ.clear();
                    List<UserInfo> userInfos = JSON.parseArray(json, UserInfo.class);
                    // A null or empty parse result leaves both lists empty, which shows an empty
                    // list together with the no-driver tip.
                    if (userInfos != null&&userInfos.size()>0) {
                        userInfoList.addAll(userInfos);
                        userInfoListZZ.addAll(userInfos);
                    }
                    // Stops the refresh indicator on success. The failure branch stops it too, so
                    // the indicator does not keep spinning.
                    mRefreshLayout.endRefreshing();

                    if(userInfoListZZ == null || userInfoListZZ.size() == 0){
                        Toasts.showTips(SelectPinCheActivity.this,R.mipmap.img_error,"周围1公里内没有在职的老司机");
                    }

                    // Notifies after both lists are final. Any phone text still in the field is
                    // not applied to the new data.
                    selectPinCheAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String msg) {
                    // On failure both lists keep whatever the previous load put there.
                    Toasts.showTips(context, R.mipmap.img_error, msg);
                    mRefreshLayout.endRefreshing();
                }
            });
        } catch (Exception ex) {
            Log.d("STAG", "No.224行" + ex.getMessage());
        }
    }

}
