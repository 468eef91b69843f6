/*
 * Shows recommended products as cells with the first image, the name and the price. Tapping a cell
 * opens GoodDescActivity for that product, passing its id and price. Image paths are stored
 * relative to the server and are prefixed with ServerUrl.mainUrl before loading.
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
import com.bravivio.sxdr.activity.GoodDescActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.server.ServerUrl;

import java.util.List;

/**
 * 商品详情里"猜你喜欢"的商品; 点击打开该商品
 */
public class YouLikeAdatper extends RecyclerView.Adapter<YouLikeAdatper.ViewHolder> {
    Context context;
    List<ProductInfo> list;

    public YouLikeAdatper(Context context, List<ProductInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_you_like_good, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductInfo productInfo = list.get(position);
        List<FileImageInfo> imgs = productInfo.getProductImages();
        // Only the first image is shown. With a null or empty image list the image view is left
        // untouched.
        if (imgs != null && imgs.size() > 0) {
            AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(), holder.iv_head);
        }
        holder.tv_title.setText("" + productInfo.getProductName());
        // The price is joined after "￥" without formatting, so 29.9 shows as "￥29.9".
        holder.tv_price.setText("￥" + productInfo.getProductPrice());
        // The whole cell is clickable. The click uses the productInfo captured in this bind.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives both the product id and the price as extras.
                context.startActivity(new Intent(context, GoodDescActivity.class)
                        .putExtra("productId", productInfo.getProductId())
                        .putExtra("productPrice", productInfo.getProductPrice()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives no cells.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item;
        ImageView iv_head;
        TextView tv_title, tv_price;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_item = itemView.findViewById(R.id.ll_item);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_price = itemView.findViewById(R.id.tv_price);
        }
    }
}
