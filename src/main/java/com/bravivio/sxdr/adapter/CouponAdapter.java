/*
 * A RecyclerView adapter listing coupons with their minimum order amount, valid period and value.
 * When isShow is true, each row gets a use button that compares the order total sumPrice with the
 * coupon's minimum. If the total is enough, the coupon is sent in a "getCoupon" broadcast and the
 * hosting Activity finishes; otherwise a tip is shown. A badge appears on each coupon whose state
 * is not "0".
 */
package com.bravivio.sxdr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.entity.CouponInfo;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    List<CouponInfo> list = new ArrayList<>();
    Context context;
    /**
     * True shows the use button on every row, and false hides it.
     */
    boolean isShow;
    /**
     * Order total that each coupon's minimum is checked against when its use button is tapped.
     */
    double sumPrice;


    public CouponAdapter(Context context, List<CouponInfo> list,boolean isShow,double sumPrice) {
        this.context = context;
        this.list = list;
        this.isShow = isShow;
        this.sumPrice =sumPrice;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CouponInfo couponInfo = list.get(position);

        // The minimum order amount is shown as the raw string it arrives in.
        holder.tv_title.setText("满" + couponInfo.getOrderMinMoney() + "元使用");
        // Both ends of the valid period are formatted by StringUtils.formatDate and joined with
        // "~".
        holder.tv_time.setText("使用时间:" + StringUtils.formatDate(couponInfo.getCouponStartTime())
                + "~" + StringUtils.formatDate(couponInfo.getCouponStopTime()));
        holder.tv_price.setText(""+couponInfo.getCouponMoney());

        // Visibility is set in both branches so that a recycled row does not keep its previous
        // state.
        if (isShow){
            holder.tv_shiyong.setVisibility(View.VISIBLE);
        }else{
            holder.tv_shiyong.setVisibility(View.GONE);
        }
        holder.tv_shiyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A minimum of "-1" is reported as an amount error, and nothing is sent.
                if ("-1".equals(couponInfo.getOrderMinMoney())){
                    Toasts.showTips(context, R.mipmap.img_error,"金额异常,请联系管理员");
                }else{
                    // The minimum string is parsed as a double; for example, a minimum of "100"
                    // with sumPrice 120 sends the coupon, while sumPrice 99.5 shows the shortfall
                    // tip.
                    if (sumPrice>=Double.parseDouble(couponInfo.getOrderMinMoney())){
                        // The receiver gets the whole coupon under the extra key "getCoupon", and
                        // the cast then requires the adapter to have been built with an Activity
                        // context.
                        context.sendBroadcast(new Intent("getCoupon").putExtra("getCoupon",couponInfo));
                        ((Activity)context).finish();
                    }else{
                        Toasts.showTips(context, R.mipmap.img_error,"金额未满"+couponInfo.getOrderMinMoney()+",不能使用此抵扣券");
                    }
                }
            }
        });
        holder.iv_state.setVisibility(View.GONE);
        // Only state "0" hides the badge; any other value, including null, shows it.
        if ("0".equals(couponInfo.getCouponState())) {
            holder.iv_state.setVisibility(View.GONE);
        } else {
            holder.iv_state.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time;
        TextView tv_price;
        TextView tv_title;
        TextView tv_shiyong;
        ImageView iv_state;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_shiyong = (TextView) itemView.findViewById(R.id.tv_shiyong);
            iv_state = (ImageView) itemView.findViewById(R.id.iv_state);
        }
    }
}
