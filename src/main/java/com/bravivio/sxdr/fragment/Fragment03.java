/*
 * Hosts the messages tab by embedding a FragementConversation from the chat library into the
 * container view. It configures how that list looks and what its product and group taps open, and
 * wires three header buttons: contacts, the add popup and the circle page. A broadcast receiver,
 * registered in onActivityCreated and unregistered in onDestroy, handles the actions "AddGroup",
 * "removeGroup" and "showRedDian". These reload the conversations, remove one entry or show the
 * red dot. The group code stored by "AddGroup" is reused by onResume, which reloads the
 * conversations for a signed-in user or clears them otherwise.
 */
package com.bravivio.sxdr.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravivio.androidhxbase.adapter.ChatMessageAdapter;
import com.bravivio.androidhxbase.db.DBUtil;
import com.bravivio.androidhxbase.fragment.FragementConversation;
import com.bravivio.androidhxbase.fragment.FragmentChat;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.AddUserActivity;
import com.bravivio.sxdr.activity.FQGroupChatActivity;
import com.bravivio.sxdr.activity.GoodDescActivity;
import com.bravivio.sxdr.activity.GroupUserListActivity;
import com.bravivio.sxdr.activity.MailListActivity;
import com.bravivio.sxdr.activity.ManCircleActivity;
import com.bravivio.sxdr.activity.UserCenterActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.titleMenu.ActionItem;
import com.bravivio.sxdr.titleMenu.TitlePopup;
import com.bravivio.sxdr.util.StringUtils;

/**
 * 消息fragment
 */
public class Fragment03 extends Fragment implements View.OnClickListener {

