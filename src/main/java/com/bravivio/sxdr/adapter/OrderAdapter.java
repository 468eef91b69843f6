/*
 * Shows one row per order, and each bind first hides every action button and then shows only those
 * the order's state string allows. A row also shows the time, the price, an item total summed from
 * the products' counts, and up to three thumbnails. Button taps either open another screen with
 * the order's data or ask for confirmation and then call setOrderState. setOrderState posts the
 * order code and new state and broadcasts "onRefOrder" on success. A per-order flag on OrderInfo,
 * flipped by tv_look_old_d, controls whether a container of LSJView rows, one per order driver, is
 * shown.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.ApplyForArefundActivity;
import com.bravivio.sxdr.activity.CashierActivity;
import com.bravivio.sxdr.activity.OrderDescActivity;
import com.bravivio.sxdr.activity.PLShowGoodActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.OrderInfo;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.LSJView;
import com.bravivio.sxdr.view.Toasts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
    /**
     * The constructor swaps this for the caller's list, which may be null; getItemCount then
     * reports zero rows.
     */
    List<OrderInfo> list = new ArrayList<>();
    Context context;

    public OrderAdapter(Context context, List<OrderInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item;
        ImageView iv_01, iv_02, iv_03;
        TextView tv_goodnum, tv_time, tv_price, tv_pay, tv_qx_order, tv_comfirm_shouhuo, tv_del_order, tv_pl, tv_tuihuo, tv_look_old_d;
        LinearLayout ll_rongqi;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_rongqi = (LinearLayout) itemView.findViewById(R.id.ll_rongqi);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            iv_01 = (ImageView) itemView.findViewById(R.id.iv_01);
            iv_02 = (ImageView) itemView.findViewById(R.id.iv_02);
            iv_03 = (ImageView) itemView.findViewById(R.id.iv_03);
            tv_goodnum = (TextView) itemView.findViewById(R.id.tv_goodnum);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_pay = (TextView) itemView.findViewById(R.id.tv_pay);
            tv_qx_order = (TextView) itemView.findViewById(R.id.tv_qx_order);
            tv_del_order = (TextView) itemView.findViewById(R.id.tv_del_order);
            tv_comfirm_shouhuo = (TextView) itemView.findViewById(R.id.tv_comfirm_shouhuo);
            tv_pl = (TextView) itemView.findViewById(R.id.tv_pl);
            tv_tuihuo = (TextView) itemView.findViewById(R.id.tv_tuihuo);
            tv_look_old_d = (TextView) itemView.findViewById(R.id.tv_look_old_d);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderInfo orderInfo = list.get(position);
        // All six action buttons are hidden before the state switch. A recycled holder would
        // otherwise keep buttons from the order it showed last.
        holder.tv_pay.setVisibility(View.GONE);
        holder.tv_qx_order.setVisibility(View.GONE);
        holder.tv_del_order.setVisibility(View.GONE);
        holder.tv_comfirm_shouhuo.setVisibility(View.GONE);
        holder.tv_pl.setVisibility(View.GONE);
        holder.tv_tuihuo.setVisibility(View.GONE);
        // A null date shows as the text "null" because of the string concatenation.
        holder.tv_time.setText("" + orderInfo.getOrderDateTime());
        // The price arrives as a string; parseDouble throws on null or non-numeric text, so a bad
        // price stops the bind.
        holder.tv_price.setText("" + StringUtils.twoNum(Double.parseDouble(orderInfo.getOrderPrice())));
        holder.tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order travels as an extra together with the price already parsed to a
                // double, so it must be Serializable or Parcelable for putExtra.
                context.startActivity(new Intent(context, CashierActivity.class).putExtra("orderInfo", orderInfo).putExtra("price", Double.parseDouble(orderInfo.getOrderPrice())));

            }
        });
        List<ProductInfo> productInfos = orderInfo.getProducts();
        int sumNum = 0;
        // The thumbnails are cleared first, so slots that this order leaves unset show no images
        // from the order a recycled holder showed before.
        Glide.clear(holder.iv_01);
        Glide.clear(holder.iv_02);
        Glide.clear(holder.iv_03);
        if (productInfos != null && productInfos.size() > 0) {
            // Every product adds its count to the total, but only indexes 0 to 2 get a thumbnail
            // from their first image. For counts 2, 1, 3 and 1 the label reads 共7件 and the fourth
            // product gets no picture. A product without images leaves its slot cleared, and
            // parseInt throws on a non-integer count.
            for (int i = 0; i < productInfos.size(); i++) {
                List<FileImageInfo> imgs = productInfos.get(i).getProductImages();
                int num = Integer.parseInt(productInfos.get(i).getProductCount());
                sumNum = sumNum + num;
                if (imgs != null && imgs.size() > 0) {
                    if (i == 0) {
                        AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(), holder.iv_01);
                    } else if (i == 1) {
                        AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(), holder.iv_02);
                    } else if (i == 2) {
                        AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(), holder.iv_03);
                    }
                }
            }
        }
        holder.tv_goodnum.setText("共" + sumNum + "件");
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, OrderDescActivity.class).putExtra("orderCode", orderInfo.getOrderCode()));
            }
        });

        // A switch on a String throws NullPointerException for a null state. States with no case,
        // such as "5" or "6", leave every action button hidden.
        switch (orderInfo.getOrderState()) {
            case "0": // 待付款
                holder.tv_qx_order.setVisibility(View.VISIBLE);
                holder.tv_pay.setVisibility(View.VISIBLE);
                break;
            case "1":// 待发货
                holder.tv_qx_order.setVisibility(View.VISIBLE);
                break;
            case "2"://  待收货
                holder.tv_comfirm_shouhuo.setVisibility(View.VISIBLE);
                break;
            case "3"://  已收货
                holder.tv_del_order.setVisibility(View.VISIBLE);
                holder.tv_pl.setVisibility(View.VISIBLE);
                holder.tv_tuihuo.setVisibility(View.VISIBLE);
                break;
            case "7":// 退款/退货
                holder.tv_del_order.setVisibility(View.VISIBLE);
                holder.tv_tuihuo.setVisibility(View.VISIBLE);
                break;
            case "4"://  交易成功
                holder.tv_del_order.setVisibility(View.VISIBLE);
                break;
        }
        // Listeners are attached on every bind whether or not the button is visible; hidden
        // buttons simply cannot be tapped.
        holder.tv_pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, PLShowGoodActivity.class).putExtra("orderId", orderInfo.getOrderId() + "").putExtra("ProductInfos", (Serializable) orderInfo.getProducts()));
            }
        });

        // 取消订单 orderState 5
        holder.tv_qx_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                // With an empty user id the tap ends here and no dialog appears. The same check
                // guards the receipt and delete buttons below.
                if (StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                    return;

                alertDialog.setTitle("系統提示");
                alertDialog.setMessage("确定要取消订单吗？");
                alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before the request starts; the request's own
                        // loading text then covers the wait.
                        setOrderState(orderInfo.getOrderCode(), "5");
                    }
                });
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.create().show();
            }
        });

        // 确认收货  orderState 3
        holder.tv_comfirm_shouhuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                if (StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                    return;

                alertDialog.setTitle("系統提示");
                alertDialog.setMessage("确定收货吗？");
                alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setOrderState(orderInfo.getOrderCode(), "3");
                    }
                });
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.create().show();
            }
        });

        // 删除订单 orderState 6
        holder.tv_del_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                if (StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                    return;

                alertDialog.setTitle("系統提示");
                alertDialog.setMessage("确定删除订单吗？");
                alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setOrderState(orderInfo.getOrderCode(), "6");
                    }
                });
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.create().show();
            }
        });
        holder.tv_look_old_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag lives on the OrderInfo, not the holder, so expansion follows the order
                // when holders are recycled. notifyDataSetChanged rebinds every row, and the bind
                // applies the flag when it sets the container's visibility below.
                if (orderInfo.isCheck()) {
                    orderInfo.setCheck(false);
                } else {
                    orderInfo.setCheck(true);
                }
                notifyDataSetChanged();
            }
        });

        holder.tv_tuihuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, ApplyForArefundActivity.class).putExtra("orderId", orderInfo.getOrderId()));
            }
        });

        // Clears driver views left by an earlier bind of this holder; without it each rebind would
        // append another copy.
        holder.ll_rongqi.removeAllViews();
        List<UserInfo> userInfos = orderInfo.getOrderDrivers();
        if (userInfos != null && userInfos.size() > 0) {
            for (int i = 0; i < userInfos.size(); i++) {
                LSJView lsjView = new LSJView(context, userInfos.get(i));
                holder.ll_rongqi.addView(lsjView);
            }
            // The toggle button appears only when the order has drivers, so an empty container can
            // never be expanded.
            holder.tv_look_old_d.setVisibility(View.VISIBLE);
        } else {
            holder.tv_look_old_d.setVisibility(View.GONE);

        }


        // Applies the stored flag on every bind, after the container has been refilled above.
        if (orderInfo.isCheck()) {
            holder.ll_rongqi.setVisibility(View.VISIBLE);
        } else {
            holder.ll_rongqi.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Sends one state change for an order; the cancel, receipt and delete dialogs each pass their
     * own fixed state code.
     */
    public void setOrderState(String orderCode, String orderState) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderCode", orderCode);
        map.put("orderState", orderState);
        ServerRequest.requestHttp(context,
                ServerUrl.setOrderState,
                map,
                "加载中",
                new ServerResultListener() {
                    @Override
                    public void onSuccess(String json, String msg) {
                        Toasts.showTips(context, R.mipmap.img_sucess, msg);
                        // The list is not changed locally; rows update only once something
                        // handling "onRefOrder" reloads the data.
                        context.sendBroadcast(new Intent("onRefOrder"));
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Failures only show the message, so the row keeps its current state and
                        // buttons.
                        Toasts.showTips(context, R.mipmap.img_error, msg);
                    }
                });

    }
}
