/*
 * Shows the current user's saved addresses and lets each row be deleted or made the default
 * through server requests. onBindViewHolder fills a row with name, phone and details, shows the
 * default badge, and wires a delete button behind a confirmation dialog plus a set-default button.
 * When isIntent is true, tapping the whole row also selects the address: it is made the default
 * and, once the server confirms, the hosting Activity finishes. Both requests broadcast refAddress
 * on success instead of editing the list here, so the shown rows change only when a receiver
 * reloads them.
 */
package com.bravivio.sxdr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.AddressInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {

    Context context;
    List<AddressInfo> list = new ArrayList<>();
    /**
     * Fixed for the adapter's lifetime, so a recycled row never carries a row listener left over
     * from the other mode.
     */
    boolean isIntent;

    /**
     * @param isIntent 是否是点击事件
     */
    public AddressListAdapter(final Context context, List<AddressInfo> list, boolean isIntent) {
        this.context = context;
        this.list = list;
        this.isIntent = isIntent;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AddressInfo addressInfo = list.get(position);
        holder.tv_userName.setText(addressInfo.getUserName() + "");
        holder.tv_userPhone.setText(addressInfo.getUserPhone() + "");
        holder.tv_address.setText(addressInfo.getDetails() + "");
        // The badge shows only for a state of exactly "1"; comparing from the literal means a null
        // state hides the badge instead of throwing.
        if ("1".equals(addressInfo.getAddressState())) {
            holder.tv_def.setVisibility(View.VISIBLE);
        } else {
            holder.tv_def.setVisibility(View.GONE);
        }
        // Deletion waits for the positive button, and the dialog is dismissed before the request
        // starts; the negative button only dismisses.
        holder.ll_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        context);
                alertDialog.setTitle("系統提醒");
                alertDialog.setMessage("确定要删除吗？");
                alertDialog.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                delAddress(addressInfo.getAddressId());
                            }
                        });
                alertDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.create().show();
            }
        });
        holder.ll_def.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefAddress(addressInfo.getAddressId());

            }
        });
        // In selection mode a tap anywhere on the row goes through setDefAddress, so picking an
        // address also changes the user's default.
        if (isIntent) {
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefAddress(addressInfo.getAddressId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_del, ll_def, ll_item;
        TextView tv_userName,
                tv_userPhone,
                tv_address,
                tv_def;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_userName = itemView.findViewById(R.id.tv_userName);
            tv_userPhone = itemView.findViewById(R.id.tv_userPhone);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_def = itemView.findViewById(R.id.tv_def);
            ll_del = itemView.findViewById(R.id.ll_del);
            ll_def = itemView.findViewById(R.id.ll_def);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }

    /**
     * 删除地址
     */
    public void delAddress(String addressId) {
        // The user id is read from AppContext at call time, so it belongs to whoever is signed in
        // when the dialog is confirmed.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("addressId", addressId);
        ServerRequest.requestHttp(context, ServerUrl.deleteAddress, map, "删除中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                Toasts.showTips(context, R.mipmap.img_sucess, msg);
                // The list is not edited here; a receiver of refAddress must reload it, or the
                // deleted row stays visible.
                context.sendBroadcast(new Intent("refAddress"));
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }

    /**
     * 设置默认地址
     */
    public void setDefAddress(final String addresssId) {
        Map<String, Object> map = new HashMap<>();
        map.put("addresssId", addresssId);
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());

        ServerRequest.requestHttp(context, ServerUrl.setAddress, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                Toasts.showTips(context, R.mipmap.img_sucess, msg);
                context.sendBroadcast(new Intent("refAddress"));
                // Only in selection mode does a successful save close the screen, and the cast
                // requires the context to be an Activity; on failure only a tip is shown and the
                // screen stays open.
                if (isIntent) {
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }
}
