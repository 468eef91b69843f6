/*
 * A RecyclerView adapter that shows a header row at position 0 followed by product rows drawn in
 * either a line or a grid layout. The first list entry feeds the header: its JSON string is parsed
 * into type entries, a "全部" entry carrying parentId is put in front, and the entry at index is
 * marked checked. Every other entry is a product row that shows its first image, name and price.
 * Tapping a row opens GoodDescActivity, and its cart button adds one unit through
 * ServerRequest.addCart. isLine is read only when holders are created, while index and parentId
 * are read when the header is bound.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.GoodDescActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.entity.TypeInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.ClassifiedGoodsListHeadView;

import java.util.ArrayList;
import java.util.List;

import self.androidbase.utils.DensityUtils;

public class ClassifiedGoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced in the constructor by the caller's own list, so the empty initial list is never
     * used; entry 0 is the header's data source and not a product.
     */
    List<ProductInfo> list = new ArrayList<>();
    /**
     * True picks the line layout and false the grid layout for product rows; only
     * onCreateViewHolder reads it.
     */
    private boolean isLine = true;
    /**
     * View type of position 0; getItemViewType returns only this value or contentView.
     */
    public int headView = 0;
    public int contentView = 1;
    /**
     * Position of the checked header entry after "全部" has been put in front, so 0 checks "全部" and
     * 1 checks the first parsed type.
     */
    int index = 0;

    Context context;
    /**
     * Used as the type id of the "全部" entry and also handed to the header view.
     */
    private String parentId;

    public ClassifiedGoodsListAdapter(Context context, List<ProductInfo> list, String parentId) {
        this.context = context;
        this.list = list;
        this.parentId = parentId;
    }


    /**
     * The layout is fixed when a holder is made: position 0 gets HeadHolder, and other positions
     * get ViewHolder or GridViewHolder depending on isLine at that moment.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化view
        return viewType == headView ? new HeadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classified_goods_list_head, parent, false)) :
                viewType == contentView ? (isLine ? new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classified_goods_list_line, parent, false)) :
                        new GridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classified_goods_list_grid, parent, false))) : null;
    }

    /**
     * Read only while binding the header, so the header row has to be bound again before the new
     * index shows.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getItemViewType(int position) {
        // The header goes at position 0 whatever the list holds, so an empty list shows nothing,
        // and a one-entry list shows only the header.
        return position == 0 ? headView : contentView;//通过判断显示类型，来创建不同的View
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //数据绑定
        final ProductInfo productInfo = list.get(position);
        if (holder instanceof GridViewHolder) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((GridViewHolder) holder).iv_head.getLayoutParams();
            // A square image half the screen width; for example, 1080 px gives 540 x 540 px, with
            // the int cast dropping any half pixel.
            layoutParams.height = (int) (DensityUtils.getWidthInPx(context) / 2f);
            layoutParams.width = (int) (DensityUtils.getWidthInPx(context) / 2f);
            ((GridViewHolder) holder).iv_head.setLayoutParams(layoutParams);

            // Odd positions get an 8dp right margin. With the header at 0, these are the 1st, 3rd,
            // 5th… products. Even ones get none, as a recycled holder keeps its last margin.
            LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) ((GridViewHolder) holder).ll_item.getLayoutParams();
            itemParams.rightMargin = position % 2 != 0 ? DensityUtils.dip2px(context, 8) : 0;
            // Only the first image is loaded, and only when the product has at least one, prefixed
            // with the server's base URL.
            List<FileImageInfo> imgs = productInfo.getProductImages();
            if (imgs != null && imgs.size() > 0)
                AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(), ((GridViewHolder) holder).iv_head);

            ((GridViewHolder) holder).tv_title.setText("" + productInfo.getProductName());
            ((GridViewHolder) holder).tv_price.setText("￥" + StringUtils.twoNum(Double.parseDouble(productInfo.getProductPrice())));

            ((GridViewHolder) holder).ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The product id and price go to the detail screen as extras; both row types
                    // send the same pair.
                    context.startActivity(new Intent(context, GoodDescActivity.class)
                            .putExtra("productId", productInfo.getProductId())
                            .putExtra("productPrice", productInfo.getProductPrice()));
                }
            });
            ((GridViewHolder) holder).ll_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adds quantity "1" at the row's current price string; the id is turned into a
                    // String by concatenating it with "".
                    ServerRequest.addCart(context, productInfo.getProductId() + "", productInfo.getProductPrice()
                            , "1", new Handler(), true, new Handler());
                }
            });
        } else if (holder instanceof HeadHolder) {
            // Header branch: the header's types come from the JSON string of entry 0, and a null
            // or empty string gives an empty list.
            List<TypeInfo> typeInfos = null;
            if (!StringUtils.isEmpty(productInfo.getJson())) {
                typeInfos = JSON.parseArray(productInfo.getJson(), TypeInfo.class);
            } else {
                typeInfos = new ArrayList<>();
            }
            // The synthetic entry uses parentId as its type id, so picking "全部" selects the parent
            // category itself.
            TypeInfo typeInfo = new TypeInfo();
            typeInfo.setTypeName("全部");
            typeInfo.setTypeId(parentId);
            // Putting "全部" at index 0 moves every parsed type up by one, which is why index counts
            // "全部" as 0.
            typeInfos.add(0, typeInfo);
            // An index past the end checks nothing; for example, 3 parsed types plus "全部" make 4
            // entries, so index 4 leaves all unchecked.
            if (typeInfos.size() >= (index + 1))
                typeInfos.get(index).setCheck(true);

            // A new header view is built on every bind, and the container is emptied first so that
            // it never holds more than one.
            ClassifiedGoodsListHeadView classifiedGoodsListHeadView = new ClassifiedGoodsListHeadView(index, context, typeInfos, parentId);

            ((HeadHolder) holder).f_rongqi.removeAllViews();
            ((HeadHolder) holder).f_rongqi.addView(classifiedGoodsListHeadView.getView());
        } else if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).tv_title.setText("" + productInfo.getProductName());
            ((ViewHolder) holder).tv_content.setText("" + productInfo.getProductSubtitle());
            ((ViewHolder) holder).tv_price.setText("￥" + StringUtils.twoNum(Double.parseDouble(productInfo.getProductPrice())));

            // This is a string comparison. The old price is shown only when its text differs from
            // the current price, so "10" and "10.0" count as different. Visibility is set in both
            // branches because a recycled holder keeps the state from its last binding.
            if (!productInfo.getProductOldPrice().equals(productInfo.getProductPrice())) {
                ((ViewHolder) holder).tv_price_old.setText("￥" + productInfo.getProductOldPrice());
                ((ViewHolder) holder).tv_price_old.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).tv_price_old.setVisibility(View.GONE);
            }

            // Line rows also load only the first image, and only when one exists.
            List<FileImageInfo> imgs = productInfo.getProductImages();
            if (imgs != null && imgs.size() > 0)
                AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(), ((ViewHolder) holder).iv_head);

            // The cut is old price minus current price. For example, old "12.5" and price "10"
            // give "直降2.50元". It is hidden when the old price is "0", and the old price must
            // otherwise be numeric.
            if (!"0".equals(productInfo.getProductOldPrice())) {
                double price = Double.parseDouble(productInfo.getProductOldPrice()) - Double.parseDouble(productInfo.getProductPrice());
                ((ViewHolder) holder).tv_zhijiang.setText("直降" + StringUtils.twoNum(price) + "元");
                ((ViewHolder) holder).tv_zhijiang.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).tv_zhijiang.setVisibility(View.GONE);
            }

            ((ViewHolder) holder).tv_pl_num.setText(productInfo.getCommentCount() + "条评论");
            ((ViewHolder) holder).tv_hp.setText("好评" + productInfo.getCommentGoodRatio() + "%");

            ((ViewHolder) holder).ll_item.setOnClickListener(new View.OnClickListener() {
                // Same extras as the grid row, so the detail screen gets the same data from both
                // layouts.
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, GoodDescActivity.class)
                            .putExtra("productId", productInfo.getProductId())
                            .putExtra("productPrice", productInfo.getProductPrice()));
                }
            });
            ((ViewHolder) holder).ll_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same request as the grid row's cart button: one unit at the row's current
                    // price.
                    ServerRequest.addCart(context, productInfo.getProductId() + "", productInfo.getProductPrice()
                            , "1", new Handler(), true, new Handler());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; otherwise the count includes entry 0, which becomes the
        // header.
        return list == null ? 0 : list.size();
    }

    /**
     * Holder for the line layout, which adds subtitle, old price, price cut and comment fields to
     * what the grid row shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_price;
        TextView tv_price_old;

        ImageView iv_head;
        TextView tv_zhijiang;
        TextView tv_pl_num;
        TextView tv_hp;

        LinearLayout ll_item;
        LinearLayout ll_cart;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_price_old = (TextView) itemView.findViewById(R.id.tv_price_old);

            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_zhijiang = (TextView) itemView.findViewById(R.id.tv_zhijiang);
            tv_pl_num = (TextView) itemView.findViewById(R.id.tv_pl_num);
            tv_hp = (TextView) itemView.findViewById(R.id.tv_hp);

            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            ll_cart = (LinearLayout) itemView.findViewById(R.id.ll_cart);
        }
    }

    /**
     * Holder for the grid layout: image, title, price and the tap and cart targets.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_head;
        LinearLayout ll_item;

        TextView tv_title;
        TextView tv_price;

        LinearLayout ll_cart;

        public GridViewHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);

            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            ll_cart = (LinearLayout) itemView.findViewById(R.id.ll_cart);
        }
    }

    /**
     * Holder for the header row; the bound header view is placed inside f_rongqi.
     */
    public class HeadHolder extends RecyclerView.ViewHolder {

        FrameLayout f_rongqi;
        LinearLayout ll_item;

        public HeadHolder(View itemView) {
            super(itemView);
            f_rongqi = (FrameLayout) itemView.findViewById(R.id.f_rongqi);
        }
    }

    /**
     * Holders that already exist keep their layout, and only content holders created after this
     * call follow the new value.
     */
    public void setIsLine(boolean isLine) {
        this.isLine = isLine;
    }
}
