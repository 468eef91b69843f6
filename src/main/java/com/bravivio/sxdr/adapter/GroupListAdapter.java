/*
 * Lists chat groups from a Hyphenate EMGroup list, one row per group, and opens a group chat on
 * tap. onBindViewHolder hides one fixed group id, shows each other group's own name, and picks a
 * chat title that is a fixed name when the group id equals the signed-in user's group code. The
 * click handler finds the group's last stored message, records the group in DBUtil, and starts
 * ChatActivity with the user's profile, colours and starting message id. It then registers a
 * static right-button listener on ChatActivity that opens GroupUserListActivity for an id.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivio.androidhxbase.activity.ChatActivity;
import com.bravivio.androidhxbase.chat.ChatUtil;
import com.bravivio.androidhxbase.db.DBUtil;
import com.bravivio.androidhxbase.fragment.FragmentChat;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.GroupUserListActivity;
import com.bravivio.sxdr.app.AppContext;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天组列表适配器
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> {

    List<EMGroup> list = new ArrayList<>();

    Context context;

    public GroupListAdapter(Context context, List<EMGroup> list) {
        this.context = context;
        this.list = list;
        // The constructor calls list.size(), so the list passed in must be non-null here.
        Log.d("STAG",list.size()+"========");
    }

    @Override
    public GroupListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grouplist, parent, false);
        return new GroupListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GroupListAdapter.ViewHolder holder, int position) {

        final EMGroup emGroup = list.get(position);

        // The group with this id is hidden with GONE but still occupies a position in the count.
        // Every other group is shown, also in a holder that last showed the hidden one.
        if ("10662479724545".equals(emGroup.getGroupId())) {
            holder.ll_item.setVisibility(View.GONE);
        }else{
            holder.ll_item.setVisibility(View.VISIBLE);

            String groupName;

            // Compares against the signed-in user's group code, which needs user info and its
            // group info to be present.
            if (AppContext.getInstance().getUserInfo().getGroupInfo().getGroupCode().equals(emGroup.getGroupId())) {
                groupName = "达人邦";
            } else {
                groupName = emGroup.getGroupName();
            }

            // Final copy so the click listener can use it as the chat title.
            final String groupname = groupName;
            // The row always shows the group's own name; only the chat title uses the substituted
            // name.
            holder.tv_name.setText(emGroup.getGroupName());
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looked up at tap time, so the chat starts from whatever message is stored
                    // then; startMsgId stays empty when the group has none.
                    EMMessage lastMessage = ChatUtil.getInstance().getMessageId("" + emGroup.getGroupId());
                    String startMsgId = "";
                    if (lastMessage != null) {
                        startMsgId = lastMessage.getMsgId();
                    }
                    // Saves the group id and name in the chat database before the chat opens, with
                    // an empty string as the third argument.
                    DBUtil.updateUserInfoReturnBool(emGroup.getGroupId(), emGroup.getGroupName(), "");

                    context.startActivity(new Intent(context, ChatActivity.class)
                            .putExtra("imgBackRes", R.mipmap.img_back)
                            .putExtra("titleText", groupname)
                            .putExtra("chatTextColor", context.getResources().getColor(R.color.common_black))
                            .putExtra("chatToolBarColor", Color.WHITE)
                            .putExtra("lastMessage", lastMessage)
                            .putExtra("packName", AppContext.getInstance().getPackageName())
                            .putExtra("nickName", AppContext.getInstance().getUserInfo().getMarkName())
                            .putExtra("headUrl", AppContext.getInstance().getUserInfo().getUserHeadImg())
                            .putExtra("isGroup", true)
                            .putExtra("currentUserId", AppContext.getInstance().getUserInfo().getUserCode())
                            .putExtra("startMsgId", startMsgId)
                            .putExtra("toUserId", emGroup.getGroupId()));
                    // The setter is static, so each tap replaces the handler and the last group
                    // opened decides it; the handler opens the member list for the id it receives.
                    ChatActivity.setRightClickListener(new FragmentChat.MyRightClickListener() {
                        @Override
                        public void onClick(String id) {
                            context.startActivity(new Intent(context, GroupUserListActivity.class).putExtra("groupId", id));
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        LinearLayout ll_item;


        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }
}
