/*
 * Shows the chat SDK's local conversations in a RecyclerView and opens ChatActivity with the
 * chosen conversation on tap. The host configures it through setters before onActivityCreated,
 * because initView reads the toolbar flag and packName only once; the other setters feed intent
 * extras on each tap. getAllConversation rebuilds the list. onNewMessage and onUpdateUserInfo
 * broadcasts are handled from onCreate to onDestroy: a new message adds or redraws a row and
 * refreshes the sender's cached profile in DBUtil. emConversationList backs the adapter, and
 * conversationMap records which user names are already known.
 */
package com.bravivio.androidhxbase.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivio.androidhxbase.R;
import com.bravivio.androidhxbase.activity.ChatActivity;
import com.bravivio.androidhxbase.adapter.ChatMessageAdapter;
import com.bravivio.androidhxbase.adapter.FragementConversationAdapter;
import com.bravivio.androidhxbase.chat.ChatUtil;
import com.bravivio.androidhxbase.constant.Constant;
import com.bravivio.androidhxbase.db.DBUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import self.androidbase.utils.ReceiverHelper;
import self.androidbase.utils.StringUtils;

public class FragementConversation extends Fragment {

    private int imgBackRes;
    private String titleText;
    private TextView tv_title;
    //会话列表
    List<EMConversation> emConversationList = new ArrayList<>();

    private RelativeLayout androidhxbase_rl_navigation_main;

    private RecyclerView recycler_view;
    private LinearLayoutManager layoutManager;
    private FragementConversationAdapter fragementConversationAdapter;


    private int chatTextColor;
    private int chatToolBarColor;

    private String nickName;
    private String headUrl;
    private String packName;
    private String currentUserId;

    private ChatMessageAdapter.MyGoodItemClickListener mGoodItemClickListener;
    private FragmentChat.MyRightClickListener myRightClickListener;

    //所有的会话
    Map<String, EMConversation> conversationMap = new HashMap<>();

