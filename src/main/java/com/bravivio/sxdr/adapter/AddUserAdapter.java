/*
 * Shows a list of users who can be added as friends, each row with a head image and a display
 * name, and turns taps into navigation. onCreateViewHolder inflates a row and caches its views in
 * ViewHolder. onBindViewHolder fills the row from the UserInfo at that position and installs two
 * click handlers. Tapping the add text opens the friend verification screen with the user's
 * nickname and id, and tapping the head image opens the user's profile by id.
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
import com.bravivio.sxdr.activity.FriendVerificationActivity;
import com.bravivio.sxdr.activity.UserInfoActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddUserAdapter extends RecyclerView.Adapter<AddUserAdapter.ViewHolder> {
    Context context;
    /**
     * Replaced by the constructor's argument, so it may be null; getItemCount treats null as an
     * empty list.
     */
    List<UserInfo> list = new ArrayList<>();

    public AddUserAdapter(Context context, List<UserInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final UserInfo userInfo = list.get(position);
        if (!StringUtils.isEmpty(userInfo.getUserHeadImg())) {
            AppContext.getInstance().displayImage(userInfo.getUserHeadImg(), holder.img_head);
        } else {
            // A user without a head image shows none, not the one a recycled holder last loaded.
            Glide.clear(holder.img_head);
        }
        // The label uses the mark name, not the nickname sent to verification; appending "" turns
        // a null mark name into the text "null".
        holder.tv_nickName.setText(userInfo.getMarkName() + "");

        // Both listeners are reset on every bind and capture this position's final userInfo, so a
        // recycled holder never opens the previous row's user.
        holder.tv_adduser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, FriendVerificationActivity.class)
                        .putExtra("nickName", userInfo.getUserNickName())
                        .putExtra("userId", userInfo.getUserId()));
            }
        });
        holder.img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, UserInfoActivity.class).putExtra("userId", userInfo.getUserId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item;
        ImageView img_head;
        TextView tv_nickName,
                tv_adduser;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_item = itemView.findViewById(R.id.ll_item);
            img_head = itemView.findViewById(R.id.img_head);
            tv_nickName = itemView.findViewById(R.id.tv_nickName);
            tv_adduser = itemView.findViewById(R.id.tv_adduser);
        }
    }
}
