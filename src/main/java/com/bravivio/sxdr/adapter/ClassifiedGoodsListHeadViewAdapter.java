/*
 * Shows one text cell per TypeInfo, coloured #E64340 when its isCheck flag is set and #333333
 * otherwise. A tap only broadcasts "ChangeTypeInfo" with the type id, the tapped position and the
 * name. The adapter changes no check flags itself, so the highlight moves only after the receiver
 * updates the list and the adapter is told to rebind.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.entity.TypeInfo;

import java.util.List;

/**
 * 商品分类条和分类弹窗的适配器; 点击发送"ChangeTypeInfo"广播(typeId, index, typeName)
 */
public class ClassifiedGoodsListHeadViewAdapter extends RecyclerView.Adapter<ClassifiedGoodsListHeadViewAdapter.ViewHolder> {
    Context context;
    List<TypeInfo> list;

    public ClassifiedGoodsListHeadViewAdapter(Context context, List<TypeInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classified_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final TypeInfo typeInfo = list.get(position);
        // The "" + turns the value into a String, so a null name shows as "null".
        holder.tv_type_name.setText("" + typeInfo.getTypeName());
        holder.tv_type_name.setTextColor(typeInfo.isCheck() ? Color.parseColor("#E64340") : Color.parseColor("#333333"));
        holder.tv_type_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // index is the position captured when this cell was bound. A receiver can use it
                // to find the same entry in its own list.
                context.sendBroadcast(new Intent("ChangeTypeInfo")
                        .putExtra("typeId", typeInfo.getTypeId())
                        .putExtra("index", position)
                        .putExtra("typeName", typeInfo.getTypeName()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of throwing.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_type_name;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_type_name = itemView.findViewById(R.id.tv_type_name);
        }
    }
}
