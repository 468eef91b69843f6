/*
 * Shows product specification options as selectable labels with single selection. The selection
 * lives in each StandardInfo's check flag inside the shared list. A tap marks only the tapped item
 * as checked, broadcasts it under the action "setGGPrice", and redraws every row. onBindViewHolder
 * then picks a light blue or light gray border from each flag.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.entity.StandardInfo;

import java.util.ArrayList;
import java.util.List;

public class SpecificationsAdapter extends RecyclerView.Adapter<SpecificationsAdapter.ViewHolder> {
    List<StandardInfo> list = new ArrayList<StandardInfo>();
    Context context;

    public SpecificationsAdapter(Context context, List<StandardInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public SpecificationsAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_specifications, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SpecificationsAdapter.ViewHolder holder, final int position) {
        final StandardInfo standardInfo = list.get(position);

        holder.tv_title.setText("" + standardInfo.getStandardSubtitle());
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every flag and sets only the tapped position's flag, e.g. tapping row 2
                // of 4 leaves index 2 as the only checked item.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setCheck(false);
                    if (position == i) {
                        list.get(i).setCheck(true);
                    }
                }
                // Passing a StandardInfo object as an extra only compiles if the class is
                // Serializable or Parcelable; receivers registered for "setGGPrice" get the chosen
                // item.
                context.sendBroadcast(new Intent("setGGPrice").putExtra("standardInfo", standardInfo));
                // Rebinding all rows is needed because the previously selected row must also lose
                // its blue border.
                notifyDataSetChanged();
            }
        });
        // Both branches set a background, so a recycled row never keeps the selected look of the
        // item it showed before.
        if (standardInfo.isCheck()) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.border_fillet_light_blue);
            holder.tv_title.setBackgroundDrawable(drawable);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.border_fillet_light_gray);
            holder.tv_title.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
        }
    }

    public void getStandardInfo() {

    }
}
