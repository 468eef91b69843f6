/*
 * Sends a friend request to another user. It is opened with the target's userId and nickName as
 * extras, pre-fills the message with a greeting built from the current user's name, and on send
 * posts both users' ids, the nickname and the message to the add-contact endpoint. On success it
 * shows a tip and closes; on failure it shows the server's message and stays open.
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

/**
 * 用来添加好友的验证
 */

public class FriendVerificationActivity extends BaseActivity {

    private EditText et_content;
    private String userId;
    private String nickName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_friendverification);
        // Without extras, userId and nickName stay null and are sent that way.
        if (getIntent().getExtras() != null) {
            userId = getIntent().getExtras().getString("userId");
            nickName = getIntent().getExtras().getString("nickName");
        }
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("朋友验证");
        setMyRightText("发送");
        et_content = (EditText) findViewById(R.id.et_content);
        // The field starts with a greeting containing the current user's mark name, which the user
        // may edit or clear.
        et_content.setText("我是" + AppContext.getInstance().getUserInfo().getMarkName());
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_right:
                addUser();
                break;
        }
    }

    public void addUser() {
        String content = et_content.getText().toString();
        if (StringUtils.isEmpty(content)) {
            // A cleared message is replaced by a default request text built from the current
            // user's mark name, so checkMessage is never empty.
            content = AppContext.getInstance().getUserInfo().getMarkName() + "请求添加您为好友";
        }
        Map<String, Object> map = new HashMap<>();
        map.put("pUserId", AppContext.getInstance().getUserInfo().getUserId());
        // Concatenation sends a missing nickName as the text "null" rather than as null.
        map.put("markName", "" + nickName);
        map.put("sUserId", userId);
        map.put("checkMessage", content);

        // Passes the activity as context along with the loading text; the screen stays open until
        // the callback runs.
        ServerRequest.requestHttp(this, ServerUrl.addContact, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                Toasts.showTips(context, R.mipmap.img_sucess,"已发送");
                finish();
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }
}
