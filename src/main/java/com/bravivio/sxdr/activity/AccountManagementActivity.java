/*
 * Account settings page built on BaseActivity's setup sequence: onCreate sets the layout, then
 * runs beginView, initView, initData and initClick in that order. Each row opens its own settings
 * activity. The logout text logs the chat client out, clears the app's cached user, broadcasts
 * onRefLogout and closes the page. The activity itself is the click listener for all rows and
 * dispatches in onClick by view id.
 */
package com.bravivio.sxdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bravivio.androidhxbase.listener.OnLogOutListener;
import com.bravivio.androidhxbase.logic.LogicUtil;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;

/**
 * 账号管理: the account's settings screens, and logging out.
 */
public class AccountManagementActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_management);
        // The layout is set before these calls because initClick finds its rows by id in it.
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("账号管理");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {
        findViewById(R.id.ll_update_pwd).setOnClickListener(this);
        findViewById(R.id.ll_pay_pwd).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_service).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_update_pwd:
                startActivity(new Intent(context, UpdatePwdActivity.class));
                break;
            case R.id.ll_pay_pwd:
                startActivity(new Intent(context, RetrievePayPassWordActivity.class));
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.ll_service:
                startActivity(new Intent(context, CustomerServiceCenterActivity.class));
                break;
            case R.id.tv_logout:
                // As on a login from another device: the chat logs out, the cached user is
                // cleared, and the 我 and cart tabs redraw logged out.
                LogicUtil.getInstance().logOut(new OnLogOutListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
                // The logout result is not awaited: the cache is cleared, the broadcast sent and
                // the page finished straight away, whatever the SDK later reports.
                AppContext.getInstance().cleanUserInfo();
                // A global broadcast carrying only the action string, so any receiver filtering on
                // onRefLogout reacts.
                sendBroadcast(new Intent("onRefLogout"));
                finish();
                break;
        }
    }
}