    private LinearLayout ll_add;
    /**
     * Set only in the "AddGroup" branch of the receiver; onResume passes this value to
     * getAllConversation.
     */
    private String groupCode;
    private View iv_red_dian;
    private View view03;
    /**
     * Created in onActivityCreated and shared by the receiver, onResume and the fragment
     * transaction that shows it.
     */
    FragementConversation fragementConversation;
    private LinearLayout container;
    private View viewUnreadNumber;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment03, container, false);
    }

    /**
     * Dispatches on the intent action; the action strings must match the ones added to the filter
     * in registerBoradcastReceiver.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //定义一个BroadcastReceiver监听添加群聊后的广播
            if (action.equals("AddGroup")) {
                UserInfo userInfo = AppContext.getInstance().getUserInfo();
                // An empty user id is treated as signed out, so all conversations are cleared
                // instead of reloaded.
                if (StringUtils.isEmpty(userInfo.getUserId())) {
                    fragementConversation.cheanAllConversation();
                } else {
                    // The current user's code, nickname and avatar are pushed in before
                    // getAllConversation so the reloaded list uses this identity.
                    groupCode = userInfo.getGroupInfo().getGroupCode();
                    fragementConversation.setCurrentUserId(userInfo.getUserCode());
                    fragementConversation.setNickName(userInfo.getMarkName());
                    fragementConversation.setHeadUrl(userInfo.getUserHeadImg());
                    // Appending "" turns the group code into a String; a null code would become
                    // the text "null".
                    fragementConversation.getAllConversation(userInfo.getGroupInfo().getGroupCode() + "");
                    // Stores the group's name and image under its group code; the stored image
                    // path is prefixed with ServerUrl.mainUrl to form a full address.
                    DBUtil.updateUserInfoReturnBool(
                            userInfo.getGroupInfo().getGroupCode(),
                            userInfo.getGroupInfo().getGroupName(),
                            ServerUrl.mainUrl + userInfo.getGroupInfo().getGroupImage());
                }

            } else if (action.equals("removeGroup")) {
                // The sender must put the conversation id under the "id" extra.
                Bundle bundle = intent.getExtras();
                String id = bundle.getString("id");
                fragementConversation.removeZDUser(id);
            } else if (action.equals("showRedDian")) {
                // The dot stays visible until the contacts button is tapped in onClick.
                iv_red_dian.setVisibility(View.VISIBLE);
            }

        }
    };


    /**
     * 动态注册广播
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("AddGroup");
        myIntentFilter.addAction("removeGroup");
        myIntentFilter.addAction("showRedDian");
        //注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    //注销广播
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated; without it the activity would keep a
        // receiver that refers to this fragment.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        view03 = getActivity().findViewById(R.id.view03);
        // view03 is shown only on Lollipop (API 21) and newer, the same rule as in the category
        // tab.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view03.setVisibility(View.VISIBLE);
        } else {
            view03.setVisibility(View.GONE);
        }
        viewUnreadNumber = getActivity().findViewById(R.id.viewUnreadNumber);
        container = (LinearLayout) getActivity().findViewById(R.id.container);
        // A new conversation fragment is built every time onActivityCreated runs, and all its
        // settings are applied before it is added.
        fragementConversation = new FragementConversation();
        fragementConversation.setPackName(AppContext.getInstance().getPackageName());
        fragementConversation.setChatToolBarColor(Color.WHITE);
        fragementConversation.setShowToolBar(false);
        fragementConversation.setChatTextColor(getResources().getColor(R.color.common_black));
        fragementConversation.setImgBackRes(R.mipmap.img_back);

        // A tapped product card in a chat opens GoodDescActivity, passing the product id and price
        // as extras.
        fragementConversation.setOnItemClickListener(new ChatMessageAdapter.MyGoodItemClickListener() {
            @Override
            public void onItemClick(String productId, String price) {
                getActivity().startActivity(new Intent(getContext(), GoodDescActivity.class)
                        .putExtra("productId", productId)
                        .putExtra("productPrice", price)
                );
            }
        });

        //群聊时 右侧按钮点击事件
        fragementConversation.setRightClickListener(new FragmentChat.MyRightClickListener() {
            @Override
            public void onClick(String groupId) {
                Log.d("STAG",getClass().getSimpleName() + "[" + 144 + "]");
                // In a group chat, the right toolbar button opens the member list for that group
                // id.
                startActivity(new Intent(getContext(), GroupUserListActivity.class)
                        .putExtra("groupId", groupId)
                );
            }
        });


        // The fragment is added through the activity's fragment manager into R.id.container, not
        // through this fragment's child manager.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, fragementConversation).commit();

        getActivity().findViewById(R.id.ll_mailList).setOnClickListener(this);
        ll_add = (LinearLayout) getActivity().findViewById(R.id.ll_add);
        ll_add.setOnClickListener(this);
        getActivity().findViewById(R.id.ll_daren_quan).setOnClickListener(this);
        iv_red_dian = getActivity().findViewById(R.id.iv_red_dian);

        //注册广播
        registerBoradcastReceiver();
        // The order of the two labels sets the popup positions: 0 opens AddUserActivity and 1
        // opens FQGroupChatActivity.
        AppContext.getInstance().initPopWindow(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // A userState of "0" blocks both actions. Instead a dialog asks the user to bind a
                // phone number and can open UserCenterActivity.
                if (AppContext.getInstance().getUserInfo().getUserState().equals("0")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("系統提示");
                    alertDialog.setMessage("您必须先绑定手机号码, 才能添加好友或发起群聊");
                    alertDialog.setPositiveButton("前去绑定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(getActivity(), UserCenterActivity.class));
                        }
                    });
                    alertDialog.create().show();
                } else {
                    if (position == 0) {
                        startActivity(new Intent(getActivity(), AddUserActivity.class));
                    } else if (position == 1) {
                        startActivity(new Intent(getActivity(), FQGroupChatActivity.class));
                    }
                }

            }
        }, "添加朋友", "发起群聊");

    }

    @Override
    public void onResume() {
        super.onResume();


        // Refreshes the user identity and reloads conversations on every resume, using the group
        // code last set by an "AddGroup" broadcast. Clears them when no user id is present.
        if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
            if (fragementConversation != null) {
                fragementConversation.setCurrentUserId(AppContext.getInstance().getUserInfo().getUserCode());
                fragementConversation.setNickName(AppContext.getInstance().getUserInfo().getMarkName());
                fragementConversation.setHeadUrl(AppContext.getInstance().getUserInfo().getUserHeadImg());
                fragementConversation.getAllConversation(groupCode);
            }
        } else {
            fragementConversation.cheanAllConversation();
        }


    }

    @Override
    public void onClick(View v) {
        // isShow tells MailListActivity whether the red dot was visible at the time of the tap.
        // isShown is true only if the dot and all its ancestors are visible.
        boolean isShow = false;
        switch (v.getId()) {
            case R.id.ll_mailList:
                if (iv_red_dian.isShown()) {
                    isShow = true;
                }
                startActivity(new Intent(getActivity(), MailListActivity.class).putExtra("isShow", isShow));
                // The dot is hidden after it has been reported, so it counts as seen once contacts
                // are opened.
                iv_red_dian.setVisibility(View.GONE);
                break;
            case R.id.ll_add:
                // ll_add serves as the anchor for the popup set up by initPopWindow.
                AppContext.getInstance().showPop(ll_add);
                break;
            case R.id.ll_daren_quan:
                // Opens the circle page with the add button enabled, the current user's id and the
                // dynamic-feed URL as extras.
                startActivity(new Intent(getActivity(), ManCircleActivity.class)
                                .putExtra("isShowAdd", true)
                                .putExtra("title", "达人圈")
                                .putExtra("userId", AppContext.getInstance().getUserInfo().getUserId())
                                .putExtra("url", ServerUrl.showDynamic)
                );
                break;
            default:
                break;
        }

    }

}
