/*
 * Three-level place picker. assets/city.json is parsed once into nested LinkedHashMaps, keeping
 * the file's order. updateShi rebuilds the city wheel for the current province and then calls
 * updateXian, which rebuilds the district wheel for the current city. onChanged chains these, so a
 * province change refreshes both lower wheels and a city change refreshes only the districts.
 * Confirm broadcasts the city and district; the province is not sent.
 */
package com.bravivio.sxdr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.SanJiSelect.OnWheelChangedListener;
import com.bravivio.sxdr.SanJiSelect.WheelAdapter;
import com.bravivio.sxdr.SanJiSelect.WheelView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 省市区三级选择; 确定后发送"showAddress"广播, 带shi(市)和xian(区)。
 * 地区数据: assets/city.json, {省: {市: [区]}}
 */
public class SanJiSelectorDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {
    private WheelView wheel_sheng, wheel_shi, wheel_xian;
    /**
     * LinkedHashMap keeps the key order of the JSON, so every wheel lists entries in file order.
     */
    private LinkedHashMap<String, LinkedHashMap<String, List<String>>> places;
    private List<String> shengList, shiList, xianList;

    /**
     * isShow: 调用处都传true, 只有这一种选择方式
     */
    public SanJiSelectorDialog(Context context, int themeResId, boolean isShow) {
        super(context, themeResId);
        setContentView(R.layout.layout_selector_dialog);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A failure to read the asset becomes a RuntimeException, so the dialog cannot be built
        // without city.json.
        try {
            InputStream in = context.getAssets().open("city.json");
            places = JSON.parseObject(in, new TypeReference<LinkedHashMap<String, LinkedHashMap<String, List<String>>>>() {
            }.getType());
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        ((TextView) findViewById(R.id.tv_title)).setText("选择城市");
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        wheel_sheng = (WheelView) findViewById(R.id.wheel_sheng);
        wheel_shi = (WheelView) findViewById(R.id.wheel_shi);
        wheel_xian = (WheelView) findViewById(R.id.wheel_xian);
        // The province keys are copied into a list so that a wheel index can pick a key.
        shengList = new ArrayList<>(places.keySet());
        wheel_sheng.setAdapter(listAdapter(shengList));
        wheel_sheng.setOnWheelChangedListener(this);
        wheel_shi.setOnWheelChangedListener(this);
        // This fills the city and district wheels for whichever province wheel_sheng shows at
        // first.
        updateShi();
    }

    /**
     * Package-private so that ErJiSelectorDialog can reuse it. The adapter reads the given list
     * directly rather than a copy, taking its size and items from that list.
     */
    static WheelAdapter listAdapter(final List<String> items) {
        return new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return items.size();
            }

            @Override
            public String getItem(int index) {
                return items.get(index);
            }

            @Override
            public int getMaximumLength() {
                return -1;
            }
        };
    }

    private void updateShi() {
        // The keys of the current province's map become the city list, in file order.
        shiList = new ArrayList<>(places.get(shengList.get(wheel_sheng.getCurrentItem())).keySet());
        wheel_shi.setAdapter(listAdapter(shiList));
        updateXian();
    }

    private void updateXian() {
        // xianList is the list stored inside places itself, taken by province and then by city.
        xianList = places.get(shengList.get(wheel_sheng.getCurrentItem())).get(shiList.get(wheel_shi.getCurrentItem()));
        wheel_xian.setAdapter(listAdapter(xianList));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // wheel_xian has no listener, since nothing depends on it until confirm reads its current
        // item.
        if (wheel == wheel_sheng) {
            updateShi();
        } else if (wheel == wheel_shi) {
            updateXian();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                // shiList and xianList are rebuilt on every wheel change, so they always match the
                // wheels when confirm reads them.
                getContext().sendBroadcast(new Intent("showAddress")
                        .putExtra("shi", shiList.get(wheel_shi.getCurrentItem()))
                        .putExtra("xian", xianList.get(wheel_xian.getCurrentItem())));
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
