/*
 * Shows the longitude and latitude from the "lng" and "lat" extras as two lines of text under the
 * title "位置".
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bravivio.sxdr.R;

/**
 * 位置: the place of a location message in the chat (extras "lng" and "lat").
 */
public class ShowLocationActivity extends BaseActivity {

    /**
     * Both values stay 0.0 when there are no extras. Bundle.getDouble also returns 0.0 for a
     * missing key.
     */
    private double lng, lat;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_show_location);
        if (getIntent().getExtras() != null) {
            lng = getIntent().getExtras().getDouble("lng");
            lat = getIntent().getExtras().getDouble("lat");
        }
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("位置");
    }

    /**
     * The doubles are joined to the labels in Java's default format, so 116.4 shows as "经度:
     * 116.4".
     */
    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_lng)).setText("经度: " + lng);
        ((TextView) findViewById(R.id.tv_lat)).setText("纬度: " + lat);
    }

    @Override
    public void initClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
