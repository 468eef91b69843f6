/*
 * Bottom sheet with two wheels. wheel_sheng lists today and the next two days as yyyy-MM-dd, and
 * wheel_shi lists five fixed two-hour slots. The third wheel of the shared layout is hidden. Both
 * wheels are backed by SanJiSelectorDialog.listAdapter. Confirm broadcasts "showTime" with the
 * chosen date and slot, then closes; cancel only closes.
 */
package com.bravivio.sxdr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.SanJiSelect.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 配送时间选择: 日期(今天起三天)和时间段; 确定后发送"showTime"广播, sheng为日期, shi为时间段
 */
public class ErJiSelectorDialog extends Dialog implements View.OnClickListener {
    /**
     * Five back-to-back two-hour slots from 09:00 to 19:00. A wheel index maps straight to an
     * entry in this list.
     */
    private static final List<String> TIMES = Arrays.asList("09:00-11:00", "11:00-13:00", "13:00-15:00",
            "15:00-17:00", "17:00-19:00");
    private WheelView wheel_sheng, wheel_shi;
    private List<String> days = new ArrayList<>();

    /**
     * isShow: 调用处传true, 只有这一种选择方式
     */
    public ErJiSelectorDialog(Context context, int themeResId, boolean isShow) {
        super(context, themeResId);
        setContentView(R.layout.layout_selector_dialog);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The days are computed once, when the dialog is built. Calendar.add rolls over month and
        // year ends, so opening on the last day of a month still gives three consecutive dates.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 3; i++) {
            days.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        ((TextView) findViewById(R.id.tv_title)).setText("选择配送时间");
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        // Only two levels are needed, so the district wheel is hidden.
        findViewById(R.id.wheel_xian).setVisibility(View.GONE);
        wheel_sheng = (WheelView) findViewById(R.id.wheel_sheng);
        wheel_shi = (WheelView) findViewById(R.id.wheel_shi);
        wheel_sheng.setAdapter(SanJiSelectorDialog.listAdapter(days));
        wheel_shi.setAdapter(SanJiSelectorDialog.listAdapter(TIMES));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                // getCurrentItem indexes the same lists that back the adapters, so the values sent
                // match what the wheels show.
                getContext().sendBroadcast(new Intent("showTime")
                        .putExtra("sheng", days.get(wheel_sheng.getCurrentItem()))
                        .putExtra("shi", TIMES.get(wheel_shi.getCurrentItem())));
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
