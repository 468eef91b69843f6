/*
 * Lists nearby map points of interest and lets the user pick one as an address. getView reuses or
 * inflates a row, and bindData shows the POI title and snippet, shows the location marker only
 * when the row's POI id equals poiId, and attaches a click handler. A click records the POI in
 * poiId, address and addressTitle, broadcasts the choice under three intent actions with its place
 * names and coordinates, and finishes the hosting Activity, so the context must be an Activity.
 * getAddress returns the last picked address text, which is empty before any pick.
 */
package com.bravivio.sxdr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.bravivio.sxdr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 周边地址的列表
 */
public class AddressAdapter extends BaseAdapter {
    private Context context; // 运行上下文
    private List<PoiItem> list; // 信息集合
    private LayoutInflater mInflater;
    public ImageLoader imageLoader;    //图片管理工具
    /**
     * Id of the last clicked POI; bindData compares each row against it to decide on the marker,
     * and as a public field a caller can set it before display.
     */
    public String poiId = "";
    /**
     * Province, city and ad names, snippet and title joined with no separator; with the parts "A",
     * "B", "C", "D" and "E" it becomes "ABCDE".
     */
    public String address = "";
    private String addressTitle = "";

    public AddressAdapter(Context context, List<PoiItem> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    public int getCount() {

        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Notifies the list view only when something was actually removed; a null or already empty
     * list leaves everything untouched.
     */
    public void clear() {
        if (list != null && list.size() > 0) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A fresh row is inflated whenever there is no recycled view or that view has no tag under
        // the key derived from this position; otherwise the holder stored under that key is
        // reused.
        if (convertView == null || convertView.getTag(2130903056 + position) == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_address01, null);
            mViewHolder.tv_address_desc = (TextView) convertView.findViewById(R.id.tv_address_desc);
            mViewHolder.tv_address_name = (TextView) convertView.findViewById(R.id.tv_address_name);
            mViewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            mViewHolder.img_location = (ImageView) convertView.findViewById(R.id.img_location);
            convertView.setTag(2130903056 + position);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag(2130903056 + position);
        }
        return bindData(position, convertView, mViewHolder);
    }

    private View bindData(final int position, View convertView, ViewHolder mViewHolder) {

        // Hiding the marker first matters because rows can be reused; it reappears below only for
        // the matching POI.
        mViewHolder.img_location.setVisibility(View.GONE);
        mViewHolder.tv_address_name.setText(list.get(position).getTitle());
        mViewHolder.tv_address_desc.setText(list.get(position).getSnippet());
        mViewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is written before the broadcasts, so getAddress and the marker check
                // reflect this pick.
                poiId = list.get(position).getPoiId();
                addressTitle = list.get(position).getTitle();
                address = list.get(position).getProvinceName() + list.get(position).getCityName() +
                        list.get(position).getAdName() + list.get(position).getSnippet() +
                        list.get(position).getTitle();
                // The three name extras are built as "" + name, so a missing name arrives as the
                // string "null"; the coordinates come from the POI's LatLonPoint, and a POI
                // without one would throw here.
                context.sendBroadcast(new Intent("setAddress").putExtra("xian",""+list.get(position).getAdName()).putExtra("shi",""+list.get(position).getCityName()).putExtra("sheng",""+list.get(position).getProvinceName()).
                        putExtra("setAddress", address).putExtra("lng", list.get(position).getLatLonPoint().getLongitude()).
                        putExtra("Lat", list.get(position).getLatLonPoint().getLatitude()));

                // Carries the same payload as the setAddress broadcast plus the bare title, for
                // receivers that listen for the title action.
                context.sendBroadcast(new Intent("setAddressTitle").putExtra("setAddressTitle", addressTitle).putExtra("xian",""+list.get(position).getAdName()).putExtra("shi",""+list.get(position).getCityName()).putExtra("sheng",""+list.get(position).getProvinceName()).
                        putExtra("setAddress", address).putExtra("lng", list.get(position).getLatLonPoint().getLongitude()).
                        putExtra("Lat", list.get(position).getLatLonPoint().getLatitude()));
                // Unlike address, this text puts a fixed literal between the snippet and the title
                // before it is sent with the setAddressToChat action.
                String addressText = list.get(position).getProvinceName() + list.get(position).getCityName() +
                        list.get(position).getAdName() + list.get(position).getSnippet() + "Reeye" +
                  list.get(position).getTitle();
                Log.d("STAG","AddressAdapter 124  "+addressText);
                context.sendBroadcast(new Intent("setAddressToChat").putExtra("address", addressText).putExtra("lng", list.get(position).getLatLonPoint().getLongitude()).
                        putExtra("Lat", list.get(position).getLatLonPoint().getLatitude()));
                ((Activity) context).finish();
            }
        });
        if (poiId.equals(list.get(position).getPoiId())) {
            mViewHolder.img_location.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    public String getAddress() {
        return address;
    }


    private class ViewHolder {
        TextView tv_address_desc, tv_address_name;
        ImageView img_location;
        LinearLayout ll_item;
    }
}
