/*
 * Chat screen host that copies the launching Intent's extras into a new FragmentChat, hands it the
 * two listeners kept in static fields and adds it to the page's container. Callers must set the
 * listeners through the static setters before starting the activity, because they are read only in
 * onCreate. The page registers for the Constant.ChatColse broadcast so that any sender can close
 * it, and it exposes the live instance in activityInstance.
 */
package com.bravivio.androidhxbase.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bravivio.androidhxbase.R;
import com.bravivio.androidhxbase.adapter.ChatMessageAdapter;
import com.bravivio.androidhxbase.constant.Constant;
import com.bravivio.androidhxbase.fragment.FragmentChat;
import com.hyphenate.chat.EMMessage;

/**
 * 聊天页面：把启动参数交给 FragmentChat，收到 ChatColse 广播时关闭
 */
public class ChatActivity extends FragmentActivity {
    /**
     * Points at the most recently created instance. onDestroy clears it only while it still points
     * at that instance, so an older page finishing does not clear a newer one.
     */
    public static ChatActivity activityInstance;
    /**
     * Static so it can be set before the activity exists. It stays in effect for later chats until
     * it is replaced.
     */
    private static ChatMessageAdapter.MyGoodItemClickListener onItemClickListener;
    private static FragmentChat.MyRightClickListener rightClickListener;

    /**
     * Any broadcast matching the ChatColse action finishes this page, whatever its extras.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /** 聊天里商品卡片的点击监听 */
    public static void setOnItemClickListener(ChatMessageAdapter.MyGoodItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** 标题栏右边按钮的点击监听 */
    public static void setRightClickListener(FragmentChat.MyRightClickListener listener) {
        rightClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.androidhxbase_activity_chat);
        activityInstance = this;
        Intent intent = getIntent();
        FragmentChat fragmentChat = new FragmentChat();
        // A missing int extra becomes 0 and a missing isGroup becomes false. Missing strings and
        // lastMessage arrive as null.
        fragmentChat.setImgBackRes(intent.getIntExtra("imgBackRes", 0));
        fragmentChat.setTitleText(intent.getStringExtra("titleText"));
        fragmentChat.setChatTextColor(intent.getIntExtra("chatTextColor", 0));
        fragmentChat.setChatToolBarColor(intent.getIntExtra("chatToolBarColor", 0));
        fragmentChat.setLastMessage((EMMessage) intent.getParcelableExtra("lastMessage"));
        fragmentChat.setPackName(intent.getStringExtra("packName"));
        fragmentChat.setNickName(intent.getStringExtra("nickName"));
        fragmentChat.setHeadUrl(intent.getStringExtra("headUrl"));
        fragmentChat.setIsGroup(intent.getBooleanExtra("isGroup", false));
        fragmentChat.setCurrentUserId(intent.getStringExtra("currentUserId"));
        fragmentChat.setStartMsgId(intent.getStringExtra("startMsgId"));
        fragmentChat.setToUserId(intent.getStringExtra("toUserId"));
        fragmentChat.setOnItemClickListener(onItemClickListener);
        fragmentChat.setRightClickListener(rightClickListener);
        // All setters run before the transaction commits, so the fragment has its values when it
        // is attached.
        getSupportFragmentManager().beginTransaction().add(R.id.androidhxbase_fl_chat, fragmentChat).commit();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the page.
        registerReceiver(closeReceiver, new IntentFilter(Constant.ChatColse));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
        if (activityInstance == this) {
            activityInstance = null;
        }
    }
}
