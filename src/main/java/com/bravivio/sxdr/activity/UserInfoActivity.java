/*
 * Shows one user's profile, chosen by the "userId" extra. If that id is the signed-in user's, the
 * data comes from AppContext; otherwise it is fetched from the server on each onResume. Once a
 * UserInfo is held, initData fills the views and picks which action button to show: neither for
 * oneself, add-friend for a non-contact, send-message for a contact. The buttons open the friend
 * request, chat or personal posts screens, using data from that UserInfo.
 */
package com.bravivio.sxdr.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravivio.androidhxbase.activity.ChatActivity;
import com.bravivio.androidhxbase.chat.ChatUtil;
import com.bravivio.androidhxbase.db.DBUtil;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;
import com.hyphenate.chat.EMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息
 */

public class UserInfoActivity extends BaseActivity {
    /**
     * The profile being shown, set in onResume from AppContext or from getUserInfo's reply;
     * initData reads it without a null check.
     */
    UserInfo userInfo;
    private ImageView iv_head;
    private TextView tv_nickName, tv_vip_name, tv_address;
    private TextView tv_add, tv_send;
    /**
     * Stays empty when the intent carries no extras.
     */
    private String userId = "";
    private TextView tv_zc_num, tv_pc_num;
    private TextView tvBirthday;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_userinfo);
        if (getIntent().getExtras() != null) {
            userId = getIntent().getExtras().getString("userId");
        }
        beginView();
        initView();
        initClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so another user's data, including contact state, is fetched again
        // after returning from a friend request.
        if (userId.equals(AppContext.getInstance().getUserInfo().getUserId())) {
            userInfo = AppContext.getInstance().getUserInfo();
            initData();
        } else {
            //获取用户信息
            getUserInfo();
        }
    }

    @Override
    public void initView() {
        setMyTitle("用户信息");
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        tv_vip_name = (TextView) findViewById(R.id.tv_vip_name);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_zc_num = (TextView) findViewById(R.id.tv_zc_num);
        tv_pc_num = (TextView) findViewById(R.id.tv_pc_num);
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);
        findViewById(R.id.ll_pyq).setOnClickListener(this);
    }

    //显示用户的个人信息
    @Override
    public void initData() {
        if (userId.equals(AppContext.getInstance().getUserInfo().getUserId())) {
            tv_add.setVisibility(View.GONE);
            tv_send.setVisibility(View.GONE);
        } else {
            // A contact state other than "1", including null, shows the add-friend button; "1"
            // shows the send-message button.
            if (!"1".equals(userInfo.getContactState())) {
                tv_add.setVisibility(View.VISIBLE);
                tv_send.setVisibility(View.GONE);
            } else {
                tv_add.setVisibility(View.GONE);
                tv_send.setVisibility(View.VISIBLE);
            }
        }
        // An empty head image URL leaves the view's current image in place.
        if (!StringUtils.isEmpty(userInfo.getUserHeadImg())) {
            AppContext.getInstance().displayImage(userInfo.getUserHeadImg(), iv_head);
        }
        tv_nickName.setText("" + userInfo.getUserNickName());
        tv_vip_name.setText("" + userInfo.getVipName());
        tv_address.setText("" + userInfo.getAddress());
        if (!StringUtils.isEmpty(userInfo.getUserBirthday())) {
            String[] temp = userInfo.getUserBirthday().split("-");
            if (temp != null && temp.length == 2) {
                tvBirthday.setText(temp[0] + "月" + temp[1] + "日");
            } else {
                tvBirthday.setText(userInfo.getUserBirthday());
            }
        } else {
            tvBirthday.setText("暂无数据");
        }
    }


    @Override
    public void initClick() {
        tv_send.setOnClickListener(this);
        tv_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_send:
                //进入会话界面
                //获取最后一次会话
                EMMessage lastMessage = ChatUtil.getInstance().getMessageId(userInfo.getUserCode() + "");
                String startMsgId = "";
                if (lastMessage != null) {
                    startMsgId = lastMessage.getMsgId();
                }
                //更新聊天数据库
                DBUtil.updateUserInfoReturnBool(userInfo.getUserCode(), userInfo.getMarkName(), userInfo.getUserHeadImg());
                //跳转页面
                startActivity(new Intent(context, ChatActivity.class)
                        .putExtra("imgBackRes", R.mipmap.img_back) //后退按钮
                        .putExtra("titleText", userInfo.getMarkName()) //聊天名称
                        .putExtra("chatTextColor", getResources().getColor(R.color.common_black))//聊天栏字体颜色
                        .putExtra("chatToolBarColor", Color.WHITE)  //聊天工具栏背景
                        .putExtra("lastMessage", lastMessage) //获取的上一条消息
                        .putExtra("packName", AppContext.getInstance().getPackageName()) //包名
                        .putExtra("nickName", AppContext.getInstance().getUserInfo().getMarkName())
                        .putExtra("headUrl", AppContext.getInstance().getUserInfo().getUserHeadImg())
                        .putExtra("isGroup", false)//是否群组显示
                        .putExtra("currentUserId", AppContext.getInstance().getUserInfo().getUserCode()) //当前用户环信id
                        .putExtra("startMsgId", startMsgId)//获取上一条信息id
                        .putExtra("toUserId", userInfo.getUserCode())
                );
                break;
            case R.id.ll_pyq:
                // Opens the posts screen for the viewed user, with the add button hidden, using
                // the per-user dynamics URL.
                startActivity(new Intent(context, ManCircleActivity.class).putExtra("isShowAdd", false)
                        .putExtra("title", "个人动态").putExtra("userId", userId).putExtra("url", ServerUrl.showDynamicByUser));
                break;
            case R.id.tv_add:  //添加好友
                // Guards against a tap before any user data has arrived.
                if (userInfo != null) {
                    context.startActivity(new Intent(context, FriendVerificationActivity.class).putExtra("nickName", userInfo.getUserNickName()).putExtra("userId", userInfo.getUserId()));
                }
                break;
        }
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        Map map = new HashMap();
        map.put("userId", userId);
        // The signed-in user's id goes as mainUserId beside the viewed user's id.
        map.put("mainUserId", AppContext.getInstance().getUserInfo().getUserId());
        ServerRequest.requestHttp(context, ServerUrl.refreshUserInfo, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                Log.d("STAG", "===UserInfoActivity===" + json);
                // A reply that does not parse sets userInfo to null and skips initData, so the
                // views keep their last content.
                userInfo = JSON.parseObject(json, UserInfo.class);
                if (userInfo != null) {
                    initData();
                }
            }

            @Override
            public void onFailure(String msg) {
                // Failure only shows the message; userInfo and the views are not touched.
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }
}
