/*
 * Binds each SystemInfo to a row showing its message content and its date and time. A null list
 * gives no rows.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.entity.SystemInfo;

import java.util.List;

/**
 * 系统通知
 */
public class SystemInfoAdapter extends RecyclerView.Adapter<SystemInfoAdapter.ViewHolder> {
    Context context;
    List<SystemInfo> list;

    public SystemInfoAdapter(Context context, List<SystemInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SystemInfo systemInfo = list.get(position);
        // The "" + turns the value into a String, so a null content or time shows as "null".
        holder.tv_content.setText("" + systemInfo.getMessageContent());
        holder.tv_time.setText("" + systemInfo.getMessageDateTime());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * The two text views are found once per holder and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_content, tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
