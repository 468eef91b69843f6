/*
 * Builds a category screen as a RecyclerView whose first row holds a grid of type cells and whose
 * later rows each hold a grid of goods cells, all drawn from the TypeInfo list inside the
 * Fragment02Info at that position. getItemViewType picks the row kind by position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder puts a new inner
 * BaseAdapter into that row's GridView. Tapping a type cell opens ClassifiedGoodsListActivity with
 * the type's name and its id as parentId. Tapping a goods cell opens ProductListActivity, which
 * searches by the type's name against ServerUrl.searchProduct.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.ClassifiedGoodsListActivity;
import com.bravivio.sxdr.activity.ProductListActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.Fragment02Info;
import com.bravivio.sxdr.entity.TypeInfo;
import com.bravivio.sxdr.server.ServerUrl;

import java.util.ArrayList;
import java.util.List;

import self.androidbase.utils.DensityUtils;

public class Fragment02Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType: position 0 maps to headView and every other
     * position to goodView.
     */
    private int headView = 0;
    private int goodView = 1;
    /**
     * Outer rows, one Fragment02Info per position; the constructor replaces this list, and
     * getItemCount reports 0 when that list is null.
     */
    List<Fragment02Info> list = new ArrayList<>();

    Context context;

    public Fragment02Adapter(Context context, List<Fragment02Info> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself; the branch follows
        // the code from getItemViewType.
        return viewType == headView ? new HeadView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment02_headview, parent, false))
                : viewType == goodView ? new GoodView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment02_goodview, parent, false)) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every position reads its own Fragment02Info, so the list must have an entry for each
        // position up to getItemCount.
        final Fragment02Info fragment02Info = list.get(position);

        if (holder instanceof HeadView) {
            // Final so the click listener reads the same list the grid was built from; the grid's
            // index i matches the adapter's item i.
            final List<TypeInfo> typeInfos = fragment02Info.getTypeInfoList();
            // A new GridViewAdapter is built on every bind, so a recycled holder never keeps the
            // previous row's types.
            GridViewAdapter gridViewAdapter = new GridViewAdapter(context, typeInfos);
            ((HeadView) holder).gridView.setAdapter(gridViewAdapter);
            ((HeadView) holder).gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    context.startActivity(new Intent(context, ClassifiedGoodsListActivity.class)
                            .putExtra("typeName",typeInfos.get(i).getTypeName())
                            .putExtra("parentId",typeInfos.get(i).getTypeId()));
                }
            });
        } else if (holder instanceof GoodView) {
            // Goods rows read the same TypeInfo accessor; here each entry becomes a goods cell and
            // a search keyword.
            final List<TypeInfo> typeInfos = fragment02Info.getTypeInfoList();
            GoodGridViewAdapter gridViewAdapter = new GoodGridViewAdapter(context, typeInfos);
            ((GoodView) holder).grid_view.setAdapter(gridViewAdapter);

            ((GoodView) holder).grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The type name is sent twice, as the screen title and as the search keyword
                    // for the ServerUrl.searchProduct request.
                    context.startActivity(new Intent(context, ProductListActivity.class)
                            .putExtra("title",typeInfos.get(i).getTypeName())
                            .putExtra("searchKey",typeInfos.get(i).getTypeName())
                            .putExtra("url", ServerUrl.searchProduct));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three Fragment02Info entries, positions 0, 1 and 2 give headView, goodView
        // and goodView.
        return position == 0 ? headView : goodView;

    }


    public class HeadView extends RecyclerView.ViewHolder {
        GridView gridView;

        public HeadView(View itemView) {
            super(itemView);
            // Both row layouts expose their grid under the id grid_view, so each holder looks it
            // up the same way.
            gridView = itemView.findViewById(R.id.grid_view);

        }
    }

    public class GoodView extends RecyclerView.ViewHolder {
        GridView grid_view;

        public GoodView(View itemView) {
            super(itemView);
            grid_view = itemView.findViewById(R.id.grid_view);
        }
    }

    // 分类适配器
    public class GridViewAdapter extends BaseAdapter {

        List<TypeInfo> list;

        Context context;

        public GridViewAdapter(Context _context, List<TypeInfo> _list) {
            this.list = _list;
            this.context = _context;
        }

        @Override
        public int getCount() {
            // A null TypeInfo list throws here, so every row needs a non-null list.
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new cell is inflated on every call, and the recycled view argument is not reused.
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_fragment02_type, null);
            TextView tv_title = convertView.findViewById(R.id.tv_title);
            ImageView iv_type_head = convertView.findViewById(R.id.iv_type_head);
            // The empty-string prefix turns a null name into the text "null" instead of throwing.
            tv_title.setText("" + list.get(i).getTypeName());
            // Image paths are relative and get ServerUrl.mainUrl prepended before loading.
            AppContext.getInstance().displayImage(ServerUrl.mainUrl + list.get(i).getTypeImage(), iv_type_head);
            return convertView;
        }
    }

    // 商品适配器
    public class GoodGridViewAdapter extends BaseAdapter {

        List<TypeInfo> list;

        Context context;

        public GoodGridViewAdapter(Context _context, List<TypeInfo> _list) {
            this.list = _list;
            this.context = _context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_fragment02_good, null);

            LinearLayout ll_item = convertView.findViewById(R.id.ll_item);
            LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) ll_item.getLayoutParams();
            // In a two-column grid the even indices are left cells, so they also get a 5dp right
            // margin that spaces them from their right neighbour. For example, i=0 gets right and
            // bottom margins and i=1 gets only a bottom margin.
            if (i % 2 == 0) {
                Params.rightMargin = DensityUtils.dip2px(context, 5);
                Params.bottomMargin = DensityUtils.dip2px(context, 5);
            } else {
                Params.bottomMargin = DensityUtils.dip2px(context, 5);
            }
            // The params are set back on the view so the new margins take effect in layout.
            ll_item.setLayoutParams(Params);

            ImageView iv_type_head = convertView.findViewById(R.id.imageView);
            TextView tv_title = convertView.findViewById(R.id.tv_title);
            tv_title.setText("" + list.get(i).getTypeName());
            AppContext.getInstance().displayImage(ServerUrl.mainUrl + list.get(i).getTypeImage(), iv_type_head);

            return convertView;
        }
    }
}
