/*
 * ListView adapter for the reward balance records. Each row shows the flow type text, the amount
 * followed by "元" and the record time. Rows are recycled through convertView, with a ViewHolder
 * kept in the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.entity.UserMoneyRecord;

import java.util.List;

/**
 * 奖励余额明细
 */
public class MoneyRecordAdapter extends BaseAdapter {
    private List<UserMoneyRecord> list;
    private LayoutInflater mInflater;

    public MoneyRecordAdapter(Context context, List<UserMoneyRecord> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A null convertView means a fresh row, which is inflated and tagged with a new holder. A
        // recycled row reuses the holder from its tag and skips the lookups.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_money_record, parent, false);
            mViewHolder.tv_flowTypeStr = (TextView) convertView.findViewById(R.id.tv_flowTypeStr);
            mViewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            mViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        UserMoneyRecord record = list.get(position);
        mViewHolder.tv_flowTypeStr.setText("" + record.getFlowTypeStr());
        // The amount is joined as is, without formatting, so 12.5 shows as "12.5元".
        mViewHolder.tv_money.setText(record.getRecordMoney() + "元");
        mViewHolder.tv_time.setText("" + record.getRecordDateTime());
        return convertView;
    }

    /**
     * Lives in the row's tag, so every recycled row carries the views it needs.
     */
    class ViewHolder {
        TextView tv_flowTypeStr, tv_money, tv_time;
    }
}
