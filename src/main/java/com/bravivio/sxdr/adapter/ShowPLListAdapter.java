/*
 * Binds a list of product comments into RecyclerView rows, each showing the commenter's avatar,
 * nickname, time, text, a star rating and up to three image slots. onCreateViewHolder inflates the
 * row layout, and ViewHolder looks up its child views once. onBindViewHolder then sizes the image
 * slots, fills the text, and loads pictures through AppContext.getInstance().displayImage. Each
 * visible slot opens ImagePagerActivity at that slot's index, with the URLs of all the comment's
 * images. The adapter keeps the caller's list object itself.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.GoodCommmentInfo;
import com.bravivio.sxdr.server.ServerUrl;

import java.util.ArrayList;
import java.util.List;

import self.androidbase.activity.ImagePagerActivity;
import self.androidbase.utils.DensityUtils;

public class ShowPLListAdapter extends RecyclerView.Adapter<ShowPLListAdapter.ViewHolder> {
    /**
     * The empty list is replaced by whatever the constructor receives, which may be null;
     * getItemCount treats null as zero rows.
     */
    List<GoodCommmentInfo> list = new ArrayList<GoodCommmentInfo>();
    Context context;

    public ShowPLListAdapter(Context context, List<GoodCommmentInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ShowPLListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_pl_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ShowPLListAdapter.ViewHolder holder, final int position) {
        // Each image slot's height is a third of the screen width in pixels, e.g. 1080 px gives
        // 360 px; ershi is 0, so the subtraction leaves the height equal to that width.
        int width = (int) (DensityUtils.getWidthInPx(context) / 3.0F);
        int ershi = 0;
        // The cast requires the row layout's image views to sit directly in a LinearLayout; any
        // other parent makes this throw ClassCastException.
        LinearLayout.LayoutParams params01 = (LinearLayout.LayoutParams) holder.iv_01.getLayoutParams();
        params01.height = width - ershi;
        holder.iv_01.setLayoutParams(params01);

        LinearLayout.LayoutParams params02 = (LinearLayout.LayoutParams) holder.iv_02.getLayoutParams();
        params02.height = width - ershi;
        holder.iv_02.setLayoutParams(params02);

        LinearLayout.LayoutParams params03 = (LinearLayout.LayoutParams) holder.iv_03.getLayoutParams();
        params03.height = width - ershi;
        holder.iv_03.setLayoutParams(params03);

        final GoodCommmentInfo goodCommmentInfo = list.get(position);

        AppContext.getInstance().displayImage(goodCommmentInfo.getUser().getUserHeadImg(), holder.iv_head);
        // Concatenating with "" shows a null value as the text "null" rather than throwing.
        holder.tv_nickName.setText("" + goodCommmentInfo.getUser().getUserNickName());
        holder.tv_time.setText("" + goodCommmentInfo.getCommentDateTime());
        holder.tv_content.setText("" + goodCommmentInfo.getCommentContent());
        final List<FileImageInfo> imgs = goodCommmentInfo.getCommentImages();
        // All slots are hidden first because a recycled holder may still show the images of the
        // row it displayed before.
        holder.iv_01.setVisibility(View.GONE);
        holder.iv_02.setVisibility(View.GONE);
        holder.iv_03.setVisibility(View.GONE);
        if (imgs != null && imgs.size() > 0) {
            // A slot is shown only when the comment has an image for it.
            holder.iv_01.setVisibility(View.VISIBLE);
            holder.iv_02.setVisibility(imgs.size() > 1 ? View.VISIBLE : View.GONE);
            holder.iv_03.setVisibility(imgs.size() > 2 ? View.VISIBLE : View.GONE);
            // Only the first three images get a slot; images at index 3 and above are not drawn
            // here, but the click handlers still pass them to the pager.
            for (int i = 0; i < imgs.size(); i++) {
                if (i == 0) {
                    AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(i).getFilePath(), holder.iv_01);
                } else if (i == 1) {
                    AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(i).getFilePath(), holder.iv_02);
                } else if (i == 2) {
                    AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(i).getFilePath(), holder.iv_03);
                }
            }
            // Each handler builds the URL array when clicked, from the same imgs list, and differs
            // only in the start index. For example, with five images, tapping the third slot opens
            // the pager at index 2 with all five URLs.
            holder.iv_01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] strImg = new String[imgs.size()];
                    for (int i = 0; i < imgs.size(); i++) {
                        strImg[i] = ServerUrl.mainUrl + imgs.get(i).getFilePath();
                    }
                    context.startActivity(new Intent(context, ImagePagerActivity.class).putExtra("image_index", 0).putExtra("image_urls", strImg));
                }
            });
            holder.iv_02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] strImg = new String[imgs.size()];
                    for (int i = 0; i < imgs.size(); i++) {
                        strImg[i] = ServerUrl.mainUrl + imgs.get(i).getFilePath();
                    }
                    context.startActivity(new Intent(context, ImagePagerActivity.class).putExtra("image_index", 1).putExtra("image_urls", strImg));
                }
            });
            holder.iv_03.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] strImg = new String[imgs.size()];
                    for (int i = 0; i < imgs.size(); i++) {
                        strImg[i] = ServerUrl.mainUrl + imgs.get(i).getFilePath();
                    }
                    context.startActivity(new Intent(context, ImagePagerActivity.class).putExtra("image_index", 2).putExtra("image_urls", strImg));
                }
            });
        } else {
            holder.iv_01.setVisibility(View.GONE);
            holder.iv_02.setVisibility(View.GONE);
            holder.iv_03.setVisibility(View.GONE);
        }
        // The rating arrives as a string, e.g. "4.5" sets 4.5 stars; Float.parseFloat throws
        // NumberFormatException on non-numeric text and NullPointerException on null.
        holder.room_ratingbar.setRating(Float.parseFloat(goodCommmentInfo.getCommentLevel()));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Holds the row's child views so that binding does not repeat findViewById for each item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_01, iv_02, iv_03, iv_head;
        TextView tv_nickName, tv_time;
        RatingBar room_ratingbar;
        TextView tv_content;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_01 = (ImageView) itemView.findViewById(R.id.iv_01);
            iv_02 = (ImageView) itemView.findViewById(R.id.iv_02);
            iv_03 = (ImageView) itemView.findViewById(R.id.iv_03);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_nickName = (TextView) itemView.findViewById(R.id.tv_nickName);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            room_ratingbar = (RatingBar) itemView.findViewById(R.id.room_ratingbar);
        }
    }

}
