/*
 * Password change form with three password inputs and a right-hand submit text in the title bar.
 * Tapping ll_right runs submit. submit needs all three fields to be non-empty, showing a tip for
 * the first empty one, and then posts the user id with the old, new and repeated new password to
 * modifyPassword. Success shows the server message as a tip and closes the screen. Failure shows
 * the message and keeps the input.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.util.HashMap;
import java.util.Map;

public class UpdatePwdActivity extends BaseActivity {

    /**
     * The three password inputs, read as typed text by submit.
     */
    private EditText et_old_pwd,et_new_pwd,et_two_new_pwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_update_pwd);
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("修改密码");
        setMyRightText("提交");

        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_two_new_pwd = (EditText) findViewById(R.id.et_two_new_pwd);
    }

    @Override
    public void initData() {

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
            case R.id.ll_right:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Only emptiness is checked here, in the order old, new, repeat. The two new entries are not
     * compared with each other; both are sent as separate fields.
     */
    public void submit(){
        String oldPwd = et_old_pwd.getText().toString();
        String newPwd = et_new_pwd.getText().toString();
        String reNewPwd = et_two_new_pwd.getText().toString();

        if(StringUtils.isEmpty(oldPwd)){
            Toasts.showTips(context, R.mipmap.img_error, "请输入原密码");
        }else if(StringUtils.isEmpty(newPwd)){
            Toasts.showTips(context, R.mipmap.img_error, "请输入新密码");
        }else if(StringUtils.isEmpty(reNewPwd)){
            Toasts.showTips(context, R.mipmap.img_error, "请再次输入新密码");
        }else {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
            map.put("oldPassword", oldPwd);
            map.put("newPassword", newPwd);
            map.put("reNewPassword", reNewPwd);

            ServerRequest.requestHttp(context, ServerUrl.modifyPassword, map, "加载中", new ServerResultListener() {
                @Override
                public void onSuccess(String result, String msg) {
                    Toasts.showTips(context, R.mipmap.img_sucess, msg);
                    // finish runs right after the tip, so the tip appears as the screen closes.
                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    // The inputs stay as typed, so the user can edit them and submit again.
                    Toasts.showTips(context, R.mipmap.img_error, msg);
                }
            });
        }
    }
}
