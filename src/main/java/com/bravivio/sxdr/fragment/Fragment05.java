/*
 * Shows the shopping cart page: a ShopCartView inside a container when a user is signed in, or a
 * login prompt when not. onActivityCreated finds the views, adds the cart view and registers for
 * the logout broadcast. onResume switches between cart and prompt based on whether AppContext
 * holds a user id, then asks the cart view to refresh its address. A logout broadcast reruns
 * onResume.
 */
package com.bravivio.sxdr.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.LoginActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.ShopCartView;

/**
 * 购物车
 */
public class Fragment05 extends Fragment implements View.OnClickListener {

    private FrameLayout ll_cart;
    private LinearLayout ll_doLogin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment05, container, false);
    }

    /**
     * Only logout is handled. Rerunning onResume hides the cart and shows the login prompt.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("onRefLogout")) {
                onResume();
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("onRefLogout");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration on the same activity made in onActivityCreated.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    private View view05;

    ShopCartView shopCartView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same rule as the profile page: shown on API 21 and above, hidden below.
        view05 = getActivity().findViewById(R.id.view05);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view05.setVisibility(View.VISIBLE);
        } else {
            view05.setVisibility(View.GONE);
        }
        ll_cart = (FrameLayout) getActivity().findViewById(R.id.ll_cart);
        ll_doLogin = (LinearLayout) getActivity().findViewById(R.id.ll_doLogin);
        ll_doLogin.setOnClickListener(this);
        // The cart view is built in code and placed inside ll_cart, so hiding ll_cart also hides
        // the cart.
        shopCartView = new ShopCartView(getActivity(), false);
        ll_cart.addView(shopCartView);
        registerBoradcastReceiver();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
            ll_cart.setVisibility(View.VISIBLE);
            ll_doLogin.setVisibility(View.GONE);
        } else {
            ll_doLogin.setVisibility(View.VISIBLE);
            ll_cart.setVisibility(View.GONE);
        }
        // Runs whether or not a user is signed in. It relies on shopCartView having been created
        // in onActivityCreated, which the lifecycle runs before onResume.
        shopCartView.refAddress();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_doLogin:
                // After login the user returns to this fragment, and its onResume then shows the
                // cart.
                startActivity(new Intent(getContext(), LoginActivity.class));
                break;
        }
    }
}
