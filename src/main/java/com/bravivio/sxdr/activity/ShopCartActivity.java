package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.view.ShopCartView;

/**
 * 购物车, opened from the product lists. The cart view brings its own navigation bar, whose back
 * button is shown here.
 */
public class ShopCartActivity extends BaseActivity {

    private ShopCartView shopCartView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shop_cart);
        initView();
        beginView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        shopCartView = new ShopCartView(context, true);
        ((FrameLayout) findViewById(R.id.ll_cart)).addView(shopCartView);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {

    }

    /**
     * Reloads the default address and then the cart, also after an address was picked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        shopCartView.refAddress();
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
