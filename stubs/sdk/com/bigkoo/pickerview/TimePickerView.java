// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview): a dialog of year, month,
// day, hour and minute wheels that hands the chosen Date to its listener on "确定".
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds an AlertDialog of five NumberPicker wheels and ignores the Type argument; 确定 hands the
 * wheels' values to the listener as a Date with zero seconds. A year or month change resets the
 * day wheel's top to that month's length (February 2024 gives 29). setTime sets that top itself,
 * because a programmatic setValue fires no change listener.
 */
public class TimePickerView {
    public enum Type {
        ALL
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final NumberPicker year, month, day, hour, minute;
    private final AlertDialog dialog;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        LinearLayout wheels = new LinearLayout(context);
        year = wheel(context, wheels, 1990, 2100);
        month = wheel(context, wheels, 1, 12);
        day = wheel(context, wheels, 1, 31);
        hour = wheel(context, wheels, 0, 23);
        minute = wheel(context, wheels, 0, 59);
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                day.setMaxValue(calendar(1).getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
        dialog = new AlertDialog.Builder(context)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onTimeSelect(calendar(day.getValue()).getTime());
                        }
                    }
                })
                .create();
    }

    private static NumberPicker wheel(Context context, LinearLayout wheels, int min, int max) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private Calendar calendar(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, dayOfMonth, hour.getValue(), minute.getValue());
        return calendar;
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        year.setValue(calendar.get(Calendar.YEAR));
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minute.setValue(calendar.get(Calendar.MINUTE));
    }

    /**
     * Whether the wheels wrap around past their ends.
     */
    public void setCyclic(boolean cyclic) {
        for (NumberPicker wheel : new NumberPicker[]{year, month, day, hour, minute}) {
            wheel.setWrapSelectorWheel(cyclic);
        }
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
