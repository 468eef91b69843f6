/*
 * Lets the user tick contacts in a list grouped under sticky letter headers, either to create a
 * new group chat or, when started with isFQGroup false, to pick friends for an existing group.
 * initView reads the mode and, in invite mode, the current member codes, then getData fetches the
 * contacts from the server and filters them. MyAdapter draws each row and records taps in
 * selectedFriends, which persists across reloads. The right-hand button either creates the group
 * through ChatUtil and opens its chat, or broadcasts the chosen codes and closes. A receiver
 * registered for the activity's lifetime reloads the list or shows a dot.
 */
package com.bravivio.sxdr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravivio.androidhxbase.activity.ChatActivity;
import com.bravivio.androidhxbase.chat.ChatUtil;
import com.bravivio.androidhxbase.db.DBUtil;
import com.bravivio.androidhxbase.fragment.FragmentChat;
import com.bravivio.androidhxbase.view.XCRoundRectImageView;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 发起群聊
 */

public class FQGroupChatActivity extends BaseActivity {

    /**
     * Dot view that stays hidden until a "showRedDian" broadcast arrives; nothing here hides it
     * again.
     */
    private View iv_red_dian;
    private StickyListHeadersListView stickylist;
    private LinearLayout llContainer;
    private MyAdapter myAdapter;
    /**
     * Rows the adapter shows; getData clears and refills it on every successful load, so positions
     * are only valid until the next reload.
     */
    private List<UserInfo> userInfoList = new ArrayList<>();
    private EditText et_groupname;
    /**
     * Read from the intent in initView, defaulting to true when the extra is absent.
     */
    private boolean isFQGroup = true; //是否是发起群聊，false是邀请好友加入群聊
    /**
     * Read only in invite mode; in create mode it stays null.
     */
    private String groupId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fq_group_chat);
        beginView();
        initView();
        initData();
        initClick();
        // Registered last and paired with the unregister in onDestroy, so broadcasts are only
        // handled while this screen exists.
        registerBoradcastReceiver();
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("onRefUser");
        myIntentFilter.addAction("showRedDian");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void initView() {
        isFQGroup = getIntent().getBooleanExtra("isFQGroup", true);
        Log.d("STAG","isFQGroup:"+isFQGroup);
        setMyRightText("确定");
        et_groupname = (EditText) findViewById(R.id.et_groupname);
        stickylist = (StickyListHeadersListView) findViewById(R.id.stickylist);
        llContainer = (LinearLayout) findViewById(R.id.llContainer);
        iv_red_dian = findViewById(R.id.iv_red_dian);
        // In create mode the container is visible and its group-list entry gets a click handler;
        // invite mode hides the container, so that entry is never wired.
        if (isFQGroup) {
            llContainer.setVisibility(View.VISIBLE);
            setMyTitle("发起群聊");
            findViewById(R.id.ll_group_chat).setOnClickListener(this);
        } else {
            groupId = getIntent().getStringExtra("groupId");
            llContainer.setVisibility(View.GONE);
            setMyTitle("请选择好友");
            List<String> codes = getIntent().getStringArrayListExtra("membeCodesArray");
            // A missing extra leaves members as its initial empty list, so no contact is filtered
            // out.
            if (codes != null) {
                members = codes;
            }
        }
        // getData is started before the adapter exists; the list is filled only when the request's
        // success callback runs.
        getData();
        myAdapter = new MyAdapter();
        stickylist.setAdapter(myAdapter);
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
                if (isFQGroup) {
                    String groupName = et_groupname.getText().toString();
                    // Group creation needs a name; an empty one stops here with an error tip and
                    // nothing is sent.
                    if (StringUtils.isEmpty(groupName)) {
                        Toasts.showTips(context, R.mipmap.img_error, "请输入群聊名称");
                        return;
                    }
                    List<String> users = new ArrayList<>();
                    // Copies the set into an array; because selectedFriends is a HashSet, the
                    // array order follows the set's iteration, not the on-screen order. In this
                    // mode an empty selection is not rejected and an empty array is passed.
                    if (selectedFriends != null && selectedFriends.size() > 0) {
                        for (String userCode : selectedFriends) {
                            users.add(userCode);
                        }
                    }
                    String[] tempArray = new String[users.size()];
                    for (int i = 0; i < tempArray.length; i++) {
                        tempArray[i] = users.get(i);
                    }
                    // The Handler receives the result of the group creation on the thread that
                    // created it, here the UI thread, so it can show tips and start activities
                    // directly.
                    ChatUtil.getInstance().createGroupChat(groupName, tempArray, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // A failed creation brings its exception instead; the screen stays.
                            if (!(msg.obj instanceof EMGroup)) {
                                Toasts.showTips(context, R.mipmap.img_error, "创建失败");
                                return;
                            }

                            EMGroup emGroup = (EMGroup) msg.obj;
                            Toasts.showTips(context, R.mipmap.img_sucess, "创建成功");
                            L.d("TAG", "groupId:" + emGroup.getGroupId());
                            DBUtil.updateUserInfoReturnBool(emGroup.getGroupId(),emGroup.getGroupName(),"");
                            // Opens the new group's chat, passing the group id as toUserId and
                            // isGroup true, plus the current user's name, avatar and code from
                            // AppContext.
                            context.startActivity(new Intent(context, ChatActivity.class)
                                    .putExtra("imgBackRes", R.mipmap.img_back)
                                    .putExtra("titleText", emGroup.getGroupName())
                                    .putExtra("chatTextColor", context.getResources().getColor(R.color.common_black))
                                    .putExtra("chatToolBarColor", Color.WHITE)
                                    .putExtra("lastMessage", (EMMessage)null)
                                    .putExtra("packName", AppContext.getInstance().getPackageName())
                                    .putExtra("nickName", AppContext.getInstance().getUserInfo().getMarkName())
                                    .putExtra("headUrl", AppContext.getInstance().getUserInfo().getUserHeadImg())
                                    .putExtra("isGroup", true)//是否是群聊
                                    .putExtra("currentUserId", AppContext.getInstance().getUserInfo().getUserCode())
                                    .putExtra("startMsgId", "")
                                    .putExtra("toUserId", emGroup.getGroupId()));
                            // This screen closes right after starting the chat, which is why the
                            // right-click listener registered next must not depend on it.
                            finish();
                            // The chat screen's right button will call groupUsersListener with an
                            // id, which that listener forwards as the groupId of the member list.
                            ChatActivity.setRightClickListener(groupUsersListener);
                        }
                    });
                } else {
                    List<String> users = new ArrayList<>();
                    if (selectedFriends != null && selectedFriends.size() > 0) {
                        for (String userCode : selectedFriends) {
                            users.add(userCode);
                        }
                    }
                    String[] tempArray = new String[users.size()];
                    for (int i = 0; i < tempArray.length; i++) {
                        tempArray[i] = users.get(i);
                    }
                    // Invite mode, unlike create mode, refuses an empty selection with a tip and
                    // stays on the screen.
                    if (tempArray == null || tempArray.length == 0) {
                        Toasts.showTips(context, R.mipmap.img_error, "请选中好友");
                        return;
                    }

                    // Hands the chosen codes to whatever receiver listens for "addFriendsToGroup"
                    // as a String array under "users", then closes; this screen does not add
                    // anyone itself.
                    sendBroadcast(new Intent("addFriendsToGroup").putExtra("users", tempArray));
                    finish();
                }
                break;
            case R.id.ll_group_chat:
                // Reached only in create mode, since only there is this view given a click
                // handler.
                startActivity(new Intent(context, GroupListActivity.class));
                break;
        }
    }

    /**
     * Opens a group's member list from the application, as this screen has finished by the time
     * the chat's right button is tapped; being static, it holds no screen.
     */
    private static final FragmentChat.MyRightClickListener groupUsersListener = new FragmentChat.MyRightClickListener() {
        @Override
        public void onClick(String id) {
            // Uses the application context, so FLAG_ACTIVITY_NEW_TASK is needed to start an
            // activity from outside an activity.
            AppContext.getInstance().startActivity(new Intent(AppContext.getInstance(), GroupUserListActivity.class)
                    .putExtra("groupId", id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };

    /**
     * "onRefUser" reloads the contacts, keeping ticks through selectedFriends; "showRedDian" only
     * reveals the dot.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("onRefUser")) {
                getData();
            } else if (action.equals("showRedDian")) {
                iv_red_dian.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Codes of people already in the group; in invite mode getData leaves them out of the list.
     */
    List<String> members = new ArrayList<>();

    /**
     * Posts the current user's id to the contact endpoint; only the success callback touches
     * userInfoList, so a failure shows the server message and leaves the old rows in place.
     */
    public void getData() {
        for (int i = 0; i < members.size(); i++) {
            Log.d("STAG", "members " + i + ":  " + members.get(i));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ServerRequest.requestHttp(context, ServerUrl.showContact, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                List<UserInfo> userInfos = JSON.parseArray(json, UserInfo.class);
                List<UserInfo> temp = new ArrayList<>();
                // The list is cleared before filtering, so a reply with no contacts ends with an
                // empty list and a refreshed, empty adapter.
                userInfoList.clear();
                if (userInfos != null && userInfos.size() > 0) {
                    for (int i = 0; i < userInfos.size(); i++) {
                        // A reload keeps the rows checked whose codes are already chosen.
                        userInfos.get(i).setGroupUserCheck(selectedFriends.contains(userInfos.get(i).getUserCode()));
                        if (isFQGroup) {
                            // uId is the first character of the name letter, which getHeaderId
                            // turns into the header key; for example letter "A" gives 65, so all
                            // "A" rows share one header.
                            userInfos.get(i).setuId(userInfos.get(i).getMarkNameLetter().charAt(0));
                        } else {
                            // Invite mode keeps only contacts not already in members: with members
                            // ["u1"] and contacts u1 and u2, only u2 is shown.
                            if (members != null && !members.contains(userInfos.get(i).getUserCode())) {
                                userInfos.get(i).setuId(userInfos.get(i).getMarkNameLetter().charAt(0));
                                temp.add(userInfos.get(i));
                                Log.d("STAG", "userInfos.get(i): " + userInfos.get(i).getUserCode());
                            }
                        }
                    }
                    if (isFQGroup) {
                        userInfoList.addAll(userInfos);
                    } else {
                        userInfoList.addAll(temp);
                    }
                }
                L.d("STAG", "userInfoList:" + userInfoList.size());
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }

    /**
     * Codes the user has ticked; the set ignores a second add of the same code, and it outlives
     * reloads, so getData restores each row's tick from it.
     */
    Set<String> selectedFriends = new HashSet<>();

    /**
     * Adapter over userInfoList that also supplies the sticky letter headers; each row's tick is
     * kept both on the UserInfo and in selectedFriends.
     */
    public class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter, View.OnClickListener {
        @Override
        public View getHeaderView(final int position, View convertView, ViewGroup parent) {
            // Header views are reused when the list hands one back; only the text is reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_head_maillist, parent, false);
            }
            TextView tv_head = (TextView) convertView.findViewById(R.id.tv_head);
            //设置名称
            tv_head.setText(userInfoList.get(position).getMarkNameLetter() + "");
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            //返回字母的ASKII值，可以为其他正整数
            long sortKey = userInfoList.get(position).getuId();
            return sortKey;
        }

        @Override
        public int getCount() {
            return userInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return userInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return userInfoList.get(position).getuId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call rather than reusing convertView, so the click
            // listener and check icons below always belong to this position.
            final View view = LayoutInflater.from(context).inflate(R.layout.item_maillist, parent, false);
            XCRoundRectImageView imgHead = (XCRoundRectImageView) view.findViewById(R.id.imgHead);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_titles);
            final ImageView iv_check_nor = (ImageView) view.findViewById(R.id.iv_check_nor);
            final ImageView iv_check_pre = (ImageView) view.findViewById(R.id.iv_check_pre);
            final LinearLayout ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            tv_title.setText(userInfoList.get(position).getMarkName());
            if (!StringUtils.isEmpty(userInfoList.get(position).getUserHeadImg())) {
                try {
                    AppContext.getInstance().displayImage(userInfoList.get(position).getUserHeadImg(), imgHead);
                } catch (Exception e) {
                    imgHead.setImageResource(R.drawable.androidhxbase_img_def_userhead);
                }
            } else {
                imgHead.setImageResource(R.drawable.androidhxbase_img_def_userhead);
            }
            ll_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Flips the tick on the model and in selectedFriends together; keeping the two
                    // in step is what lets a reload or redraw show the same state.
                    if (userInfoList.get(position).isGroupUserCheck()) {
                        userInfoList.get(position).setGroupUserCheck(false);
                        iv_check_nor.setVisibility(View.VISIBLE);
                        iv_check_pre.setVisibility(View.GONE);
                        selectedFriends.remove(userInfoList.get(position).getUserCode());
                        //取消选中
                    } else {
                        userInfoList.get(position).setGroupUserCheck(true);
                        iv_check_nor.setVisibility(View.GONE);
                        iv_check_pre.setVisibility(View.VISIBLE);
                        //选中
                        selectedFriends.add(userInfoList.get(position).getUserCode());
                    }
                    // Redraws the list so the tick set by the rebinding code below matches the
                    // model.
                    MyAdapter.this.notifyDataSetChanged();
                }
            });
            /*将多选恢复选中与未选中的状态*/
            if (userInfoList.get(position).isGroupUserCheck()) {
                iv_check_nor.setVisibility(View.GONE);
                iv_check_pre.setVisibility(View.VISIBLE);
            } else {
                iv_check_nor.setVisibility(View.VISIBLE);
                iv_check_pre.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

            }
        }
    }
}
