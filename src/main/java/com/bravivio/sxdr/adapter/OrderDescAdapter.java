/*
 * Shows one order's details in a RecyclerView as a head row, product rows and a summary row,
 * choosing each row's layout from its position and its type string. getItemViewType maps position
 * 0 to the head layout and otherwise reads the entry's type, "2" for a product row and "1" for the
 * summary row. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it by
 * testing the holder's class. Head and summary rows read the OrderInfo attached to the entry,
 * while product rows read its ProductInfo. The list given to the constructor is kept by reference
 * and read on every bind and count.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.CouponInfo;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.OrderDescInfo;
import com.bravivio.sxdr.entity.OrderInfo;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderDescAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * The empty list is replaced by the constructor's argument; if that argument is null,
     * getItemCount reports zero rows instead of throwing.
     */
    List<OrderDescInfo> list = new ArrayList<>();
    /**
     * These three view-type codes are returned by getItemViewType and compared in
     * onCreateViewHolder, so the two methods must agree on them and the codes must stay distinct.
     */
    private int headView = 0;
    private int bottomView = 1;
    private int goodView = 2;

    public OrderDescAdapter(Context context, List<OrderDescInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 always gets the head layout whatever its entry's type, so binding that row
        // reads only the entry's OrderInfo.
        if (position == 0)
            return headView;
        // The constant is on the left of equals, so a null type string falls through to the next
        // test instead of throwing.
        if ("2".equals(list.get(position).getType())) {
            return goodView;
        } else if ("1".equals(list.get(position).getType())) {
            return bottomView;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // The nested conditional tests head, then summary, then product, and inflates the matching
        // layout; attachToRoot is false because the RecyclerView attaches the row itself.
        return viewType == headView ? new HeadView(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_orderdesc_head,
                parent, false)) : viewType == bottomView ? new BottomView(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_orderdesc_bottom, parent, false))
                : viewType == goodView ? new GoodView(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_orderdesc_good,
                parent, false)) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The entry's OrderInfo is fetched for every row, but only the head and summary branches
        // use it.
        OrderDescInfo orderDescInfo = list.get(position);
        OrderInfo orderInfo = orderDescInfo.getOrderInfo();
        // Branches test the holder's class rather than the view type, so each row is filled
        // according to the holder onCreateViewHolder actually built.
        if (holder instanceof HeadView) {
            // With no OrderInfo the head's TextViews are not touched, so a recycled head row keeps
            // the text from its previous binding.
            if (orderInfo != null) {
                ((HeadView) holder).tv_orderNo.setText("订单号:"
                        + orderInfo.getOrderCode());
                ((HeadView) holder).tv_state.setText(""
                        + orderInfo.getOrderStateStr());
                ((HeadView) holder).tv_userName.setText(""
                        + orderInfo.getUserName());
                ((HeadView) holder).tv_phone.setText(""
                        + orderInfo.getUserPhone());
                ((HeadView) holder).tv_address.setText(""
                        + orderInfo.getDetails());
            }
        } else if (holder instanceof GoodView) {
            ProductInfo productInfo = orderDescInfo.getProductInfo();
            // Only the first image is loaded, by prefixing its relative file path with
            // ServerUrl.mainUrl; when there are no images the ImageView is left as it was.
            List<FileImageInfo> imgs = productInfo.getProductImages();
            if (imgs != null && imgs.size()>0){
                AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(), ((GoodView) holder).iv_head);
            }
            ((GoodView) holder).tv_name.setText(""
                    + productInfo.getProductName());
            ((GoodView) holder).tv_num.setText("数量x"
                    + productInfo.getProductCount());
            ((GoodView) holder).tv_price.setText("￥"
                    + productInfo.getProductPrice());
            // The spec line shows only when the standard id is non-empty and not "-1", and it is
            // hidden in both other cases, which also resets recycled holders. For example, id "5"
            // with subtitle "L" and standard price 3 shows "(已选规格) L 3元".
            if (!StringUtils.isEmpty(productInfo.getStandardId())){
                if (!"-1".equals(productInfo.getStandardId())){
                    ((GoodView) holder).tv_gg_info.setVisibility(View.VISIBLE);
                    ((GoodView) holder).tv_gg_info.setText("(已选规格) " + productInfo.getStandardSubtitle() + " " + productInfo.getStandardPrice() + "元");
                }else {
                    ((GoodView) holder).tv_gg_info.setVisibility(View.GONE);
                }
            }else {
                ((GoodView) holder).tv_gg_info.setVisibility(View.GONE);
            }
        } else if (holder instanceof BottomView) {
            if (orderInfo != null) {
                // Only pay types "1" and "0" set a label; any other value leaves the TextView's
                // previous text.
                if ("1".equals(orderInfo.getOrderPayType())) {
                    ((BottomView) holder).tv_pay_type.setText("在线支付");
                } else if ("0".equals(orderInfo.getOrderPayType())) {
                    ((BottomView) holder).tv_pay_type.setText("货到付款");
                }
                ((BottomView) holder).tv_ps_date.setText(""
                        + orderInfo.getOrderSendTime());
                // The goods subtotal is recomputed here as the sum of count × price over every
                // product, apart from the order total from getOrderPrice shown below. For example,
                // 2 × 5.5 + 1 × 3 gives 14 before StringUtils.twoNum formats it. parseInt and
                // parseDouble throw NumberFormatException on strings that are not numbers.
                List<ProductInfo> productInfos = orderInfo.getProducts();
                if (productInfos != null && productInfos.size() > 0) {
                    double sumPrice = 0;
                    for (int i = 0; i < productInfos.size(); i++) {
                        int num = Integer.parseInt(productInfos.get(i)
                                .getProductCount());
                        double price = Double.parseDouble(productInfos.get(i)
                                .getProductPrice());
                        sumPrice += (num * price);
                    }
                    ((BottomView) holder).tv_good_price.setText("￥"
                            + StringUtils.twoNum(sumPrice));
                }
                ((BottomView) holder).tv_sum_price.setText("￥"
                        + orderInfo.getOrderPrice());
                ((BottomView) holder).tv_order_time.setText(orderInfo.getOrderDateTime());

                // Only the first coupon's amount is shown; with no coupons the coupon TextView
                // keeps its earlier text.
                List<CouponInfo> couponInfos = orderInfo.getCoupons();
                if (couponInfos != null && couponInfos.size() > 0) {
                    ((BottomView) holder).tv_coupon_price.setText("￥"
                            + couponInfos.get(0).getCouponMoney());
                }
                ((BottomView) holder).tv_taitou.setText("发票抬头:"
                        + orderInfo.getBillTitle());
                ((BottomView) holder).tv_content.setText("发票内容:"
                        + orderInfo.getBillContent());
            }
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Holds the head row's five TextViews, looked up once when the layout is inflated so each bind
     * only sets text.
     */
    public class HeadView extends RecyclerView.ViewHolder {
        TextView tv_orderNo, tv_state, tv_userName, tv_phone, tv_address;

        public HeadView(View itemView) {
            super(itemView);
            tv_orderNo = (TextView) itemView.findViewById(R.id.tv_orderNo);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_userName = (TextView) itemView.findViewById(R.id.tv_userName);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }

    /**
     * Holds the product row's image, name, count, price and spec-line views from
     * item_orderdesc_good.
     */
    public class GoodView extends RecyclerView.ViewHolder {
        ImageView iv_head;
        TextView tv_name, tv_num, tv_price,tv_gg_info;

        public GoodView(View itemView) {
            super(itemView);
            tv_gg_info=(TextView) itemView.findViewById(R.id.tv_gg_info);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }

    /**
     * Holds the summary row's payment, delivery, price, coupon, time and invoice TextViews from
     * item_orderdesc_bottom.
     */
    public class BottomView extends RecyclerView.ViewHolder {
        TextView tv_gg_info,tv_pay_type, tv_ps_date, tv_good_price, tv_yunfei_price,
                tv_sum_price, tv_order_time, tv_coupon_price, tv_taitou, tv_content;

        public BottomView(View itemView) {
            super(itemView);
            tv_gg_info=(TextView) itemView.findViewById(R.id.tv_gg_info);
            tv_pay_type = (TextView) itemView.findViewById(R.id.tv_pay_type);
            tv_ps_date = (TextView) itemView.findViewById(R.id.tv_ps_date);
            tv_good_price = (TextView) itemView.findViewById(R.id.tv_good_price);
            tv_yunfei_price = (TextView) itemView.findViewById(R.id.tv_yunfei_price);
            tv_sum_price = (TextView) itemView.findViewById(R.id.tv_sum_price);
            tv_order_time = (TextView) itemView.findViewById(R.id.tv_order_time);
            tv_coupon_price = (TextView) itemView.findViewById(R.id.tv_coupon_price);
            tv_taitou = (TextView) itemView.findViewById(R.id.tv_taitou);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
