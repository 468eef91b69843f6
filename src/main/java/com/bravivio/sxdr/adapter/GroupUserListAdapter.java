/*
 * Shows group members in a RecyclerView; each row shows an avatar and nickname and opens
 * UserInfoActivity for that member. When isGroupOwner is true, the last position is drawn as an
 * invite cell instead of a member. Tapping that cell opens FQGroupChatActivity with the group id
 * and the user codes of every list entry. The data of the last entry is then not shown, though its
 * user code is still collected.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.FQGroupChatActivity;
import com.bravivio.sxdr.activity.UserInfoActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组用户列表适配器
 */
public class GroupUserListAdapter extends RecyclerView.Adapter<GroupUserListAdapter.ViewHolder> {

    List<UserInfo> list = new ArrayList<>();

    Context context;
    /**
     * Set once in the constructor; decides whether the last row becomes the invite cell.
     */
    private boolean isGroupOwner;
    private String groupId;

    public GroupUserListAdapter(Context context, List<UserInfo> list, boolean isGroupOwner, String groupId) {
        this.context = context;
        this.list = list;
        this.isGroupOwner = isGroupOwner;
        this.groupId = groupId;
    }

    @Override
    public GroupUserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_user, parent, false);
        return new GroupUserListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupUserListAdapter.ViewHolder holder, int position) {

        final UserInfo userInfo = list.get(position);
        // Example: an owner with 5 entries gets members at positions 0 to 3 and the invite cell at
        // 4, while a non-owner sees all 5 as members.
        if (isGroupOwner && (position == list.size() - 1)) {
            holder.iv_head.setImageResource(R.drawable.img_add_more);
            holder.tv_nickName.setText("拉好友进群");
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Codes are collected from the whole list at tap time, including the last
                    // entry behind the invite cell.
                    ArrayList<CharSequence> userCodes = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        userCodes.add(list.get(i).getUserCode());
                    }

                    // Sends the current member codes with the group id, so the target screen
                    // receives who is already in the group.
                    context.startActivity(new Intent(context, FQGroupChatActivity.class)
                            .putExtra("groupId", groupId)
                            .putExtra("isFQGroup", false)
                            .putCharSequenceArrayListExtra("membeCodesArray", userCodes));
                }
            });

        } else {
            // The head image is set only for a non-empty URL, and iv_head is cleared otherwise,
            // so a recycled holder shows neither the invite icon nor another member's avatar.
            if (!StringUtils.isEmpty(userInfo.getUserHeadImg())) {
                AppContext.getInstance().displayImage(userInfo.getUserHeadImg(), holder.iv_head);
            } else {
                Glide.clear(holder.iv_head);
                holder.iv_head.setImageDrawable(null);
            }
            // The empty-string prefix shows "null" for a missing nickname instead of throwing.
            holder.tv_nickName.setText("" + userInfo.getUserNickName());
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The member is identified by userId for the profile screen, not by the
                    // userCode used for invites.
                    context.startActivity(new Intent(context, UserInfoActivity.class).putExtra("userId", userInfo.getUserId()));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_head;
        LinearLayout ll_item;

        TextView tv_nickName;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_nickName = itemView.findViewById(R.id.tv_nickName);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }
}
