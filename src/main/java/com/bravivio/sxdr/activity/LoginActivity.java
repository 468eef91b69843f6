/*
 * Signs a user in with phone and password or through QQ or Wechat authorization, then logs into
 * the chat service and stores the user. Both routes end in loginHX: the password route through
 * login(), the third-party route through qqWXLogin, which posts the platform data exported into
 * loginJSON. After a chat login succeeds, loginHX opens the local database, saves the user in
 * AppContext, broadcasts cartRef, registers a push alias and closes the screen. A receiver,
 * registered in onCreate and removed in onDestroy, replays qqWXLogin with the stored loginJSON
 * when a login broadcast arrives.
 */
package com.bravivio.sxdr.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.bravivio.androidhxbase.chat.ChatUtil;
import com.bravivio.androidhxbase.logic.LogicUtil;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.listener.ServerResultListeners;
import com.bravivio.sxdr.login.LoginApi;
import com.bravivio.sxdr.login.OnLoginListener;
import com.bravivio.sxdr.login.UserInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.view.Toasts;
import com.hyphenate.chat.EMConversation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.litepal.tablemanager.Connector;

import self.androidbase.utils.StringUtils;

public class LoginActivity extends BaseActivity {
    private EditText et_phone;
    private EditText et_pwd;
    /**
     * Shared busy dialog. Each login route replaces it with a new instance, and the success and
     * failure callbacks dismiss whichever instance is current.
     */
    ProgressDialog progressDialog;
    private TextView tvLogin;
    ProgressDialog progressDialogs;
    LoginApi api = new LoginApi(progressDialogs);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        beginView();
        initView();
        initData();
        initClick();
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired. Android throws when unregistering a receiver that was never registered.
        registerBoradcastReceiver();
    }

    /**
     * 动态注册广播接收者
     */
    public void registerBoradcastReceiver() {
        //生成广播过滤器
        IntentFilter myIntentFilter = new IntentFilter();
        //添加接收广播类型
        myIntentFilter.addAction("login");
        //注册广播接收者接收消息
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replays the third-party login using the platform data last stored in loginJSON. A
            // login broadcast that arrives before any QQ or Wechat sign-in posts the field's
            // initial value.
            if (intent.getAction().equals("login")) {
                qqWXLogin(loginJSON);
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
        progressDialogs = new ProgressDialog(context);
        progressDialogs.setMessage("登录中");
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.tvLogin).setOnClickListener(this);

        // Both inputs start cleared each time the screen is created.
        et_phone.setText("");
        et_pwd.setText("");
        findViewById(R.id.tv_reg).setOnClickListener(this);
        setMyTitle("登录");
        // ll_back is inherited and made visible here; the back case in onClick finishes the
        // screen.
        ll_back.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_qq).setOnClickListener(this);
        findViewById(R.id.iv_wx).setOnClickListener(this);
        findViewById(R.id.tv_zh_pwd).setOnClickListener(this);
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
            case R.id.tvLogin:
                login();
                break;
            case R.id.tv_zh_pwd:
                startActivity(new Intent(context, RetrievePassWordActivity.class));
                break;
            case R.id.tv_reg:
                startActivity(new Intent(context, RegActivity.class));
                break;
            case R.id.iv_wx:
                Log.d("STAG", "=====iv_wx click");
                // The platform is chosen before the listener is set and api.login starts the
                // authorization.
                api.setPlatform("Wechat");
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("登录中");
                progressDialog.setCanceledOnTouchOutside(false);
                // An outside touch cannot dismiss the dialog, so only onError, onCancel or the
                // later login steps close it.
                progressDialog.show();
                api.setOnLoginListener(new OnLoginListener() {
                    @Override
                    public boolean onLogin(Platform platform, HashMap<String, Object> res) {
                        L.d("NEW", "ABC用户信息:" + res.toString());
                        if (platform != null) {
                            if (platform.getDb() != null) {
                                // Keeps the platform's exported authorization data in the shared
                                // field, so the login broadcast can replay it later.
                                loginJSON = platform.getDb().exportData();
                                // The server call is posted to the UI thread through
                                // runOnUiThread; the extra thread only does the posting.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                qqWXLogin(loginJSON);
                                            }
                                        });
                                    }
                                }).start();
                            } else {
                                Log.d("STAG", "null == platform.getDb()");
                            }
                        } else {
                            Log.d("STAG", "null == platform");
                        }

                        return false;
                    }

                    @Override
                    public boolean onRegister(UserInfo user) {
                        return false;
                    }

                    @Override
                    public boolean onError(Platform platform) {

                        L.d("NEW", "onError");
                        // Error and cancel only close the dialog; no message is shown, and
                        // loginJSON keeps its earlier value.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        return false;
                    }

                    @Override
                    public boolean onCancel(Platform platform) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        return false;
                    }
                });
                api.login(LoginActivity.this);
                break;
            case R.id.iv_qq:
                Log.d("STAG", "=====iv_qq click");
                api.setPlatform("QQ");
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("登录中");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                api.setOnLoginListener(new OnLoginListener() {
                    @Override
                    public boolean onLogin(Platform platform, HashMap<String, Object> res) {
                        L.d("STAG", "ABC用户信息");

                        // Same flow as the Wechat branch, except that a null platform or data
                        // store is skipped without logging.
                        if (platform != null && platform.getDb() != null) {
                            loginJSON = platform.getDb().exportData();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            qqWXLogin(loginJSON);
                                        }
                                    });
                                }
                            }).start();
                        }
                        return false;
                    }

                    @Override
                    public boolean onRegister(UserInfo user) {
                        return false;
                    }

                    @Override
                    public boolean onError(Platform platform) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        return false;
                    }

                    @Override
                    public boolean onCancel(Platform platform) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        return false;
                    }
                });
                api.login(LoginActivity.this);
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * Password sign-in. The dialog is shown first and dismissed again, with a tip, when phone or
     * password is empty. When both are present, they are posted as phone and password.
     */
    public void login() {

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("登录中");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String phone = et_phone.getText().toString();
        String pwd = et_pwd.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            Toasts.showTips(context, R.mipmap.img_error, "请输入手机号");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }
        if (StringUtils.isEmpty(pwd)) {
            Toasts.showTips(context, R.mipmap.img_error, "请输入密码");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", pwd);
        ServerRequest.requestHttp(context, ServerUrl.login, map, "",
                new ServerResultListener() {

                    @Override
                    public void onSuccess(String json, String showMsg) {
                        // The response is parsed into the entity UserInfo, not the login package's
                        // UserInfo used by the platform callbacks. Its user code becomes the chat
                        // login name.
                        com.bravivio.sxdr.entity.UserInfo userInfo = JSON.parseObject(json,
                                com.bravivio.sxdr.entity.UserInfo.class);
                        if (userInfo != null) {
                            Log.d("STAG", "ServerUrl.login SUCCESS:" + userInfo.toString());
                            loginHX(userInfo.getUserCode(), userInfo);
                        }

                    }

                    @Override
                    public void onFailure(String showMsg) {
                        // On failure the dialog is dismissed and the server's message shown, so
                        // the user can retry.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toasts.showTips(context, R.mipmap.img_error, showMsg);
                        Log.d("STAG", "ServerUrl.login FAILED");

                    }
                });
    }

    /**
     * Logs into the chat service with the user code as the name. An empty name skips everything:
     * the user is not saved and the screen stays open. The chat call returns before its callbacks
     * run, so the dismiss at the end of this method closes the dialog right away, not when the
     * chat login completes.
     */
    public void loginHX(String loginName, final com.bravivio.sxdr.entity.UserInfo userInfo) {
        if (!StringUtils.isEmpty(loginName)) {
            Log.d("STAG", getClass().getSimpleName() + "  341  loginName:" + loginName);
            LogicUtil.getInstance().loginHX(loginName, "bravivio", new com.bravivio.androidhxbase.listener.OnLoginListener() {
                @Override
                public void onSuccess() {
                    // The result is handled on the UI thread through runOnUiThread, which the
                    // toasts and finish need.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //将数据库创建出来，然后就可以在DDMS中随时看表结构了。
                                    SQLiteDatabase db = Connector.getDatabase();
                                    Log.d("STAG", "数据库是否打开:" + db.isOpen());
                                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                    // The user must be saved before the alias thread below reads
                                    // the phone back from AppContext. Swapping these steps would
                                    // set the alias from data that is not yet stored.
                                    AppContext.getInstance().saveUserInfo(userInfo);
                                    // Notifies receivers of the cartRef action once the new user
                                    // is saved.
                                    sendBroadcast(new Intent("cartRef"));
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Registers the user's phone as the push alias off the
                                            // UI thread; the result callback ignores the outcome.
                                            JPushInterface.setAlias(context, AppContext.getInstance().getUserInfo().getUserPhone(), new TagAliasCallback() {
                                                @Override
                                                public void gotResult(int code, String alias, Set<String> mAliasSet) {
                                                }
                                            });
                                        }
                                    }).start();
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // Walks every chat conversation, logging its unread count and
                                    // calling getAllMessages on each, before the screen closes.
                                    Map<String, EMConversation> map = ChatUtil.getInstance().getConversations();
                                    for (EMConversation value : map.values()) {
                                        Log.d("main", "login:" + value.getUnreadMsgCount());
                                        value.getAllMessages();
                                    }
                                    // finish runs last, after the user has been stored and the
                                    // broadcast sent.
                                    finish();
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void onError() {
                    // Failure only closes the dialog and shows a toast; the screen stays open for
                    // another attempt.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).start();

                }
            });
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Latest third-party authorization data. The QQ and Wechat onLogin callbacks write it; the
     * broadcast receiver and the posted qqWXLogin calls read it.
     */
    private String loginJSON = "";

    /**
     * 第三方验证登录
     */
    public void qqWXLogin(String json) {
        // Sends the exported platform data as the authorize value through requestHttps. A parsed
        // user then goes through loginHX the same way as a password login.
        Map<String, Object> map = new HashMap<>();
        map.put("authorize", json);
        ServerRequest.requestHttps(context, ServerUrl.loginAuthorize, map, "登录中",
                new ServerResultListeners() {

                    @Override
                    public void onSuccess(String json, String showMsg) {
                        Log.d("STAG", "=======" + json + "==========" + showMsg);

                        com.bravivio.sxdr.entity.UserInfo userInfo = JSON.parseObject(json,
                                com.bravivio.sxdr.entity.UserInfo.class);
                        if (userInfo != null) {
                            loginHX(userInfo.getUserCode(), userInfo);
                        }
                    }

                    @Override
                    public void onFailure(String resultCode, String showMsg) {
                        // This listener type also receives a result code, which is not used here;
                        // the dialog is closed and the message shown.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toasts.showTips(context, R.mipmap.img_error, showMsg);
                    }
                });
    }

}
