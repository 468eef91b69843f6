/*
 * Registration screen: it validates a phone number, SMS code and password, asks the server to send
 * a code, and submits the registration. A Handler drives a 60-second resend countdown. sendCode's
 * success posts the first message, and each message lowers time and re-posts itself one second
 * later until time reaches 0, when the countdown resets. isSend stays true while the countdown
 * runs and blocks further code requests. A successful registration shows the server's message and
 * closes the screen.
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
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.util.HashMap;
import java.util.Map;

public class RegActivity extends BaseActivity {
    private EditText et_phone;
    private EditText et_code;
    private EditText et_pwd;

    private TextView tv_send_code;
    /**
     * Seconds left in the resend countdown; set back to 60 when it ends.
     */
    public int time = 60;
    /**
     * True while the countdown runs. Code-button taps then pass validation but send nothing.
     */
    public Boolean isSend = false;

    // 验证码倒计时
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Worked trace: the first message sees 60, shows 59 and re-posts. The message that
            // sees 1 shows 0 and re-posts once more. The message that sees 0 resets time and the
            // button text.
            if (time > 0) {
                isSend = true;
                time--;
                tv_send_code.setText("重新发送" + "(" + time + ")");
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                isSend = false;
                time = 60;
                tv_send_code.setText("重新获取");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown stops with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reg);
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("注册");
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.tv_reg).setOnClickListener(this);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {
        tv_send_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back: {
                finish();
            }
            break;
            case R.id.tv_reg: {

                String phone = et_phone.getText().toString();
                String code = et_code.getText().toString();
                String pwd = et_pwd.getText().toString();

                // The checks run in order, and the first failure shows a tip and breaks out
                // without submitting. Password length must be 6 to 18 inclusive, so 5 characters
                // are rejected and 18 are accepted.
                if (StringUtils.isEmpty(phone)) {
                    Toasts.showTips(context, R.mipmap.img_error, "请输入手机号码");
                    break;
                }
                if (!StringUtils.isMobileNum(phone)) {
                    Toasts.showTips(context, R.mipmap.img_error, "手机号码格式不正确");
                    break;
                }

                if (StringUtils.isEmpty(code)) {
                    Toasts.showTips(context, R.mipmap.img_error, "请输入验证码");
                    break;
                }

                if (StringUtils.isEmpty(pwd)) {
                    Toasts.showTips(context, R.mipmap.img_error, "请输入密码");
                    break;
                } else if (pwd.length() < 6 || pwd.length() > 18) {
                    Toasts.showTips(context, R.mipmap.img_error, "密码必须在6~18位之间");
                    break;
                }
                submit(phone, code, pwd);


            }
            break;
            case R.id.tv_send_code:
                String phone = et_phone.getText().toString();

                if (StringUtils.isEmpty(phone)) {
                    Toasts.showTips(context, R.mipmap.img_error, "请输入手机号码");
                    break;
                }
                if (!StringUtils.isMobileNum(phone)) {
                    Toasts.showTips(context, R.mipmap.img_error, "手机号码格式不正确");
                    break;
                }
                // Phone validation still runs during the countdown, but no request is sent while
                // isSend is true.
                if (!isSend) {
                    sendCode(phone);
                }
                break;
        }
    }

    public void sendCode(String phone) {
        Map<String, Object> map = new HashMap();
        map.put("phone", phone);
        map.put("type", "0");
        ServerRequest.requestHttp(context, ServerUrl.sendCode, map, "发送中", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                // The countdown starts only after the server confirms the send. On failure isSend
                // stays false, so the user can tap again at once.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(String errorMsg) {
                Toasts.showTips(context, R.mipmap.img_error, errorMsg);
            }
        });
    }

    public void submit(String phone, String code, String password) {
        Map<String, Object> map = new HashMap();
        map.put("phone", phone);
        map.put("code", code);
        map.put("password", password);
        ServerRequest.requestHttp(context, ServerUrl.register, map, "注册中", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                Toasts.showTips(context, R.mipmap.img_sucess, msg);
                // Closing on success returns the user to the previous screen.
                finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                Toasts.showTips(context, R.mipmap.img_error, errorMsg);
            }
        });

    }


}
