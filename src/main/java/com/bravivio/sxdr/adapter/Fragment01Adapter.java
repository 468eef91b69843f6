/*
 * Turns a list of HomePageDataInfo rows into the sections of a RecyclerView home page.
 * getItemViewType picks a row kind from the position and the row's activityType,
 * onCreateViewHolder inflates the matching layout into one of five holder classes, and
 * onBindViewHolder fills it by checking the holder's class. The first row becomes a banner
 * carousel with four shortcut tiles; other rows show a recommended product with prices and a cart
 * button, a package entry, or a four-slot grid of full-cut or discount entries. Taps open
 * ProductListActivity with title, url and activityType extras, or GoodDescActivity for one
 * product. Image URLs are ServerUrl.mainUrl followed by a relative path from the data.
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
import com.bravivio.sxdr.activity.ProductListActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.HomePageDataInfo;
import com.bravivio.sxdr.entity.ImageInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.AutoScrollViewPagerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter holds no per-row state of its own; everything a row shows is read from its
 * HomePageDataInfo again on each bind, so a recycled holder is rewritten rather than reused as is.
 */
public class Fragment01Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The five view-type codes run 0 to 4, and getItemViewType returns -1 for anything it cannot
     * match, which none of these equal.
     */
    private int headView = 0;
    private int recommendView = 1;
    private int packageView = 2;
    private int fullCutView = 3;
    private int discountView = 4;

    /**
     * Used to start every screen opened from a tap, to build the banner pager and as the first
     * argument of the add-cart request.
     */
    Context context;
    /**
     * The constructor replaces this empty initial list with the caller's reference, so it may
     * become null; getItemCount allows for that, and later changes the caller makes to that same
     * list show up here once the RecyclerView is told to rebind.
     */
    List<HomePageDataInfo> list = new ArrayList<>();

    /**
     * Keeps the given list itself, so the caller must notify the adapter after changing it.
     */
    public Fragment01Adapter(Context context, List<HomePageDataInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Chooses the holder from viewType with a chain of conditionals, inflating with
        // attachToRoot false because the RecyclerView attaches the row itself. The final fallback
        // is a bare anonymous holder around an empty View, which matches none of the instanceof
        // tests in onBindViewHolder and so is left unbound.
        return viewType == headView ? new HeadView(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fragment01_headview, parent, false)) :
                viewType == recommendView ? new RecommendViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_fragment01_recommendview, parent, false)) :
                        viewType == packageView ? new PackageViewHolder(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_fragment01_packageview, parent, false)) :
                                viewType == fullCutView ? new FullCutHolder(LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.item_fragment01_fullcut, parent, false)) :
                                        viewType == discountView ? new DiscountHolder(LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.item_fragment01_discount, parent, false))
                                                : new RecyclerView.ViewHolder(new View(parent.getContext())) { };

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row kind, the header included, reads its data from the same list position; for the
        // header that element supplies the advert list.
        final HomePageDataInfo homePageDataInfo = list.get(position);
        // Dispatch is by holder class, so the branches line up with the view types only because
        // onCreateViewHolder creates exactly one holder class per type.
        if (holder instanceof HeadView) {
            ((HeadView) holder).ll_container.removeAllViews();
            // Collects absolute image URLs for the carousel, one per advert and in the advert
            // order.
            List<String> lisImg = new ArrayList<>();

            // A null or empty advert list leaves lisImg empty, and the pager is still built and
            // added with no pictures.
            List<ImageInfo> bananerImgs = homePageDataInfo.getAdvert();
            if (bananerImgs != null && bananerImgs.size() > 0) {

                for (int i = 0; i < bananerImgs.size(); i++) {
                    // Each URL is the server prefix plus the relative advert image path, joined
                    // with no separator added here.
                    lisImg.add(ServerUrl.mainUrl + bananerImgs.get(i).getAdvertImage());
                }
            }
            // A fresh pager is created on every bind; because the container was emptied just
            // before, a rebind replaces the old carousel instead of stacking a second one under
            // it. The 230 is passed to the pager constructor as given.
            AutoScrollViewPagerView autoScrollViewPagerView = new AutoScrollViewPagerView(context, 230);
            // The pager gets both the raw advert entries and the prefixed URLs; the two lists stay
            // index-aligned because lisImg was filled from bananerImgs in the same order.
            autoScrollViewPagerView.setImages(bananerImgs);
            autoScrollViewPagerView.setToWeb(true);
            autoScrollViewPagerView.loadPic(lisImg);
            ((HeadView) holder).ll_container.addView(autoScrollViewPagerView);

            //热卖
            ((HeadView) holder).ll_01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This shortcut is the only one that sends ServerUrl.showHotProduct and no
                    // activityType extra; the other three share ServerUrl.showActivity and differ
                    // only in activityType and title.
                    context.startActivity(new Intent(context, ProductListActivity.class
                    ).putExtra("title", "热卖商品").putExtra("url", ServerUrl.showHotProduct));
                }
            });

            //特价
            ((HeadView) holder).ll_02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends activityType "1" to the shared activity list URL.
                    context.startActivity(new Intent(context, ProductListActivity.class
                    ).putExtra("activityType", "1").putExtra("title", "今日特价").putExtra("url", ServerUrl.showActivity));
                }
            });

            //二元
            ((HeadView) holder).ll_03.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends activityType "0" to the shared activity list URL.
                    context.startActivity(new Intent(context, ProductListActivity.class
                    ).putExtra("activityType", "0").putExtra("title", "二元特区").putExtra("url", ServerUrl.showActivity));
                }
            });

            //明日预告
            ((HeadView) holder).ll_04.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends activityType "2" to the shared activity list URL.
                    context.startActivity(new Intent(context, ProductListActivity.class
                    ).putExtra("activityType", "2").putExtra("title", "明日预告").putExtra("url", ServerUrl.showActivity));
                }
            });
        } else if (holder instanceof RecommendViewHolder) {
            // Debug log of the describe image URL; the recommend row itself shows a product image
            // instead.
            L.d("NEW", "推荐:" + ServerUrl.mainUrl + homePageDataInfo.getDescribeImage());
            // isTop marks the row that carries the section heading, so a run of recommend rows
            // shows one heading above the first, and a recycled holder has the heading hidden
            // again when its new row is not flagged.
            if (homePageDataInfo.isTop()) {
                ((RecommendViewHolder) holder).ll_title.setVisibility(View.VISIBLE);
            } else {
                ((RecommendViewHolder) holder).ll_title.setVisibility(View.GONE);
            }
            // Only the first product image is displayed; when the list is null or empty,
            // displayImage is not called for this bind.
            List<FileImageInfo> imgs = homePageDataInfo.getProductImages();
            if (imgs != null && imgs.size() > 0) {
                AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath(),
                        ((RecommendViewHolder) holder).iv_head);
            }
            ((RecommendViewHolder) holder).tv_title.setText("" + homePageDataInfo.getProductName());
            ((RecommendViewHolder) holder).tv_content.setText("" + homePageDataInfo.getProductSubtitle());
            ((RecommendViewHolder) holder).tv_price.setText("￥" + homePageDataInfo.getProductPrice());
            // The old price appears only when the two price strings differ as text, so "10" and
            // "10.0" count as different and the old price is shown even though the amounts match.
            if (!homePageDataInfo.getProductOldPrice().equals(homePageDataInfo.getProductPrice())) {
                ((RecommendViewHolder) holder).tv_price_old.setText("￥" + homePageDataInfo.getProductOldPrice());
                ((RecommendViewHolder) holder).tv_price_old.setVisibility(View.VISIBLE);
            } else {
                ((RecommendViewHolder) holder).tv_price_old.setVisibility(View.GONE);
            }
            ((RecommendViewHolder) holder).ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the product id and its current price string, not the
                    // old price.
                    context.startActivity(new Intent(context, GoodDescActivity.class)
                            .putExtra("productId", homePageDataInfo.getProductId())
                            .putExtra("productPrice", homePageDataInfo.getProductPrice()));
                }
            });

            ((RecommendViewHolder) holder).ll_add_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The product id is turned into a string by concatenating it with an empty
                    // string; the price, the literal "1", a new Handler, true and a second new
                    // Handler are passed to ServerRequest.addCart as shown.
                    ServerRequest.addCart(context, homePageDataInfo.getProductId() + ""
                            , homePageDataInfo.getProductPrice(), "1", new Handler(), true, new Handler());
                }
            });

            //设置直降
            if (!"0".equals(homePageDataInfo.getProductOldPrice())) {
                // Markdown is old price minus current price, e.g. old "12.5" and current "10" give
                // 2.5, shown as "直降2.50元".
                double price =
                        Double.parseDouble(homePageDataInfo.getProductOldPrice()) -
                                Double.parseDouble(homePageDataInfo.getProductPrice());


                // The markdown is computed first but only shown when the old price is strictly
                // higher. For old "10" and current "12", price is -2 and the label is hidden; old
                // "0.00" passes the text check above, then parses to 0, which is not above a
                // non-negative price, so it is hidden too. A price string that is not a number
                // makes parseDouble throw NumberFormatException out of this bind.
                if (Double.parseDouble(homePageDataInfo.getProductOldPrice()) <= Double.parseDouble(homePageDataInfo.getProductPrice())) {
                    ((RecommendViewHolder) holder).tv_zhijiang.setVisibility(View.GONE);
                } else {
                    ((RecommendViewHolder) holder).tv_zhijiang.setText("直降" + StringUtils.twoNum(price) + "元");
                    ((RecommendViewHolder) holder).tv_zhijiang.setVisibility(View.VISIBLE);
                }
            } else {
                ((RecommendViewHolder) holder).tv_zhijiang.setVisibility(View.GONE);
            }

            //评论数量
            ((RecommendViewHolder) holder).tv_pl_num.setText(homePageDataInfo.getCommentCount() + "条评论");
            //好评
            ((RecommendViewHolder) holder).tv_hp.setText("好评" + homePageDataInfo.getCommentGoodRatio() + "%");


        } else if (holder instanceof PackageViewHolder) {//套餐

            ((PackageViewHolder) holder).ll_item.setOnClickListener(new View.OnClickListener() {
                // The whole package row has one click target that opens the activityType "5" list,
                // the same code that getItemViewType maps to this row kind, so the row links to
                // the full list of its own section.
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ProductListActivity.class
                    ).putExtra("activityType", "5").putExtra("title", "套餐区").putExtra("url", ServerUrl.showActivity));
                }
            });
            // Same heading rule as the recommend row: only the row flagged isTop shows ll_title.
            if (homePageDataInfo.isTop()) {
                ((PackageViewHolder) holder).ll_title.setVisibility(View.VISIBLE);
            } else {
                ((PackageViewHolder) holder).ll_title.setVisibility(View.GONE);
            }
            // Package rows use the describe fields (image, title, subtitle) instead of the product
            // fields the recommend row reads; the subtitle goes into tv_title_03.
            AppContext.getInstance().displayImage(ServerUrl.mainUrl + homePageDataInfo.getDescribeImage(),
                    ((PackageViewHolder) holder).iv_head);
            ((PackageViewHolder) holder).tv_title.setText("" + homePageDataInfo.getDescribeTitle());
            ((PackageViewHolder) holder).tv_title_03.setText("" + homePageDataInfo.getDescribeSubtitle());
        } else if (holder instanceof FullCutHolder) {//满减区

            // Only the first four entries fill the four fixed slots; entries past index 3 are
            // ignored, and with fewer than four, the later slots are hidden, so that a recycled
            // holder shows none of the row before's.
            List<HomePageDataInfo> pros = homePageDataInfo.getHomePageDataInfoList();
            // Visibility is set before the slots are filled, with the list size as the count, so
            // seven entries still show all four tiles and a null list hides every tile.
            showTiles(pros == null ? 0 : pros.size(), ((FullCutHolder) holder).ll_01, ((FullCutHolder) holder).ll_02,
                    ((FullCutHolder) holder).ll_03, ((FullCutHolder) holder).ll_04);

            // The loop walks the whole list but only indexes 0 to 3 match a branch, so each slot
            // is written at most once per bind.
            if (pros != null && pros.size() > 0) {
                for (int i = 0; i < pros.size(); i++) {
                    // Slot 01 takes entry 0; each slot sets title, subtitle, image and click
                    // target from the same entry.
                    if (i == 0) {
                        ((FullCutHolder) holder).tv_title_01.setText("" + pros.get(i).getDescribeTitle() + "");
                        ((FullCutHolder) holder).tv_content_01.setText("" + pros.get(i).getDescribeSubtitle() + "");
                        // Each slot's image comes from the entry's describe image, prefixed with
                        // the server URL like the banner images.
                        AppContext.getInstance().displayImage(ServerUrl.mainUrl + pros.get(i).getDescribeImage(), ((FullCutHolder) holder).iv_01);

                        // The listener needs a final copy of the index, because an anonymous class
                        // can only capture effectively final locals and i changes on each pass.
                        final int finalI = i;
                        ((FullCutHolder) holder).ll_01.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tap looks the entry up again through pros at click time and
                                // sends its describeId along with activityType "3", so the list
                                // screen can open one full-cut entry rather than the whole
                                // section.
                                context.startActivity(new Intent(context, ProductListActivity.class
                                ).putExtra("describeId", pros.get(finalI).getDescribeId()
                                ).putExtra("activityType", "3").putExtra("title", "满减区").putExtra("url", ServerUrl.showActivity));
                            }
                        });
                    } else if (i == 1) {
                        ((FullCutHolder) holder).tv_title_02.setText("" + pros.get(i).getDescribeTitle() + "");
                        ((FullCutHolder) holder).tv_content_02.setText("" + pros.get(i).getDescribeSubtitle() + "");
                        AppContext.getInstance().displayImage(ServerUrl.mainUrl + pros.get(i).getDescribeImage(), ((FullCutHolder) holder).iv_02);
                        // Same capture rule as slot 01, here fixing index 1 for slot 02.
                        final int finalI = i;
                        ((FullCutHolder) holder).ll_02.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context, ProductListActivity.class
                                ).putExtra("describeId", pros.get(finalI).getDescribeId()
                                ).putExtra("activityType", "3").putExtra("title", "满减区").putExtra("url", ServerUrl.showActivity));
                            }
                        });
                    } else if (i == 2) {
                        ((FullCutHolder) holder).tv_title_03.setText("" + pros.get(i).getDescribeTitle() + "");
                        ((FullCutHolder) holder).tv_content_03.setText("" + pros.get(i).getDescribeSubtitle() + "");
                        AppContext.getInstance().displayImage(ServerUrl.mainUrl + pros.get(i).getDescribeImage(), ((FullCutHolder) holder).iv_03);
                        // Index 2 is fixed for the slot 03 listener.
                        final int finalI = i;
                        ((FullCutHolder) holder).ll_03.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context, ProductListActivity.class
                                ).putExtra("describeId", pros.get(finalI).getDescribeId()
                                ).putExtra("activityType", "3").putExtra("title", "满减区").putExtra("url", ServerUrl.showActivity));
                            }
                        });
                    } else if (i == 3) {
                        ((FullCutHolder) holder).tv_title_04.setText("" + pros.get(i).getDescribeTitle() + "");
                        ((FullCutHolder) holder).tv_content_04.setText("" + pros.get(i).getDescribeSubtitle() + "");
                        AppContext.getInstance().displayImage(ServerUrl.mainUrl + pros.get(i).getDescribeImage(), ((FullCutHolder) holder).iv_04);
                        // Index 3 is the last slot; later entries get no listener and no tile.
                        final int finalI = i;
                        ((FullCutHolder) holder).ll_04.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context, ProductListActivity.class
                                ).putExtra("describeId", pros.get(finalI).getDescribeId()
                                ).putExtra("activityType", "3").putExtra("title", "满减区").putExtra("url", ServerUrl.showActivity));
                            }
                        });
                    }
                }
            }

        } else if (holder instanceof DiscountHolder) {//折扣区

            // Same four-slot rule as the full-cut block: indexes 0 to 3 fill slots 01 to 04, and
            // extra entries are ignored; the slots left unfilled are hidden.
            List<HomePageDataInfo> pros = homePageDataInfo.getHomePageDataInfoList();
            // Same visibility step as the full-cut block, run before the slots are written so
            // stale tiles from a recycled holder are hidden first.
            showTiles(pros == null ? 0 : pros.size(), ((DiscountHolder) holder).ll_01, ((DiscountHolder) holder).ll_02,
                    ((DiscountHolder) holder).ll_03, ((DiscountHolder) holder).ll_04);
            // Identical walk to the full-cut loop; the branches differ only in the activityType
            // "4" and the title sent on tap.
            if (pros != null && pros.size() > 0) {
                for (int i = 0; i < pros.size(); i++) {
                    if (i == 0) {
                        ((DiscountHolder) holder).tv_title_01.setText("" + pros.get(i).getDescribeTitle() + "");
                        ((DiscountHolder) holder).tv_content_01.setText("" + pros.get(i).getDescribeSubtitle() + "");
                        AppContext.getInstance().displayImage(ServerUrl.mainUrl + pros.get(i).getDescribeImage(), ((DiscountHolder) holder).iv_01);
                        // Final copy of the index so the slot 01 listener reads entry 0 when
                        // tapped.
                        final int finalI = i;
                        ((DiscountHolder) holder).ll_01.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the entry's describeId with activityType "4", matching the
                                // code getItemViewType maps to discount rows.
                                context.startActivity(new Intent(context, ProductListActivity.class
                                ).putExtra("describeId", pros.get(finalI).getDescribeId()
                                ).putExtra("activityType", "4").putExtra("title", "折扣区").putExtra("url", ServerUrl.showActivity));
                            }
                        });
                    } else if (i == 1) {
                        ((DiscountHolder) holder).tv_title_02.setText("" + pros.get(i).getDescribeTitle() + "");
                        ((DiscountHolder) holder).tv_content_02.setText("" + pros.get(i).getDescribeSubtitle() + "");
                        AppContext.getInstance().displayImage(ServerUrl.mainUrl + pros.get(i).getDescribeImage(), ((DiscountHolder) holder).iv_02);
                        final int finalI = i;
                        ((DiscountHolder) holder).ll_02.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context, ProductListActivity.class
                                ).putExtra("describeId", pros.get(finalI).getDescribeId()
                                ).putExtra("activityType", "4").putExtra("title", "折扣区").putExtra("url", ServerUrl.showActivity));
                            }
                        });
                    } else if (i == 2) {
                        ((DiscountHolder) holder).tv_title_03.setText("" + pros.get(i).getDescribeTitle() + "");
                        ((DiscountHolder) holder).tv_content_03.setText("" + pros.get(i).getDescribeSubtitle() + "");
                        AppContext.getInstance().displayImage(ServerUrl.mainUrl + pros.get(i).getDescribeImage(), ((DiscountHolder) holder).iv_03);
                        final int finalI = i;
                        ((DiscountHolder) holder).ll_03.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context, ProductListActivity.class
                                ).putExtra("describeId", pros.get(finalI).getDescribeId()
                                ).putExtra("activityType", "4").putExtra("title", "折扣区").putExtra("url", ServerUrl.showActivity));
                            }
                        });
                    } else if (i == 3) {
                        ((DiscountHolder) holder).tv_title_04.setText("" + pros.get(i).getDescribeTitle() + "");
                        ((DiscountHolder) holder).tv_content_04.setText("" + pros.get(i).getDescribeSubtitle() + "");
                        AppContext.getInstance().displayImage(ServerUrl.mainUrl + pros.get(i).getDescribeImage(), ((DiscountHolder) holder).iv_04);
                        final int finalI = i;
                        ((DiscountHolder) holder).ll_04.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context, ProductListActivity.class
                                ).putExtra("describeId", pros.get(finalI).getDescribeId()
                                ).putExtra("activityType", "4").putExtra("title", "折扣区").putExtra("url", ServerUrl.showActivity));
                            }
                        });
                    }
                }
            }
        }
    }

    /** Shows the first count tiles and hides the others, keeping their space in the row. */
    private static void showTiles(int count, View... tiles) {
        // With count 2 and four tiles, the tiles come out VISIBLE, VISIBLE, INVISIBLE, INVISIBLE;
        // a count of 0 or less hides them all, and a count above the tile count shows them all.
        for (int i = 0; i < tiles.length; i++) {
            // INVISIBLE rather than GONE keeps each hidden tile's space, so the tiles that remain
            // keep their positions in the row.
            tiles[i].setVisibility(i < count ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no other adapter method is asked for a position.
        return list == null ? 0 : list.size();
    }


    /**
     * The RecyclerView calls this before onCreateViewHolder for each position, and holders are
     * reused only between positions that return the same code; the activityType is read afresh up
     * to four times per call.
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, whatever its activityType, so the first list element
        // must carry the banner adverts. Other rows map activityType strings to holders: "6"
        // recommend, "5" package, "3" full-cut, "4" discount; any other value gives -1, which
        // onCreateViewHolder makes an empty row that binds nothing.
        return position == 0 ? headView :
                "6".equals(list.get(position).getActivityType()) ? recommendView
                        : "5".equals(list.get(position).getActivityType()) ? packageView
                        : "3".equals(list.get(position).getActivityType()) ? fullCutView
                        : "4".equals(list.get(position).getActivityType()) ? discountView : -1;
    }

    /**
     * Holds the carousel container and the four shortcut tiles that the header bind fills and
     * wires.
     */
    public class HeadView extends RecyclerView.ViewHolder {

        /**
         * Emptied on every header bind before a new pager is added, so it holds one carousel at a
         * time.
         */
        LinearLayout ll_container;
        LinearLayout ll_01;
        LinearLayout ll_02;
        LinearLayout ll_03;
        LinearLayout ll_04;

        /**
         * Each view is looked up once, when the holder is created, and reused on every later bind;
         * an id missing from the header layout leaves its field null.
         */
        public HeadView(View itemView) {
            super(itemView);
            ll_container = (LinearLayout) itemView.findViewById(R.id.ll_container);
            ll_01 = (LinearLayout) itemView.findViewById(R.id.ll_01);
            ll_02 = (LinearLayout) itemView.findViewById(R.id.ll_02);
            ll_03 = (LinearLayout) itemView.findViewById(R.id.ll_03);
            ll_04 = (LinearLayout) itemView.findViewById(R.id.ll_04);
        }
    }

    /**
     * Holds the views of one recommended product row: heading, image, texts, the two price labels,
     * the markdown label, comment counts and the two click targets.
     */
    public class RecommendViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_title;
        ImageView iv_head;
        TextView tv_title;
        TextView tv_content;
        TextView tv_price;
        TextView tv_price_old;
        LinearLayout ll_item;
        LinearLayout ll_add_cart;
        /**
         * Shows the markdown amount with two decimals, or is hidden when there is no markdown.
         */
        TextView tv_zhijiang;
        /**
         * Shows the comment count followed by its label text.
         */
        TextView tv_pl_num;
        /**
         * Shows the good-review ratio as a number with a percent sign appended.
         */
        TextView tv_hp;

        /**
         * Looked up once when the holder is created, like the other holders, so the bind only sets
         * values and listeners.
         */
        public RecommendViewHolder(View itemView) {
            super(itemView);
            ll_title = (LinearLayout) itemView.findViewById(R.id.ll_title);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_price_old = (TextView) itemView.findViewById(R.id.tv_price_old);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            ll_add_cart = (LinearLayout) itemView.findViewById(R.id.ll_add_cart);
            tv_zhijiang = (TextView) itemView.findViewById(R.id.tv_zhijiang);
            tv_pl_num = (TextView) itemView.findViewById(R.id.tv_pl_num);
            tv_hp = (TextView) itemView.findViewById(R.id.tv_hp);
        }
    }

    /**
     * Holds the views of a package row; tv_title_03 is filled with the describe subtitle.
     */
    public class PackageViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_title;
        ImageView iv_head;
        TextView tv_title;
        TextView tv_title_03;
        LinearLayout ll_item;

        /**
         * An id missing from the package layout leaves its field null.
         */
        public PackageViewHolder(View itemView) {
            super(itemView);
            ll_title = (LinearLayout) itemView.findViewById(R.id.ll_title);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_title_03 = (TextView) itemView.findViewById(R.id.tv_title_03);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
        }
    }


    /**
     * Holds four numbered slots; suffix 01 to 04 matches list indexes 0 to 3 in the bind.
     */
    public class DiscountHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_item;

        /**
         * One image per slot, filled from each entry's describe image.
         */
        ImageView iv_01, iv_02, iv_03, iv_04;
        private TextView tv_title_01, tv_title_02, tv_title_03, tv_title_04;
        private TextView tv_content_01, tv_content_02, tv_content_03, tv_content_04;
        /**
         * The slot containers receive both the showTiles visibility and the per-slot click
         * listeners.
         */
        private LinearLayout ll_01, ll_02, ll_03, ll_04;

        /**
         * Every slot view is looked up once; the discount layout must define all the numbered ids
         * that the bind writes to.
         */
        public DiscountHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            iv_01 = (ImageView) itemView.findViewById(R.id.iv_01);
            iv_02 = (ImageView) itemView.findViewById(R.id.iv_02);
            iv_03 = (ImageView) itemView.findViewById(R.id.iv_03);
            iv_04 = (ImageView) itemView.findViewById(R.id.iv_04);
            tv_title_01 = (TextView) itemView.findViewById(R.id.tv_title_01);
            tv_title_02 = (TextView) itemView.findViewById(R.id.tv_title_02);
            tv_title_03 = (TextView) itemView.findViewById(R.id.tv_title_03);
            tv_title_04 = (TextView) itemView.findViewById(R.id.tv_title_04);
            tv_content_01 = (TextView) itemView.findViewById(R.id.tv_content_01);
            tv_content_02 = (TextView) itemView.findViewById(R.id.tv_content_02);
            tv_content_03 = (TextView) itemView.findViewById(R.id.tv_content_03);
            tv_content_04 = (TextView) itemView.findViewById(R.id.tv_content_04);
            ll_01 = (LinearLayout) itemView.findViewById(R.id.ll_01);
            ll_02 = (LinearLayout) itemView.findViewById(R.id.ll_02);
            ll_03 = (LinearLayout) itemView.findViewById(R.id.ll_03);
            ll_04 = (LinearLayout) itemView.findViewById(R.id.ll_04);
        }
    }

    /**
     * Same field layout as DiscountHolder; the two are bound by parallel blocks that differ only
     * in activityType and title.
     */
    public class FullCutHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_item;

        /**
         * Images for slots 01 to 04, filled from list indexes 0 to 3.
         */
        ImageView iv_01, iv_02, iv_03, iv_04;
        private TextView tv_title_01, tv_title_02, tv_title_03, tv_title_04;
        private TextView tv_content_01, tv_content_02, tv_content_03, tv_content_04;
        /**
         * Tile containers that showTiles shows or hides and that carry the slot click listeners.
         */
        private LinearLayout ll_01, ll_02, ll_03, ll_04;

        /**
         * Looks up the same ids as DiscountHolder, so both layouts must define them.
         */
        public FullCutHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            iv_01 = (ImageView) itemView.findViewById(R.id.iv_01);
            iv_02 = (ImageView) itemView.findViewById(R.id.iv_02);
            iv_03 = (ImageView) itemView.findViewById(R.id.iv_03);
            iv_04 = (ImageView) itemView.findViewById(R.id.iv_04);
            tv_title_01 = (TextView) itemView.findViewById(R.id.tv_title_01);
            tv_title_02 = (TextView) itemView.findViewById(R.id.tv_title_02);
            tv_title_03 = (TextView) itemView.findViewById(R.id.tv_title_03);
            tv_title_04 = (TextView) itemView.findViewById(R.id.tv_title_04);
            tv_content_01 = (TextView) itemView.findViewById(R.id.tv_content_01);
            tv_content_02 = (TextView) itemView.findViewById(R.id.tv_content_02);
            tv_content_03 = (TextView) itemView.findViewById(R.id.tv_content_03);
            tv_content_04 = (TextView) itemView.findViewById(R.id.tv_content_04);
            ll_01 = (LinearLayout) itemView.findViewById(R.id.ll_01);
            ll_02 = (LinearLayout) itemView.findViewById(R.id.ll_02);
            ll_03 = (LinearLayout) itemView.findViewById(R.id.ll_03);
            ll_04 = (LinearLayout) itemView.findViewById(R.id.ll_04);
        }
    }
}