    /**
     * Read only in initView, so setShowToolBar must be called before onActivityCreated to have any
     * effect.
     */
    private boolean isShowTooBar = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the
        // fragment's whole lifetime, including before initView has built the adapter.
        registerBoradcastReceiver();
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constant.onNewMessage);
        myIntentFilter.addAction(Constant.onUpdateUserInfo);
        ReceiverHelper.registerNotExported(getActivity(), mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if ( action.equals(Constant.onNewMessage)) {
                if (intent.getExtras() == null) {
                    return;
                }
                // The sender puts the message under the extra key "emMessage"; the cast assumes
                // that key holds an EMMessage.
                EMMessage emMessage = (EMMessage) intent.getExtras().get("emMessage");

                String userId = emMessage.getFrom();
                EMMessage.ChatType chatType = emMessage.getChatType();
                String conversationType = chatType.name();

                // Group and chat-room messages are keyed by their recipient (the group or room
                // ID), and other messages by their sender. Example: a group message from "u1" to
                // "g9" updates conversation "g9".
                if (Constant.GroupChat.equals(conversationType) || Constant.ChatRoom.equals(conversationType)) {
                    addConversation(emMessage.getTo());
                } else {
                    addConversation(userId);
                }
                Log.d("NEW", "收到消息加入数据库:" + emMessage.toString() + emMessage.getStringAttribute("headUrl", ""));
                // The sender's cached nickname and head URL are refreshed after the list is
                // updated; the returned flag is not used.
                DBUtil.updateUserInfoReturnBool(emMessage);

            }else if ( action.equals(Constant.onUpdateUserInfo)) {
                if (intent.getExtras() == null) return;
                // Only replaces the values handed to ChatActivity on the next tap; the list itself
                // is not redrawn.
                FragementConversation.this.nickName = intent.getExtras().getString("nickName");
                FragementConversation.this.headUrl = intent.getExtras().getString("headUrl");

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the activity that registered the receiver in onCreate, so getActivity()
        // must still be non-null here.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setChatToolBarColor(int chatToolBarColor) {
        this.chatToolBarColor = chatToolBarColor;
    }

    public void setChatTextColor(int chatTextColor) {
        this.chatTextColor = chatTextColor;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setImgBackRes(int imgBackRes) {
        this.imgBackRes = imgBackRes;
    }

    public FragementConversation() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_fragement_conversation, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    public void setTitle(String title) {
        // Works only after initView has found tv_title; concatenating with "" shows a null title
        // as the text "null".
        tv_title.setText("" + title);
    }

    public void setShowToolBar(boolean isShow){
        this.isShowTooBar = isShow;
    }
    public void initView() {
        // Views are looked up through the activity rather than this fragment's root view, so these
        // IDs must be unique in the activity's hierarchy.
        androidhxbase_rl_navigation_main = (RelativeLayout) getActivity().findViewById(R.id.androidhxbase_rl_navigation_main);
        if(isShowTooBar){
            androidhxbase_rl_navigation_main.setVisibility(View.VISIBLE);
        }else {
            androidhxbase_rl_navigation_main.setVisibility(View.GONE);
        }
        tv_title = (TextView) getActivity().findViewById(R.id.androidhxbase_tv_title);
        recycler_view = (RecyclerView) getActivity().findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(layoutManager);

        // packName is read here, so setPackName must come before onActivityCreated; later changes
        // reach only the intent extras.
        fragementConversationAdapter = new FragementConversationAdapter(getActivity(), emConversationList, packName);
        recycler_view.setAdapter(fragementConversationAdapter);
        fragementConversationAdapter.setOnItemClickListiener(new FragementConversationAdapter.OnItemClickListiener() {
            @Override
            public void onItemClick(int position) {

                // Starts empty and becomes the ID of the conversation's last message, so a
                // conversation without messages sends an empty startMsgId.
                String startMsgId = "";
                EMMessage emMessage = emConversationList.get(position).getLastMessage();
                if(emMessage !=null){
                    startMsgId = emMessage.getMsgId();
                }


                boolean isGroup = false;
                // Title rule: groups default to 公共群聊 (public group chat), which stays for the
                // DRBGroup ID and for groups the group manager does not know. Other groups use
                // their group name, and one-to-one chats use the nickname cached by DBUtil.
                String groupName = "公共群聊";
                isGroup = emConversationList.get(position).isGroup();
                if (isGroup) {
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(emConversationList.get(position).getUserName());
                    if (group != null) {
                        if(Constant.DRBGroup.equals(group.getGroupId())){
                            groupName = "公共群聊";
                        }else {
                            groupName = EMClient.getInstance().groupManager().getGroup(emConversationList.get(position).getUserName()).getGroupName();
                        }
                    }
                }else {
                    groupName = DBUtil.getUserInfo(emConversationList.get(position).getUserName()).getNickName();

                }

                Log.d("STAG","groupName:"+groupName);

                startActivity(new Intent(getActivity(), ChatActivity.class)
                        .putExtra("imgBackRes",imgBackRes)
                        .putExtra("titleText", ""+groupName)
                        .putExtra("chatTextColor",chatTextColor)
                        .putExtra("chatToolBarColor", chatToolBarColor)
                        .putExtra("lastMessage", emMessage)
                        .putExtra("packName", packName)
                        .putExtra("nickName", nickName)
                        .putExtra("headUrl", headUrl)
                        .putExtra("isGroup", isGroup)
                        .putExtra("currentUserId", currentUserId)
                        .putExtra("startMsgId",startMsgId)
                        .putExtra("toUserId", emConversationList.get(position).getUserName())
                );
                //设置会话所有信息为已读
                emConversationList.get(position).markAllMessagesAsRead();

                // Listeners reach ChatActivity through static setters rather than the intent, and
                // only when they have been set on this fragment.
                if(mGoodItemClickListener != null){
                    ChatActivity.setOnItemClickListener(mGoodItemClickListener);
                }
                if(myRightClickListener != null){
                    ChatActivity.setRightClickListener(myRightClickListener);
                }
                fragementConversationAdapter.notifyItemChanged(position);
            }
        });
    }
    /**
     * 设置聊天页面的点击监听.
     *
     * @param listener the listener
     */
    public  void setOnItemClickListener(ChatMessageAdapter.MyGoodItemClickListener listener) {
        this.mGoodItemClickListener = listener;
    }
    /**
     * 设置消息长按事件
     */
    public void setRightClickListener(FragmentChat.MyRightClickListener listener) {
        this.myRightClickListener = listener;
    }



    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 清除所有会话
     */
    public void cheanAllConversation() {
        // Only the displayed list is emptied; conversationMap and the conversations held by
        // ChatUtil are left as they are.
        emConversationList.clear();
        if (fragementConversationAdapter != null) {
            fragementConversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除和某个用户的会话
     */
    public void removeZDUser(String id) {
        // Deletes through ChatUtil first, then drops the first row with the same user name and
        // returns. conversationMap keeps its entry for id, and nothing else changes when no row
        // matches.
        ChatUtil.getInstance().delConversation(id, true);
        if (emConversationList != null && emConversationList.size() > 0) {
            for (int i = 0; i < emConversationList.size(); i++) {
                if (id.equals(emConversationList.get(i).getUserName())) {
                    emConversationList.get(i).clearAllMessages();
                    fragementConversationAdapter.notifyItemChanged(i);
                    emConversationList.remove(i);
                    fragementConversationAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * 删除除指定群和公共群之外的所有群会话
     */
    public void cleanAllGroup(String id) {
        // Deletes through ChatUtil every group conversation in conversationMap except id and
        // DRBGroup, without touching the map or the displayed list. Example: groups g1, g2 and
        // DRBGroup with id "g1" delete only g2.
        if (conversationMap != null && conversationMap.size() > 0) {
            for (EMConversation em : conversationMap.values()) {
                if (em.isGroup()) {
                    if (!id.equals(em.getUserName())) {
                        if (!em.getUserName().equals(Constant.DRBGroup)){  //只要不是公共群
                            ChatUtil.getInstance().delConversation(em.getUserName(), true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the list from ChatUtil's conversations. With a non-blank GroupId, that group is
     * placed at index 0 as a group conversation, whether it existed or not. Each other
     * conversation is then appended once, skipping user names already in the list. Example: map
     * {a, b, G} with GroupId "G" gives G first, then a and b in map iteration order.
     */
    public void getAllConversation(String GroupId) {
        cheanAllConversation();
        conversationMap = ChatUtil.getInstance().getConversations();
        if (conversationMap != null && conversationMap.size() > 0) {
            if (!StringUtils.isEmpty(GroupId)) {
                //没有就加
                if (!conversationMap.containsKey(GroupId)) {
                    EMConversation emConversation = ChatUtil.getInstance().createConversationForUserName(GroupId, EMConversation.EMConversationType.GroupChat);
                    emConversationList.add(0, emConversation);
                    conversationMap.put(GroupId, emConversation);
                } else {
                    // Removed before the loop and put back at the end, so afterwards the map still
                    // holds GroupId while the list holds the freshly created conversation first.
                    conversationMap.remove(GroupId);
                    EMConversation emConversation = ChatUtil.getInstance().createConversationForUserName(GroupId, EMConversation.EMConversationType.GroupChat);
                    emConversationList.add(0, emConversation);
                }
            }
            Log.d("HH", conversationMap.size()+"----");
            for (EMConversation em : conversationMap.values()) {
                boolean isAdd = true;
                for (int i = 0; i < emConversationList.size(); i++) {
                    if (em.getUserName().equals(emConversationList.get(i).getUserName())) {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd) {
                    emConversationList.add(em);
                }
                Log.d("HH", emConversationList.size()+"******");
            }
            if (!StringUtils.isEmpty(GroupId)) {
                EMConversation emConversation = ChatUtil.getInstance().createConversationForUserName(GroupId, EMConversation.EMConversationType.GroupChat);
                conversationMap.put(GroupId, emConversation);
            }
            Log.d("HH", emConversationList.size()+"******");
        } else {
            // With no stored conversations, only the given group, if any, appears.
            if (!StringUtils.isEmpty(GroupId)) {
                EMConversation emConversation = ChatUtil.getInstance().createConversationForUserName(GroupId, EMConversation.EMConversationType.GroupChat);
                conversationMap.put(GroupId, emConversation);
                emConversationList.add(0, emConversation);
            }
        }
        if (fragementConversationAdapter != null) {
            fragementConversationAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 添加会话,放到第一个之后
     */
    public void addConversation(String userName) {
        // Unknown user names are fetched from ChatUtil and inserted at index 1, below the first
        // entry, or at index 0 when the list is empty. Known names only have their rows redrawn,
        // without moving them. Example: [G, a, b] plus a message from c gives [G, c, a, b].
        if (fragementConversationAdapter != null) {
            fragementConversationAdapter.notifyDataSetChanged();
        }
        //是否本地会话列表存在此记录
        if (!conversationMap.containsKey(userName)) {
            EMConversation conversation = ChatUtil.getInstance().getConversationForUserName(userName);
            conversationMap.put(userName, conversation);
            if (emConversationList != null && emConversationList.size() > 0) {
                //如果有公共群,就放到他的下面
                emConversationList.add(1, conversation);
                fragementConversationAdapter.notifyItemInserted(1);
            } else {
                emConversationList.add(0, conversation);
                fragementConversationAdapter.notifyItemInserted(0);
            }
        } else {
            for (int i = 0; i < emConversationList.size(); i++) {
                if (emConversationList.get(i).getUserName().equals(userName)) {
                    fragementConversationAdapter.notifyItemChanged(i);
                }
            }
        }
    }

}
