/*
 * Renders a product detail screen as a RecyclerView. Position 0 parses its string as JSON into a
 * ProductInfo and fills a header with an image carousel, name, subtitle, prices, coupon, origin
 * and a cash-on-delivery row. Every later position is a content cell whose image is sized to a
 * square one third of the screen width. Only the first string is parsed; the other entries only
 * set the row count. The header also wires a comments link to ShowPLListActivity and a share
 * action built from the first product image.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.ShowPLListActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.AutoScrollViewPagerView;

import java.util.ArrayList;
import java.util.List;

import self.androidbase.utils.DensityUtils;

/**
 * 产品展示
 */
public class GoodDescView01Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item 0 must be a ProductInfo JSON string; later entries are never parsed.
     */
    List<String> list = new ArrayList<>();

    private boolean isLine = true;


    /**
     * Public view-type codes; getItemViewType returns headView only for position 0.
     */
    public int headView = 0;
    public int contentView = 1;

    Context context;

    public GoodDescView01Adapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;

    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return viewType == headView ? new HeadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_gooddesc_01_head, parent, false))
                : viewType == contentView ? new GridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_gooddesc_01_content, parent, false)) : null;
    }

    @Override
    public int getItemViewType(int position) {
        return position==0?headView:contentView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof GridViewHolder) {

            // The cast requires iv_head to sit directly inside a LinearLayout in the content
            // layout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((GridViewHolder) holder).iv_head.getLayoutParams();
            // Example: on a screen 1080 px wide the image becomes 360 by 360 px.
            layoutParams.height = (int) (DensityUtils.getWidthInPx(context) / 3.0F);
            layoutParams.width = (int) (DensityUtils.getWidthInPx(context) / 3.0F);
            ((GridViewHolder) holder).iv_head.setLayoutParams(layoutParams);

        } else if (holder instanceof HeadHolder) {

            // If parsing yields no object, the null check below skips binding the whole header.
            final ProductInfo productInfo = JSON.parseObject(list.get(position), ProductInfo.class);
            if (productInfo != null) {

                ((HeadHolder) holder).ll_container.removeAllViews();
                List<String> lisImg = new ArrayList<>();
                List<FileImageInfo> bananerImgs = productInfo.getProductImages();
                // With no product images, lisImg stays empty and the carousel gets an empty list.
                if(bananerImgs!=null&&bananerImgs.size()>0)
                {
                    for(int i=0;i<bananerImgs.size();i++)
                    {
                        lisImg.add(ServerUrl.mainUrl+bananerImgs.get(i).getFilePath());
                    }
                }


                // The screen width in px is converted to dp before it is passed, so the carousel
                // spans the full width.
                AutoScrollViewPagerView autoScrollViewPagerView = new AutoScrollViewPagerView(context, DensityUtils.px2dip(context, DensityUtils.getWidthInPx(context)));

                autoScrollViewPagerView.loadPic(lisImg);
                ((HeadHolder) holder).ll_container.addView(autoScrollViewPagerView);
                ((HeadHolder) holder).tv_title.setText("" + productInfo.getProductName());

                // The cash-on-delivery row shows only when getProductToMoney equals "0", and a
                // null value throws at equals. Both prices go through Double.parseDouble before
                // StringUtils.twoNum, so a null or non-numeric price also throws.
                Log.d("STAG","productInfo.getProductToMoney():"+productInfo.getProductToMoney());
                ((HeadHolder) holder).llHuoDaoFuKuan.setVisibility(productInfo.getProductToMoney().equals("0")?View.VISIBLE:View.GONE);

                ((HeadHolder) holder).tv_content.setText("" + productInfo.getProductSubtitle());
                ((HeadHolder) holder).tv_price.setText("" + StringUtils.twoNum(Double.parseDouble(productInfo.getProductPrice())));
                ((HeadHolder) holder).tv_price_old.setText("" + StringUtils.twoNum(Double.parseDouble(productInfo.getProductOldPrice())));
                ((HeadHolder) holder).ll_pl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The product id is sent as a string under targetId.
                        context.startActivity(new Intent(context, ShowPLListActivity.class).putExtra("targetId", "" + productInfo.getProductId()));
                    }
                });
                ((HeadHolder) holder).tv_quan.setText("" + productInfo.getProductCoupon());
                ((HeadHolder) holder).tv_chandi.setText("" + productInfo.getProductAddress());

                ((HeadHolder) holder).ll_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Stays empty when the product has no images, so sharing still runs, only
                        // without an image URL.
                        String url = "";
                        List<FileImageInfo> bananerImgs = productInfo.getProductImages();
                        if(bananerImgs!=null&&bananerImgs.size()>0)
                        {
                            url = ServerUrl.mainUrl+bananerImgs.get(0).getFilePath();
                        }
                        AppContext.getInstance().showShare(productInfo.getProductName(), url);
                    }
                });
            }
        }


    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    public class HeadHolder extends RecyclerView.ViewHolder {

        TextView tv_title, tv_content, tv_price, tv_price_old, tv_quan, tv_chandi;
        LinearLayout ll_container, ll_pl, ll_share,llHuoDaoFuKuan;

        public HeadHolder(View itemView) {
            super(itemView);

            ll_pl = itemView.findViewById(R.id.ll_pl);
            llHuoDaoFuKuan = itemView.findViewById(R.id.llHuoDaoFuKuan);
            ll_container = itemView.findViewById(R.id.ll_container);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_price = itemView.findViewById(R.id.tv_price);


            tv_price_old = itemView.findViewById(R.id.tv_price_old);


            tv_quan = itemView.findViewById(R.id.tv_quan);
            tv_chandi = itemView.findViewById(R.id.tv_chandi);
            ll_share = itemView.findViewById(R.id.ll_share);
        }
    }


    public class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_head;
        LinearLayout ll_item;

        public GridViewHolder(View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.iv_head);
            ll_item = itemView.findViewById(R.id.ll_item);

        }
    }


}
