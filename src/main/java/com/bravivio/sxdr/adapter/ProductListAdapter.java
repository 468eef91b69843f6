/*
 * Shows product summaries in a RecyclerView, either as full-width list rows or as half-width grid
 * cards, and lets each one open the product detail screen or add one unit to the cart. The isLine
 * flag chooses which holder onCreateViewHolder builds, and onBindViewHolder fills the branch that
 * matches the holder's class. List rows also show the old price, the price drop, comment figures
 * and a promotion label chosen by the adapter-wide activityType. Prices arrive as strings and are
 * parsed with Double.parseDouble where they are compared or formatted.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.GoodDescActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.HomePageDataInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import self.androidbase.utils.DensityUtils;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<HomePageDataInfo> list = new ArrayList<>();
    /**
     * True builds list rows, false builds grid cards. Only onCreateViewHolder reads it, and every
     * row reports the same view type, so a change reaches only holders created after it.
     */
    private boolean isLine = true;
    /**
     * Promotion kind for the whole list: "3" shows the ActivityAMaxMoney threshold with the
     * ActivityADelMoney amount, "4" shows ActivityBRatio followed by 折, and anything else hides
     * the label.
     */
    String activityType;

    public ProductListAdapter(Context context, List<HomePageDataInfo> list, String activityType) {
        this.context = context;
        this.list = list;
        this.activityType = activityType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return isLine ? new ProductListAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_prouctlist, parent, false))
                : new ProductListAdapter.GridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classified_goods_list_grid, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click listeners created below can capture this row's item.
        final HomePageDataInfo homePageDataInfo = list.get(position);


        if (holder instanceof ProductListAdapter.GridViewHolder) {
            // The grid image is forced square at half the screen width in pixels, so a 1080 px
            // wide screen gives 540 × 540. The cast requires iv_head's parent to be a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((GridViewHolder) holder).iv_head.getLayoutParams();
            layoutParams.height = (int) (DensityUtils.getWidthInPx(context) / 2f);
            layoutParams.width = (int) (DensityUtils.getWidthInPx(context) / 2f);
            ((GridViewHolder) holder).iv_head.setLayoutParams(layoutParams);

            // Odd positions get an extra 8 dp right margin, and even ones none, as a recycled
            // holder keeps the margin of its last binding.
            LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) ((GridViewHolder) holder).ll_item.getLayoutParams();
            itemParams.rightMargin = position % 2 != 0 ? DensityUtils.dip2px(context, 8) : 0;
            List<FileImageInfo> imgs = homePageDataInfo.getProductImages();
            if (imgs != null && imgs.size()>0){
                // Only the first image is loaded, at ServerUrl.mainUrl plus its relative path;
                // with no images the ImageView is left as it was.
                AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(), ((GridViewHolder) holder).iv_head);
            }
            ((GridViewHolder)holder).tv_title.setText(""+homePageDataInfo.getProductName());
            ((GridViewHolder)holder).tv_price.setText("￥"+ StringUtils.twoNum(Double.parseDouble(homePageDataInfo.getProductPrice())));
            // The regular price is set first and then replaced when an activity price is present,
            // so a non-empty activity price wins. For example, regular "20" with activity "15.5"
            // shows the 15.5 figure formatted by twoNum. Both strings must parse as doubles.
            if (!StringUtils.isEmpty(homePageDataInfo.getActivityPrice())){
                ((GridViewHolder)holder).tv_price.setText("￥"+StringUtils.twoNum(Double.parseDouble(homePageDataInfo.getActivityPrice())));
            }
            ((GridViewHolder)holder).ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the product's regular price even when the card
                    // shows the activity price.
                    context.startActivity(new Intent(context, GoodDescActivity.class).putExtra("productId", homePageDataInfo.getProductId()).putExtra("productPrice",homePageDataInfo.getProductPrice()));
                }
            });
            ((GridViewHolder) holder).ll_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds quantity "1" of this product, passing its id converted to a string and
                    // its regular price to ServerRequest.addCart.
                    ServerRequest.addCart(context, homePageDataInfo.getProductId() + "", homePageDataInfo.getProductPrice(), "1",
                            new Handler(), true, new Handler());
                }
            });
        } else if (holder instanceof ProductListAdapter.ViewHolder) {
            // The list branch reads its own layout's views, which include the subtitle, old price,
            // price-drop and comment fields absent from the grid card.
            List<FileImageInfo> imgs = homePageDataInfo.getProductImages();
            if (imgs != null && imgs.size()>0){
                AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(), ((ViewHolder) holder).iv_head);
            }
            ((ViewHolder)holder).tv_title.setText(""+homePageDataInfo.getProductName());
            ((ViewHolder)holder).tv_content.setText(""+homePageDataInfo.getProductSubtitle());
            ((ViewHolder)holder).tv_price.setText("￥"+homePageDataInfo.getProductPrice());
            // The old price is shown only when its string differs from the current price. Because
            // this is a string comparison, "10" and "10.0" count as different. Visibility is set in
            // both branches because a recycled holder keeps the state from its last binding.
            if (!homePageDataInfo.getProductOldPrice().equals(homePageDataInfo.getProductPrice())) {
                ((ViewHolder) holder).tv_price_old.setText("￥" + homePageDataInfo.getProductOldPrice());
                ((ViewHolder) holder).tv_price_old.setVisibility(View.VISIBLE);
            }else {
                ((ViewHolder) holder).tv_price_old.setVisibility(View.GONE);
            }
            ((ViewHolder)holder).ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, GoodDescActivity.class).putExtra("productId", homePageDataInfo.getProductId()).putExtra("productPrice", homePageDataInfo.getProductPrice()));
                }
            });
            ((ViewHolder) holder).ll_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServerRequest.addCart(context, homePageDataInfo.getProductId() + "", homePageDataInfo.getProductPrice(), "1",
                            new Handler(), true, new Handler());
                }
            });
            // The price-drop label needs an old price other than "0" that is higher than the
            // current price, and is hidden otherwise. The drop prints with two decimals. For
            // example, 15 − 10 gives "直降5.00元".
            if (!"0".equals(homePageDataInfo.getProductOldPrice())){
                // Both prices are parsed twice, once for the difference and once for the
                // comparison. Either call throws NumberFormatException if a price is not numeric.
                double price = Double.parseDouble(homePageDataInfo.getProductOldPrice())-Double.parseDouble(homePageDataInfo.getProductPrice());
                if (Double.parseDouble(homePageDataInfo.getProductOldPrice())>Double.parseDouble(homePageDataInfo.getProductPrice())){
                    ((ViewHolder) holder).tv_zhijiang.setText("直降" + StringUtils.twoNum(price) + "元");
                    ((ViewHolder) holder).tv_zhijiang.setVisibility(View.VISIBLE);
                }else {
                    ((ViewHolder) holder).tv_zhijiang.setVisibility(View.GONE);
                }

            } else {
                ((ViewHolder) holder).tv_zhijiang.setVisibility(View.GONE);
            }
            ((ViewHolder) holder).tv_pl_num.setText(homePageDataInfo.getCommentCount()+"条评论");
            ((ViewHolder) holder).tv_hp.setText("好评"+homePageDataInfo.getCommentGoodRatio()+"%");
            // The label depends on the adapter-wide activityType, not on the item. For example,
            // type "3" with max 100 and del 20 reads 满100减20元, and type "4" with ratio 8 reads 8折.
            if ("3".equals(activityType)){
                ((ViewHolder) holder).tv_good_info.setText("满"+homePageDataInfo.getActivityAMaxMoney()+"减"+homePageDataInfo.getActivityADelMoney()+"元");
            }else if ("4".equals(activityType)){
                ((ViewHolder) holder).tv_good_info.setText(homePageDataInfo.getActivityBRatio()+"折");
            }else {
                ((ViewHolder) holder).tv_good_info.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Call this before holders are created. Holders already built keep their layout because the
     * view type never changes.
     */
    public void setIsLine(boolean isLine) {
        this.isLine = isLine;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Caches the list row's views from item_layout_prouctlist, including the two clickable
     * LinearLayouts for the detail screen and the cart.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_content, tv_price, tv_price_old,tv_zhijiang,tv_pl_num,tv_hp,tv_good_info;
        private ImageView iv_head;
        private LinearLayout ll_item,ll_cart;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_price_old = (TextView) itemView.findViewById(R.id.tv_price_old);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            ll_cart = (LinearLayout) itemView.findViewById(R.id.ll_cart);
            tv_zhijiang = (TextView) itemView.findViewById(R.id.tv_zhijiang);
            tv_pl_num = (TextView) itemView.findViewById(R.id.tv_pl_num);
            tv_hp = (TextView) itemView.findViewById(R.id.tv_hp);
            tv_good_info = (TextView) itemView.findViewById(R.id.tv_good_info);
        }
    }

    /**
     * Caches the grid card's image, title, price and two clickable LinearLayouts. The bind code
     * casts the layout params of iv_head and ll_item to LinearLayout params, so their parents in
     * item_classified_goods_list_grid must be LinearLayouts.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_head;
        LinearLayout ll_item,ll_cart;
        TextView tv_title, tv_price;

        public GridViewHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView)itemView.findViewById(R.id.iv_head);
            ll_item = (LinearLayout)itemView.findViewById(R.id.ll_item);
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            tv_price = (TextView)itemView.findViewById(R.id.tv_price);
            ll_cart = (LinearLayout)itemView.findViewById(R.id.ll_cart);
        }
    }
}
