/*
 * Shows a list of users as rows with head image, nickname and phone, and lets the user pick one of
 * them. Tapping a row's unchecked icon clears the check flag on every item, checks that row and
 * stores its order id, which the caller reads back through getOrderId. Tapping the checked icon
 * clears the stored id. The check state lives on the UserInfo items themselves, so each rebind
 * after notifyDataSetChanged reads it to decide which of the two icons is visible. Tapping the
 * row's llOldDriver area opens UserInfoActivity for that user.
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
import com.bravivio.sxdr.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectPinCheAdapter extends RecyclerView.Adapter<SelectPinCheAdapter.ViewHolder> {
    /**
     * The caller's list, which replaces this default in the constructor. Check flags are written
     * straight onto its items.
     */
    List<UserInfo> list = new ArrayList<>();
    Context context;
    /**
     * Null until a row is picked, and "" after the checked icon is tapped.
     */
    private String orderId;

    public SelectPinCheAdapter(Context context, List<UserInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_pin_che_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final UserInfo userInfo = list.get(position);
        if (!StringUtils.isEmpty(userInfo.getUserHeadImg())) {
            AppContext.getInstance().displayImage(userInfo.getUserHeadImg(), holder.iv_head);
        }
        // Concatenating with "" makes a null nickname or phone print as "null" instead of
        // throwing.
        holder.tv_name.setText("" + userInfo.getUserNickName());
        holder.tv_phone.setText("" + userInfo.getUserPhone());
        holder.iv_cart_nor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every item is cleared before this one is checked, so a single row ends up
                // selected.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setCheck(false);
                }
                userInfo.setCheck(true);
                orderId = userInfo.getOrderId();
                // A full rebind is needed because the row that was checked before can be anywhere
                // in the list.
                notifyDataSetChanged();
            }
        });
        holder.iv_cart_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderId = "";
                for (int i = 0; i < list.size(); i++) {
                    userInfo.setCheck(false);
                }
                notifyDataSetChanged();
            }
        });
        // Exactly one of the two icons is shown: iv_cart_pre for a checked user and iv_cart_nor
        // otherwise.
        if (userInfo.isCheck()) {
            holder.iv_cart_nor.setVisibility(View.GONE);
            holder.iv_cart_pre.setVisibility(View.VISIBLE);
        } else {
            holder.iv_cart_nor.setVisibility(View.VISIBLE);
            holder.iv_cart_pre.setVisibility(View.GONE);
        }
        holder.llOldDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, UserInfoActivity.class).putExtra("userId", userInfo.getUserId()));
            }
        });
    }

    /**
     * Returns null if no row was ever picked, and "" after the selection was cleared.
     */
    public String getOrderId() {
        return orderId;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the item layout's views once, so each bind only fills them in.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_head, iv_cart_nor, iv_cart_pre;
        private TextView tv_name, tv_phone;
        private LinearLayout llOldDriver;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            iv_cart_nor = (ImageView) itemView.findViewById(R.id.iv_cart_nor);
            iv_cart_pre = (ImageView) itemView.findViewById(R.id.iv_cart_pre);
            llOldDriver = (LinearLayout) itemView.findViewById(R.id.llOldDriver);
        }
    }
}
