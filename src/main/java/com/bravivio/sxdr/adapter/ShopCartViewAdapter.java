/*
 * Shopping-cart list adapter. Each row shows an entry's image, name, price, count, coupon, spec
 * and price description, with a pair of check icons. Checked entries are tracked twice: as the
 * check flag on each CartInfo and in cartInfoMap, keyed by cart id. Selection changes are
 * announced with the broadcasts "QX", "qxQX" and "changePrice", so the hosting screen can update
 * its select-all state and its total, which jxSumPrice computes from the map. The plus and minus
 * buttons call ServerRequest.addCart with a delta of "1" or "-1". isCheckAllGood decides whether
 * unsupported items can be selected and whether their overlay is shown. addCart adds a product
 * without a spec and bumps the user's stored cart count.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.bravivio.sxdr.activity.GoodDescActivity;
import com.bravivio.sxdr.activity.LoginActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.CartInfo;
import com.bravivio.sxdr.entity.CartOtherInfo;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartViewAdapter extends RecyclerView.Adapter<ShopCartViewAdapter.ViewHolder> {
    /**
     * The caller's list, which replaces this default in the constructor. Rows are read from it by
     * position.
     */
    List<CartInfo> list = new ArrayList<>();
    /**
     * Holds the selected entries keyed by cart id, so one id counts once. Its size is compared
     * with the list size to detect that every row is selected.
     */
    Map<String, CartInfo> cartInfoMap = new HashMap<>();
    Context context;
    /**
     * False by default. When true, every row can be checked and the unsupported-item overlay is
     * hidden.
     */
    private boolean isCheckAllGood;

    public ShopCartViewAdapter(Context context, List<CartInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CartInfo cartInfo = list.get(position);
        // 图片地址
        List<FileImageInfo> imgs = cartInfo.getProductImages();
        // Only the first image is displayed, with its file path appended to ServerUrl.mainUrl.
        if (imgs != null && imgs.size() > 0) {
            String path = ServerUrl.mainUrl + imgs.get(0).getFilePath();
            AppContext.getInstance().displayImage(path, holder.iv_head);
        }
        holder.tv_title.setText("" + cartInfo.getProductName());
        // carPrice is the value that jxSumPrice adds up and that the plus/minus price handlers
        // replace.
        holder.tv_price.setText("￥" + cartInfo.getCarPrice());
        holder.tv_goodnum.setText("" + cartInfo.getProductCount());
        if (cartInfo.isCheck()) {
            holder.iv_cart_pre.setVisibility(View.VISIBLE);
            holder.iv_cart_nor.setVisibility(View.GONE);
        } else {
            holder.iv_cart_pre.setVisibility(View.GONE);
            holder.iv_cart_nor.setVisibility(View.VISIBLE);
        }
        holder.iv_cart_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消某一个条数
                cartInfo.setCheck(false);
                // Removing the entry from the map keeps jxSumPrice and the select-all count in
                // step with the icon. "qxQX" tells the host that not everything is selected any
                // more.
                cartInfoMap.remove(cartInfo.getCarId());
                // Uses the position captured when this row was bound.
                notifyItemChanged(position);
                context.sendBroadcast(new Intent("qxQX"));
            }
        });
        holder.iv_cart_nor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 选择某一个条数
                cartInfo.setCheck(true);
                cartInfoMap.put(cartInfo.getCarId(), cartInfo);
                notifyItemChanged(position);
                // For example, with 3 rows, checking the third puts the map at size 3, which
                // equals list.size(), so "QX" is sent. "changePrice" is sent on every check.
                if (list.size() == cartInfoMap.size()) {
                    context.sendBroadcast(new Intent("QX"));
                }
                context.sendBroadcast(new Intent("changePrice"));
            }
        });
        holder.ll_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //加号点击
                String standardId = cartInfo.getStandardId();
                // A missing spec is sent as "-1", the same marker the spec text below treats as
                // "no spec".
                if (StringUtils.isEmpty(standardId)) {
                    standardId = "-1";
                }
                Log.d("STAG", " =========standardId:" + standardId + "  cartInfo.getProductPrice()" + cartInfo.getProductPrice());
                ServerRequest.addCart(context, standardId, cartInfo.getProductId(), cartInfo.getProductPrice(), "1", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The first handler gets the new count in msg.obj and stores it as text.
                        // Changing the quantity also checks the row and adds it to the map, so the
                        // new price counts toward the total.
                        cartInfo.setProductCount(msg.obj + "");
                        holder.tv_goodnum.setText(msg.obj + "");
                        cartInfo.setCheck(true);
                        cartInfoMap.put(cartInfo.getCarId(), cartInfo);
                        context.sendBroadcast(new Intent("changePrice"));
                        notifyItemChanged(position);
                    }
                }, false, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The second handler gets JSON in msg.obj. Only carPrice and priceDesc are
                        // copied from it. Nothing is redrawn here, so they appear on the row's
                        // next bind.
                        String json = (String) msg.obj;
                        if (!StringUtils.isEmpty(json)) {
                            CartOtherInfo cartOtherInfo = JSON.parseObject(json, CartOtherInfo.class);
                            if (cartOtherInfo != null) {
                                cartInfo.setCarPrice(cartOtherInfo.getCarPrice());
                                cartInfo.setPriceDesc(cartOtherInfo.getPriceDesc());
                            }
                        }

                    }
                });
            }
        });
        holder.ll_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //减号点击
                if (Integer.parseInt(cartInfo.getProductCount()) <= 1) {
                    Toasts.showTips(context, R.mipmap.img_error, "不能再减啦");
                } else {
                    String standardId = cartInfo.getStandardId();
                    if (StringUtils.isEmpty(standardId)) {
                        standardId = "-1";
                    }
                    ServerRequest.addCart(context, standardId, cartInfo.getProductId(),
                            cartInfo.getProductPrice(), "-1", new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    cartInfo.setProductCount(msg.obj + "");
                                    holder.tv_goodnum.setText(msg.obj + "");
                                    cartInfo.setCheck(true);
                                    cartInfoMap.put(cartInfo.getCarId(), cartInfo);
                                    context.sendBroadcast(new Intent("changePrice"));
                                    notifyItemChanged(position);
                                }
                            }, false, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    String json = (String) msg.obj;
                                    if (!StringUtils.isEmpty(json)) {
                                        CartOtherInfo cartOtherInfo = JSON.parseObject(json, CartOtherInfo.class);
                                        if (cartOtherInfo != null) {
                                            cartInfo.setCarPrice(cartOtherInfo.getCarPrice());
                                            cartInfo.setPriceDesc(cartOtherInfo.getPriceDesc());
                                            L.d("NEW", "cartOtherInfo.getPriceDesc():" + cartOtherInfo.getPriceDesc());
                                        }
                                    }
                                }
                            });
                }
            }
        });

        holder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the product page with this entry's product id and product price.
                context.startActivity(new Intent(context, GoodDescActivity.class).putExtra("productId", cartInfo.getProductId()).putExtra("productPrice", cartInfo.getProductPrice()));

            }
        });


        // Only the exact string "true" hides the unsupported label and the overlay; "false", null
        // or any other value shows both.
        if ("true".equals(cartInfo.getIsSupport())) {
            holder.tv_ps.setVisibility(View.GONE);
            holder.ll_zhezhaoceng.setVisibility(View.GONE);
        } else if ("false".equals(cartInfo.getIsSupport())) {
            holder.tv_ps.setVisibility(View.VISIBLE);
            holder.ll_zhezhaoceng.setVisibility(View.VISIBLE);
        } else {
            holder.tv_ps.setVisibility(View.VISIBLE);
            holder.ll_zhezhaoceng.setVisibility(View.VISIBLE);
        }

        // With isCheckAllGood set, the overlay is hidden even for items where it was just made
        // visible above.
        if (isCheckAllGood) {
            holder.ll_zhezhaoceng.setVisibility(View.GONE);
        } else {
            // 遮罩层拦截点击
            holder.ll_zhezhaoceng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // Both info lines start hidden on every bind, because a recycled holder may still show the
        // previous row's text.
        holder.tv_gg_info.setVisibility(View.GONE);
        holder.tv_good_info.setVisibility(View.GONE);
        holder.tv_quan.setText(cartInfo.getProductCoupon() + "");
        boolean guige = false;
        boolean huodong = false;

        // A non-empty price description is shown, for example an offer text returned by the
        // plus/minus handlers.
        if (!StringUtils.isEmpty(cartInfo.getPriceDesc())) {
            holder.tv_good_info.setText(cartInfo.getPriceDesc() + "");
            holder.tv_good_info.setVisibility(View.VISIBLE);
            huodong = true;
        } else {
            holder.tv_good_info.setText("");
            holder.tv_good_info.setVisibility(View.GONE);
        }

        // A spec line is shown only for a non-empty standardId other than "-1". For example,
        // subtitle "500g" and price "12" give "(已选规格) 500g 12元".
        if (!StringUtils.isEmpty(cartInfo.getStandardId())) {
            if (!"-1".equals(cartInfo.getStandardId())) {
                holder.tv_gg_info.setVisibility(View.VISIBLE);
                holder.tv_gg_info.setText("(已选规格) " + cartInfo.getStandardSubtitle() + " " + cartInfo.getStandardPrice() + "元");
                guige = true;
            } else {
                holder.tv_gg_info.setVisibility(View.GONE);
            }
        } else {
            holder.tv_gg_info.setVisibility(View.GONE);
        }
        Log.d("STAG", huodong + " ==ShopCartViewAdapter==237=====  " + guige);
        // When a spec line is shown, the price description is hidden, so at most one of the two
        // info lines is visible.
        if (guige) {
            try {
                holder.tv_good_info.setVisibility(View.GONE);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Does not redraw anything by itself; it takes effect on the next bind or the next qxPre call.
     */
    public void setIsCheckAllGood(boolean isCheckAllGood) {
        this.isCheckAllGood = isCheckAllGood;
    }

    // 全选
    public void qxPre() {
        // With isCheckAllGood every row is checked; otherwise only rows whose isSupport is "true".
        // Rows that were already checked stay in the map either way. A null or empty list does
        // nothing and does not redraw.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (isCheckAllGood) {
                    list.get(i).setCheck(true);
                    cartInfoMap.put(list.get(i).getCarId(), list.get(i));
                } else {
                    // 只选支持的商品
                    if ("true".equals(list.get(i).getIsSupport())) {
                        list.get(i).setCheck(true);
                        cartInfoMap.put(list.get(i).getCarId(), list.get(i));
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public void qxNor() {
        // Unchecks every row and empties the map. On a null or empty list the map is left as it
        // is.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setCheck(false);
            }
            cartInfoMap.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own map, so changes the caller makes to it change this adapter's
     * selection.
     */
    public Map<String, CartInfo> getMapCart() {
        return cartInfoMap;
    }

    /**
     * Sums each selected entry's carPrice as a double; for example, "12.5" and "7" give 19.5, and
     * an empty map gives 0. A non-numeric price throws NumberFormatException and a null price
     * throws NullPointerException.
     */
    public double jxSumPrice() {
        double sumPrice = 0;
        if (cartInfoMap != null && cartInfoMap.size() > 0) {
            for (CartInfo cart : cartInfoMap.values()) {
                sumPrice = sumPrice + Double.parseDouble(cart.getCarPrice());
            }
        }
        return sumPrice;
    }

    /**
     * Empties the map without clearing the items' check flags or redrawing, so the check icons
     * stay until the flags change.
     */
    public void cleanMap() {
        cartInfoMap.clear();
    }

    /**
     * Caches the item layout's views; ll_good_info is looked up but not used by onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_gg_info; // 规格
        ImageView iv_cart_pre, iv_cart_nor, iv_head;
        TextView tv_title, tv_price, tv_goodnum, tv_ps, tv_quan, tv_good_info;
        LinearLayout ll_jian, ll_jia, ll_zhezhaoceng, ll_good_info;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_gg_info = (TextView) itemView.findViewById(R.id.tv_gg_info);
            iv_cart_pre = (ImageView) itemView.findViewById(R.id.iv_cart_pre);
            iv_cart_nor = (ImageView) itemView.findViewById(R.id.iv_cart_nor);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_goodnum = (TextView) itemView.findViewById(R.id.tv_goodnum);
            ll_jian = (LinearLayout) itemView.findViewById(R.id.ll_jian);
            ll_jia = (LinearLayout) itemView.findViewById(R.id.ll_jia);
            tv_ps = (TextView) itemView.findViewById(R.id.tv_ps);
            ll_zhezhaoceng = (LinearLayout) itemView.findViewById(R.id.ll_zhezhaoceng);
            tv_quan = (TextView) itemView.findViewById(R.id.tv_quan);
            tv_good_info = (TextView) itemView.findViewById(R.id.tv_good_info);
            ll_good_info = (LinearLayout) itemView.findViewById(R.id.ll_good_info);
        }
    }

    public void addCart(final String productId, final String productPrice, String productCount) {
        // Without a stored user id, this opens LoginActivity and sends no request.
        if (StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("productId", productId);
        map.put("productPrice", productPrice);
        map.put("productCount", productCount);
        // Always sends "-1" as the spec, so this path adds the product without a spec.
        map.put("standardId", "-1");
        ServerRequest.requestHttp(context, ServerUrl.addShopCar, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String message) {
                // On success, the stored cart count goes up by one whatever productCount was; for
                // example, cartNum "5" becomes "6". The updated user info is saved and
                // "changeCartNum" is broadcast. A non-numeric cartNum throws
                // NumberFormatException.
                int numCart = Integer.parseInt(AppContext.getInstance().getUserInfo().getCartNum());
                numCart++;
                UserInfo userInfo = AppContext.getInstance().getUserInfo();
                userInfo.setCartNum("" + numCart);
                AppContext.getInstance().saveUserInfo(userInfo);
                context.sendBroadcast(new Intent("changeCartNum"));
            }

            @Override
            public void onFailure(String message) {
                // A failure only shows the server's message; the stored cart count stays as it
                // was.
                Toasts.showTips(context, R.mipmap.img_error, message);
            }
        });
    }
}
