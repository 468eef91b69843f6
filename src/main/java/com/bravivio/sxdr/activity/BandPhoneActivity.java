/*
 * Binds a phone number to the user passed in the "userInfo" extra in two steps: request an SMS
 * code, then submit the phone with that code. onClick validates the phone for both buttons, and
 * the code as well for submit, before any request goes out. A successful sendCode starts the
 * Handler countdown, which ticks once a second through time and isSend and blocks resending until
 * it ends. A successful bind updates the passed UserInfo, saves it through AppContext and closes
 * the screen.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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

/**
 * 绑定手机号, for a user with no phone bound (the "userInfo" extra). On success the cached user
 * gets the phone and the bound state, which UserCenterActivity shows on resume.
 */
public class BandPhoneActivity extends BaseActivity {

    private EditText et_phone, et_code;
    private TextView tv_send_code;
    private UserInfo userInfo;

    /**
     * Seconds left on the resend countdown; isSend is true while it runs.
     */
    public int time = 60;
    public Boolean isSend = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_band_phone);
        if (getIntent().getExtras() != null) {
            userInfo = (UserInfo) getIntent().getExtras().getSerializable("userInfo");
        }
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("绑定手机号");
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {
        tv_send_code.setOnClickListener(this);
        findViewById(R.id.tv_sub).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Read once for every tap; the back case ignores it.
        String phone = et_phone.getText().toString();
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_send_code:
                if (StringUtils.isEmpty(phone)) {
                    Toasts.showTips(context, R.mipmap.img_error, "请输入手机号码");
                } else if (!StringUtils.isMobileNum(phone)) {
                    Toasts.showTips(context, R.mipmap.img_error, "手机号码格式不正确");
                } else if (!isSend) {
                    sendCode(phone);
                }
                break;
            case R.id.tv_sub:
                String code = et_code.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    Toasts.showTips(context, R.mipmap.img_error, "请输入手机号码");
                } else if (!StringUtils.isMobileNum(phone)) {
                    Toasts.showTips(context, R.mipmap.img_error, "手机号码格式不正确");
                } else if (StringUtils.isEmpty(code)) {
                    Toasts.showTips(context, R.mipmap.img_error, "请输入验证码");
                } else {
                    submit(phone, code);
                }
                break;
        }
    }

    /**
     * 定时器
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message is one tick. Starting from 60, the label counts down from 59 to 0. On
            // the next tick time is already 0, so time resets to 60 and the label shows 重新获取, 60
            // seconds after the first tick.
            if (time > 0) {
                // Set on the first tick rather than when the request is sent, so resending is
                // blocked only after the server has accepted a code request.
                isSend = true;
                time--;
                tv_send_code.setText("重新发送(" + time + ")");
                // Each tick schedules the next one, and the chain stops only when time reaches 0.
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                isSend = false;
                time = 60;
                tv_send_code.setText("重新获取");
            }
        }
    };

    /**
     * 发送验证码. Type 2 is the binding code (0 registers, 1 resets the password, 3 sets the pay
     * password).
     */
    public void sendCode(String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", "2");
        ServerRequest.requestHttp(context, ServerUrl.sendCode, map, "发送中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                // The countdown starts only after the server accepts the request; a failure leaves
                // the button free for an immediate retry.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }

    /**
     * 绑定
     */
    public void submit(final String phone, String code) {
        Map<String, Object> map = new HashMap<>();
        // Requires the activity to be started with the "userInfo" extra, since the user id comes
        // from it.
        map.put("userId", userInfo.getUserId());
        map.put("phone", phone);
        map.put("code", code);
        ServerRequest.requestHttp(context, ServerUrl.bindUserPhone, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                Toasts.showTips(context, R.mipmap.img_sucess, msg);
                // The passed object is updated and saved instead of being fetched again, so the
                // stored user shows the new phone and bound state without another request.
                userInfo.setUserPhone(phone);
                userInfo.setUserState("1");
                AppContext.getInstance().saveUserInfo(userInfo);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }
}
