/*
 * Lists, read only, the cart lines passed in the "carts" extra through an inner adapter that reads
 * cartInfoList directly. onCreate takes the list before initView, so the adapter created there
 * binds the passed data. Nothing is fetched or changed afterwards. Each row shows the first
 * product image, the name, the count, the unit price and, when one is chosen, the spec.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.CartInfo;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品清单: every cart line of the order being confirmed (the "carts" extra), read only.
 */
public class ConfirmGoodListActivity extends BaseActivity {

    /**
     * Starts as an empty list so the screen shows no rows when there are no extras. With extras
     * present it is replaced by the passed list, which is null when the "carts" key is absent.
     */
    private List<CartInfo> cartInfoList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_confirm_good_list);
        if (getIntent().getExtras() != null) {
            // This cast is unchecked, so the sender must put a serializable List of CartInfo under
            // "carts".
            cartInfoList = (List<CartInfo>) getIntent().getExtras().getSerializable("carts");
        }
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("商品清单");
        RecyclerView recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        recycler_view.setAdapter(new GoodAdapter());
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * One row a cart line, in the order detail's product row.
     */
    public class GoodAdapter extends RecyclerView.Adapter<GoodAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_orderdesc_good, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CartInfo cartInfo = cartInfoList.get(position);
            List<FileImageInfo> imgs = cartInfo.getProductImages();
            // Only the first image is shown, and its file path is joined to ServerUrl.mainUrl to
            // form the address.
            if (imgs != null && imgs.size() > 0) {
                AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(), holder.iv_head);
            }
            holder.tv_name.setText("" + cartInfo.getProductName());
            holder.tv_num.setText("数量x" + cartInfo.getProductCount());
            // The price is printed as stored, without rounding; for example, 12.5 shows as ￥12.5.
            holder.tv_price.setText("￥" + cartInfo.getProductPrice());
            // The spec line shows only for a chosen spec ("-1" is none).
            if (!StringUtils.isEmpty(cartInfo.getStandardId()) && !"-1".equals(cartInfo.getStandardId())) {
                holder.tv_gg_info.setVisibility(View.VISIBLE);
                // Shows the spec's subtitle and the spec's own price in yuan, next to the line
                // price above.
                holder.tv_gg_info.setText("(已选规格) " + cartInfo.getStandardSubtitle() + " " + cartInfo.getStandardPrice() + "元");
            } else {
                // GONE rather than INVISIBLE collapses the line. Setting visibility in both
                // branches also resets a recycled row that last showed a spec.
                holder.tv_gg_info.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Guards against the null list that a missing "carts" key leaves behind.
            return cartInfoList == null ? 0 : cartInfoList.size();
        }

        /**
         * Looks the row's views up once at inflation, so binding each position needs no further
         * findViewById calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_head;
            TextView tv_name, tv_num, tv_price, tv_gg_info;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_num = (TextView) itemView.findViewById(R.id.tv_num);
                tv_price = (TextView) itemView.findViewById(R.id.tv_price);
                tv_gg_info = (TextView) itemView.findViewById(R.id.tv_gg_info);
            }
        }
    }
}
