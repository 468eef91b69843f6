/*
 * Builds a header holding a horizontal list of goods types and a tappable area that sends a
 * ShowGoodType broadcast. The constructor only stores the type list, the starting index and
 * parentId; getView does all the inflation and wiring each time it is called.
 */
package com.bravivio.sxdr.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.ClassifiedGoodsListHeadViewAdapter;
import com.bravivio.sxdr.entity.TypeInfo;

import java.util.ArrayList;
import java.util.List;

public class ClassifiedGoodsListHeadView extends FrameLayout {
    RecyclerView recycler_view;
    List<TypeInfo> typeInfos = new ArrayList<>();
    ClassifiedGoodsListHeadViewAdapter classifiedGoodsListHeadViewAdapter;
    LinearLayout ll_xiala_type;
    private String parentId;
    private int index;

    public ClassifiedGoodsListHeadView(int index, Context context, List<TypeInfo> typeInfos, String parentId) {
        super(context);
        this.typeInfos = typeInfos;
        this.parentId = parentId;
        this.index = index;
    }

    public View getView() {
        // Inflated with a null root, so the returned view is detached from this FrameLayout and
        // the caller must add it; each call builds a new view and adapter.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_classified_good_headview, null);
        ll_xiala_type = (LinearLayout) view.findViewById(R.id.ll_xiala_type);
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);

        classifiedGoodsListHeadViewAdapter = new ClassifiedGoodsListHeadViewAdapter(getContext(), typeInfos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setAdapter(classifiedGoodsListHeadViewAdapter);
        ll_xiala_type.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries only its action and no extras, so receivers get no data about
                // which header was tapped.
                getContext().sendBroadcast(new Intent("ShowGoodType"));
            }
        });
        // Scrolls so the type at the index given at construction is in view.
        recycler_view.scrollToPosition(index);
        return view;
    }
}
