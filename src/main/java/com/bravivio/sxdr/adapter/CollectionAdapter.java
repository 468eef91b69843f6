/*
 * A RecyclerView adapter listing the user's favourites, where each CollectionInfo entry yields the
 * ProductInfo it holds. Each row shows the product's first image, name, subtitle, current price
 * and old price. Tapping the row opens GoodDescActivity with the product id and price. The cart
 * button adds one unit at the current price through ServerRequest.addCart.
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

import com.bumptech.glide.Glide;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.GoodDescActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.CollectionInfo;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerUrl;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    /**
     * Replaced by the caller's list in the constructor; each entry is one favourite, and its
     * product supplies all shown data.
     */
    List<CollectionInfo> list = new ArrayList<>();
    Context context;
    public CollectionAdapter(Context context, List<CollectionInfo> list){
        this.context = context;
        this.list =list;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every field the row shows comes from this product, so each favourite has to carry one.
        final ProductInfo productInfo = list.get(position).getProduct();

        List<FileImageInfo> imgs = productInfo.getProductImages();
        // Only the first image is loaded, and only when the product has at least one; else the
        // image is cleared, not left from the favourite a recycled holder showed before.
        if (imgs!=null && imgs.size()>0)
            AppContext.getInstance().displayImage(ServerUrl.mainUrl+imgs.get(0).getFilePath(),holder.iv_head);
        else
            Glide.clear(holder.iv_head);

        holder.tv_title.setText(""+productInfo.getProductName());//商品标题
        holder.tv_content.setText(""+productInfo.getProductSubtitle());//简介
        // Both prices are shown as the raw strings they arrive in, after a currency sign, with no
        // rounding to two decimals.
        holder.tv_price.setText("￥"+productInfo.getProductPrice());
        holder.tv_price_old.setText("￥"+productInfo.getProductOldPrice());

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the same product id and price extras that the product list screens send.
                context.startActivity(new Intent(context,GoodDescActivity.class)
                        .putExtra("productId",productInfo.getProductId())
                        .putExtra("productPrice",productInfo.getProductPrice()));
            }
        });
        holder.ll_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds one unit at the product's current price string.
                ServerRequest.addCart(context, productInfo.getProductId() + "", productInfo.getProductPrice()
                        , "1", new Handler(), true, new Handler());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return list==null?0:list.size();
    }

    /**
     * One holder type serves every row; all views are looked up once when the holder is made.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_head;//商品图片
        TextView tv_title;//商品标题
        TextView tv_content;//商品简介
        TextView tv_price;//商品价格
        TextView tv_price_old;//商品老价格
        LinearLayout ll_item;
        LinearLayout ll_add_cart;
        public ViewHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_price_old = (TextView) itemView.findViewById(R.id.tv_price_old);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            ll_add_cart = (LinearLayout) itemView.findViewById(R.id.ll_add_cart);
        }
    }
}
