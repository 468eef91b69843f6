/*
 * Lets a user reset the login password using a phone number, an SMS code and a new password. Taps
 * on the send-code and submit views both go to onClick, which validates the fields and then calls
 * sendCode or submit. When sendCode succeeds, it starts a countdown run by the handler, which
 * posts itself again every second. While that countdown runs, isSend blocks new code requests.
 * When submit succeeds, it shows the server message and closes the screen.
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

/**
 * 找回登录密码
 */
public class RetrievePassWordActivity extends BaseActivity {

    private EditText et_phone,et_code,et_pwd;
    private TextView tv_send_code;

    /**
     * Seconds left in the resend countdown. It is 60 when idle, the handler lowers it by one per
     * tick, and it is reset to 60 once it reaches zero.
     */
    public int time = 60;
    /**
     * True only while a countdown is running, and onClick skips sendCode while it is set. It turns
     * true on the first handler tick, which comes after the server answers rather than at the tap.
     */
    public Boolean isSend = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views. initClick also depends on
        // initView, because it uses tv_send_code, which initView assigns.
        setContentView(R.layout.layout_retrieve_password);
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("找回密码");
        et_phone = (EditText)findViewById(R.id.et_phone);
        et_code = (EditText)findViewById(R.id.et_code);
        et_pwd = (EditText)findViewById(R.id.et_pwd);
        // Submit gets its listener here and send-code gets its listener in initClick; both pass
        // this, so every tap is handled in onClick.
        findViewById(R.id.tv_sub).setOnClickListener(this);
        tv_send_code = (TextView)findViewById(R.id.tv_send_code);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {
        tv_send_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_sub:
                String phone = et_phone.getText().toString();
                String code = et_code.getText().toString();
                String pwd = et_pwd.getText().toString();
                // The checks run in a fixed order: empty phone, phone format, empty code, empty
                // password, then length. The first one that fails shows its tip and returns, so
                // only one message appears per tap.
                if (StringUtils.isEmpty(phone)){
                    Toasts.showTips(context, R.mipmap.img_error,"请输入手机号码");
                    return;
                }
                if (!StringUtils.isMobileNum(phone)){
                    Toasts.showTips(context,R.mipmap.img_error,"手机号码格式不正确");
                    return;
                }
                if (StringUtils.isEmpty(code)){
                    Toasts.showTips(context,R.mipmap.img_error,"请输入验证码");
                    return;
                }
                if (StringUtils.isEmpty(pwd)){
                    Toasts.showTips(context,R.mipmap.img_error,"请输入密码");
                    return;
                }
                // The bounds are inclusive and count Java chars. For example, a 5-character
                // password is rejected, 6 or 18 characters pass, and 19 is rejected.
                if (pwd.length()<6||pwd.length()>18){
                    Toasts.showTips(context,R.mipmap.img_error,"密码必须在6~18位之间");
                    return;
                }
                submit(phone,code,pwd);
                break;
            case R.id.tv_send_code:
                String phone2 = et_phone.getText().toString();
                if (StringUtils.isEmpty(phone2)){
                    Toasts.showTips(context,R.mipmap.img_error,"请输入手机号码");
                    return;
                }
                if (!StringUtils.isMobileNum(phone2)){
                    Toasts.showTips(context,R.mipmap.img_error,"手机号码格式不正确");
                    return;
                }
                // While a countdown is active, the tap has already passed phone validation but
                // sends nothing.
                if (!isSend){
                    sendCode(phone2);
                }
                break;
        }
    }

    /**
     * 定时器
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace: the first message takes time from 60 to 59 and shows 59. Each later tick
            // lowers it again, until the tick that shows 0 schedules one more. That final message
            // finds time at 0, resets it to 60 and clears isSend, about 60 seconds after the
            // start.
            if (time>0){
                isSend = true;
                time--;
                tv_send_code.setText("重新发送("+time+")");
                // Each tick posts the next one, which keeps the countdown going. Removing the
                // pending messages stops it.
                handler.sendEmptyMessageDelayed(0, 1000);
            }else{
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

    /**
     * 发送验证码
     * @param phone
     */
    public void sendCode(String phone){
        Map<String,Object> map = new HashMap<>();
        map.put("phone",phone);
        // The server receives the phone together with this fixed type value.
        map.put("type","1");
        ServerRequest.requestHttp(context, ServerUrl.sendCode, map, "发送中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                // Starts the countdown with an immediate first tick, so the label changes as soon
                // as the request succeeds.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(String msg) {
                // On failure the countdown never starts and isSend stays false, so the user can
                // tap again to retry.
                Toasts.showTips(context,R.mipmap.img_error,msg);
            }
        });
    }

    /**
     * 提交
     */
    public void submit(String phone,String code,String password){
        // Sends the phone, the code and the new password under the password key.
        Map<String,Object> map = new HashMap<>();
        map.put("phone",phone);
        map.put("code",code);
        map.put("password",password);
        ServerRequest.requestHttp(context, ServerUrl.resetPassword, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                Toasts.showTips(context,R.mipmap.img_sucess,msg);
                // The screen closes only on success. On failure the entered values stay in place
                // for another try.
                finish();
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context,R.mipmap.img_error,msg);
            }
        });
    }

}
