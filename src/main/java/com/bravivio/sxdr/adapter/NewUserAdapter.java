/*
 * Lists contact requests, each item holding two users reached through getpUser/getpUserId and
 * getsUser/getsUserId. The adapter reads the logged-in user's id once and compares it with both
 * ids. The result decides whose picture and name a row shows and which controls it offers. The two
 * action buttons call jsUser, which sends the contact state to ServerUrl.setContactState and, on
 * success, broadcasts "onRefUser" instead of changing the list itself.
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

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.UserInfoActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewUserAdapter extends RecyclerView.Adapter<NewUserAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's own list reference, which may be
     * null; getItemCount turns null into zero rows.
     */
    List<UserInfo> list = new ArrayList<>();
    Context context;

    public NewUserAdapter(Context context, List<UserInfo> list) {
        this.context = context;
        this.list = list;
        // The id is read only here, so the user info in AppContext must be set before the adapter
        // is built. A later login change is not seen by rows bound afterwards.
        userId = AppContext.getInstance().getUserInfo().getUserId();
    }
    /**
     * Used by onBindViewHolder to decide which side of each request the current user is on.
     */
    private String userId;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the layout parameters of the item
        // layout, while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_user, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Looks up each child view once per holder, so binding reuses the references instead of
     * searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_nickName, tv_content;
        ImageView img_head;
        TextView tv_adduser, tv_y_add, tv_check_add, tv_hunue;
        LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            img_head = (ImageView) itemView.findViewById(R.id.img_head);
            tv_nickName = (TextView) itemView.findViewById(R.id.tv_nickName);
            tv_adduser = (TextView) itemView.findViewById(R.id.tv_adduser);
            tv_y_add = (TextView) itemView.findViewById(R.id.tv_y_add);
            tv_check_add = (TextView) itemView.findViewById(R.id.tv_check_add);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_hunue = (TextView) itemView.findViewById(R.id.tv_hunue);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserInfo userInfo = list.get(position);
        // The current user is the p side, so the row shows the s user with only the tv_check_add
        // label. Concatenation with "" at the setText calls turns a null name or message into the
        // text "null".
        if (userId.equals(userInfo.getpUserId())) {
            // Declared final because the click listener below captures it.
            final UserInfo userInfoS = userInfo.getsUser();
            holder.tv_adduser.setVisibility(View.GONE);
            holder.tv_check_add.setVisibility(View.VISIBLE);
            holder.tv_hunue.setVisibility(View.GONE);
            AppContext.getInstance().displayImage(userInfoS.getUserHeadImg(), holder.img_head);
            holder.tv_nickName.setText("" + userInfoS.getMarkName());
            holder.tv_content.setText("" + userInfo.getCheckMessage());
            holder.img_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, UserInfoActivity.class).putExtra("userId", userInfoS.getUserId()));
                }
            });
        } else if (userId.equals(userInfo.getsUserId())) {
            final  UserInfo userInfoP = userInfo.getpUser();
            holder.tv_adduser.setVisibility(View.VISIBLE);
            holder.tv_hunue.setVisibility(View.VISIBLE);
            holder.tv_check_add.setVisibility(View.GONE);
            AppContext.getInstance().displayImage(userInfoP.getUserHeadImg(), holder.img_head);
            holder.tv_nickName.setText("" + userInfoP.getMarkName());
            holder.tv_adduser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends state "1"; the tv_hunue button below sends "2" for the same contactId.
                    // Both pass the p user's nickname as markName.
                    jsUser(userInfo.getContactId(), "1", userInfoP.getUserNickName());
                }
            });
            holder.tv_hunue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jsUser(userInfo.getContactId(), "2", userInfoP.getUserNickName());
                }
            });
            holder.tv_content.setText("" + userInfo.getCheckMessage());
            holder.img_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, UserInfoActivity.class).putExtra("userId", userInfoP.getUserId()));
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Returns zero for a null list, so the RecyclerView never asks to bind a row.
        return list == null ? 0 : list.size();
    }

    /**
     * Builds the three request parameters and fires one request per tap. Nothing prevents a second
     * tap from sending the same request again.
     */
    public void jsUser(String contactId, String contactState, String nickName) {
        Map<String, Object> map = new HashMap<>();
        map.put("contactId", contactId);
        map.put("contactState", contactState);
        map.put("markName", nickName);
        ServerRequest.requestHttp(context,
                ServerUrl.setContactState,
                map,
                "加载中",
                new ServerResultListener() {
                    @Override
                    public void onSuccess(String json, String msg) {
                        Toasts.showTips(context, R.mipmap.img_sucess, msg);
                        // The adapter's list is not touched; rows update only if something handles
                        // the "onRefUser" broadcast and reloads the data.
                        context.sendBroadcast(new Intent("onRefUser"));
                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure only the message is shown and no broadcast is sent, so the
                        // row keeps its buttons.
                        Toasts.showTips(context, R.mipmap.img_error, msg);
                    }
                });

    }
}
