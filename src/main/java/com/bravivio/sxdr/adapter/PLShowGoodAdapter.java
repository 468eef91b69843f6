/*
 * Lists the products of one order, each with its first image, name, count and a review button, and
 * opens PLActivity to review a product whose comment count is not yet positive. The order id given
 * to the constructor goes into every review intent along with the clicked ProductInfo. The comment
 * count string decides both the button text and whether a click does anything.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.PLActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.server.ServerUrl;

import java.util.ArrayList;
import java.util.List;

public class PLShowGoodAdapter extends RecyclerView.Adapter<PLShowGoodAdapter.ViewHolder> {
    Context context;
    List<ProductInfo> list = new ArrayList<>();
    private String orderId;

    public PLShowGoodAdapter(Context context, List<ProductInfo> list, String orderId){
        this.context = context;
        this.list = list;
        this.orderId = orderId;
    }

    @Override
    public PLShowGoodAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pl_showgood, parent, false);
        return new PLShowGoodAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PLShowGoodAdapter.ViewHolder holder, int position) {
        // Declared final so the click listener below can capture this row's product; each bind
        // installs a new listener, replacing the one a recycled holder carried.
        final ProductInfo productInfo = list.get(position);
        List<FileImageInfo> imgs = productInfo.getProductImages();
        if (imgs != null && imgs.size()>0){
            // The image URL is ServerUrl.mainUrl followed by the first image's relative path; with
            // no images the ImageView is not touched.
            AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(), holder.iv_head);
        }

        holder.tv_title.setText(""+productInfo.getProductName());
        holder.tv_goodnum.setText("x"+productInfo.getProductCount());
        holder.tv_pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a comment count of zero or less starts the review screen, and parseInt
                // throws NumberFormatException if the count is not an integer string. The
                // ProductInfo goes in as an extra, so it has to be Serializable or Parcelable for
                // putExtra to accept it.
                if (Integer.parseInt(productInfo.getCommentCount())<=0){
                    context.startActivity(new Intent(context, PLActivity.class).putExtra("orderId",orderId).putExtra("productInfo", productInfo));
                }
            }
        });
        // A positive comment count swaps the button text to "already reviewed". That text matches
        // the guard in the click listener. Otherwise it reads "评价", as the layout has it.
        if (Integer.parseInt(productInfo.getCommentCount())>0){
            holder.tv_pl.setText("已评价");
        } else {
            holder.tv_pl.setText("评价");
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Caches the image, title, count and review-button views of item_pl_showgood.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_head;
        TextView tv_title, tv_goodnum, tv_pl;


        public ViewHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView)itemView.findViewById(R.id.iv_head);
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            tv_goodnum = (TextView)itemView.findViewById(R.id.tv_goodnum);
            tv_pl = (TextView)itemView.findViewById(R.id.tv_pl);
        }
    }
}
