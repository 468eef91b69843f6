/*
 * Shows the user's profile page: nickname, avatar, membership row, balances, an eight-cell
 * shortcut grid and rows that open order and account screens. onCreateView inflates the layout.
 * onActivityCreated then finds the views through the host activity, builds the grid, wires the
 * click handlers and registers a receiver for two refresh broadcasts. onResume fills the views
 * from the user held by AppContext and fetches the current balance from the server, or resets the
 * views to placeholders when no user id is stored. The receiver simply reruns onResume, and most
 * taps open their screen only when a user id is present.
 */
package com.bravivio.sxdr.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import com.bravivio.sxdr.activity.AccountManagementActivity;
import com.bravivio.sxdr.activity.CollectionActviity;
import com.bravivio.sxdr.activity.CouponActivity;
import com.bravivio.sxdr.activity.InviteFriendsActivity;
import com.bravivio.sxdr.activity.JoinUsActivity;
import com.bravivio.sxdr.activity.LoginActivity;
import com.bravivio.sxdr.activity.OpenInvoiceActviity;
import com.bravivio.sxdr.activity.OrderActivity;
import com.bravivio.sxdr.activity.PriceDescActivity;
import com.bravivio.sxdr.activity.SystemInfoActivity;
import com.bravivio.sxdr.activity.UserCenterActivity;
import com.bravivio.sxdr.activity.WebActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.Fragment04TypeInfo;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 */
public class Fragment04 extends Fragment implements View.OnClickListener {

    /**
     * Grid of shortcut cells, filled and given its click listener in onActivityCreated.
     */
    private GridView my_gridview;
    /**
     * The same list instance is handed to the adapter, so its order is also the position order
     * that the item click handler switches on.
     */
    private List<Fragment04TypeInfo> fragment04TypeInfoList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is not attached here. Its views are reached later through
        // getActivity().findViewById, which only finds them once this layout is in the activity's
        // hierarchy, so all lookups wait until onActivityCreated.
        return inflater.inflate(R.layout.layout_fragment04, container, false);
    }

    /**
     * Registers on the host activity for the two refresh actions. It is called from
     * onActivityCreated and paired with the unregister call in onDestroy.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("onRefLogout");
        myIntentFilter.addAction("onRefUserInfo");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration made on the same activity, so broadcasts stop reaching this
        // fragment once it is destroyed.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Both accepted actions get the same reaction: rerun onResume so the page is redrawn from
     * whatever user AppContext now holds.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only these two action strings, so one of the branches always
            // matches.
            if (action.equals("onRefLogout")) {
                onResume();
            } else if (action.equals("onRefUserInfo")) {
                onResume();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // An empty user id is treated as signed out. Every login check in this class uses this
        // same test.
        if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
            UserInfo userInfo = AppContext.getInstance().getUserInfo();
            tv_phone.setText(userInfo.getUserNickName());
            ll_huiyuan.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(userInfo.getUserHeadImg()))
                AppContext.getInstance().displayImage(userInfo.getUserHeadImg(), iv_frag04_head);

            // The user id is passed for both id parameters. The reply arrives as a Message whose
            // obj is cast to UserInfo, and only the balance is taken from it; the other fields
            // come from the cached user. new Handler() binds to the calling thread's looper, which
            // is the main thread here, so the callback may touch views.
            ServerRequest.refUserInfo(getActivity(), userInfo.getUserId(), userInfo.getUserId(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // This local shadows the outer userInfo and holds the server's copy.
                    UserInfo userInfo = (UserInfo) msg.obj;
                    tv_balance.setText(userInfo.getBalance());
                }
            });

            // Concatenating with an empty string turns whatever getVipName returns into a String
            // before it is set.
            tv_vip_name.setText("" + userInfo.getVipName());
            tv_price_01.setText(userInfo.getBalanceA());
            tv_price_02.setText(userInfo.getBalanceB());
        } else {
            // Signed-out state: prompt text, membership row hidden, default head image, and every
            // amount set to 0.00.
            tv_phone.setText("请登录");
            ll_huiyuan.setVisibility(View.GONE);

            iv_frag04_head.setImageResource(R.drawable.androidhxbase_img_def_userhead);
            tv_balance.setText("0.00");

            tv_price_01.setText("0.00");
            tv_price_02.setText("0.00");
        }

    }

    private View view04;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view is shown on API 21 and above and hidden on older versions.
        view04 = getActivity().findViewById(R.id.view04);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view04.setVisibility(View.VISIBLE);
        } else {
            view04.setVisibility(View.GONE);
        }
        // Registration happens each time onActivityCreated runs. The matching unregister is in
        // onDestroy.
        registerBoradcastReceiver();

        // Each entry pairs a drawable resource with the label that the adapter draws into its
        // cell.
        Fragment04TypeInfo fragment04TypeInfo = new Fragment04TypeInfo();
        fragment04TypeInfo.setRes(R.mipmap.img_fragment_type_01);
        fragment04TypeInfo.setTypeName("邀请好友");

        Fragment04TypeInfo fragment04TypeInfo1 = new Fragment04TypeInfo();
        fragment04TypeInfo1.setRes(R.mipmap.img_fragment_type_02);
        fragment04TypeInfo1.setTypeName("抵扣券");

        Fragment04TypeInfo fragment04TypeInfo2 = new Fragment04TypeInfo();
        fragment04TypeInfo2.setRes(R.mipmap.img_fragment_type_03);
        fragment04TypeInfo2.setTypeName("我的收藏");

        Fragment04TypeInfo fragment04TypeInfo3 = new Fragment04TypeInfo();
        fragment04TypeInfo3.setRes(R.mipmap.img_fragment_type_04);
        fragment04TypeInfo3.setTypeName("账号管理");

        Fragment04TypeInfo fragment04TypeInfo4 = new Fragment04TypeInfo();
        fragment04TypeInfo4.setRes(R.mipmap.img_fragment_type_05);
        fragment04TypeInfo4.setTypeName("我的会员");

        Fragment04TypeInfo fragment04TypeInfo5 = new Fragment04TypeInfo();
        fragment04TypeInfo5.setRes(R.mipmap.img_fragment_type_06);
        fragment04TypeInfo5.setTypeName("客服中心");

        Fragment04TypeInfo fragment04TypeInfo6 = new Fragment04TypeInfo();
        fragment04TypeInfo6.setRes(R.mipmap.img_fragment_type_07);
        fragment04TypeInfo6.setTypeName("加入我们");

        Fragment04TypeInfo fragment04TypeInfo7 = new Fragment04TypeInfo();
        fragment04TypeInfo7.setRes(R.mipmap.img_fapiao);
        fragment04TypeInfo7.setTypeName("开设发票");

        // This order fixes grid positions 0 to 7: invite, coupon, collection, account, membership,
        // service, join, invoice. Moving an entry changes which screen a cell opens. The list is
        // emptied first, as this runs again when the view is made anew.
        fragment04TypeInfoList.clear();
        fragment04TypeInfoList.add(fragment04TypeInfo);
        fragment04TypeInfoList.add(fragment04TypeInfo1);
        fragment04TypeInfoList.add(fragment04TypeInfo2);
        fragment04TypeInfoList.add(fragment04TypeInfo3);
        fragment04TypeInfoList.add(fragment04TypeInfo4);
        fragment04TypeInfoList.add(fragment04TypeInfo5);
        fragment04TypeInfoList.add(fragment04TypeInfo6);
        fragment04TypeInfoList.add(fragment04TypeInfo7);

        // The adapter keeps a reference to the list rather than a copy, so changes to the list
        // show up on the next redraw.
        GridViewAdapter gridViewAdapter = new GridViewAdapter(getActivity(), fragment04TypeInfoList);

        my_gridview = (GridView) getActivity().findViewById(R.id.my_gridview);
        my_gridview.setAdapter(gridViewAdapter);
        getActivity().findViewById(R.id.ll_set).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_all_order).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_user_center).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_my_b).setOnClickListener(this);
        // onResume writes to this field and the other view fields assigned below. This works
        // because the fragment lifecycle runs onActivityCreated before onResume.
        iv_frag04_head = (ImageView) getActivity().findViewById(R.id.iv_frag04_head);
        my_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i follows the list order. Cells 0 (invite) and 5 (service center, a
                // WebActivity given ServerUrl.question as "url") open even when signed out. Every
                // other cell does nothing without a user id. Cell 4 also opens WebActivity, with
                // ServerUrl.member.
                if (i == 1) {
                    if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                        startActivity(new Intent(getActivity(), CouponActivity.class));
                } else if (i == 2) {
                    if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                        startActivity(new Intent(getActivity(), CollectionActviity.class));
                } else if (i == 3) {
                    if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                        startActivity(new Intent(getActivity(), AccountManagementActivity.class));
                } else if (i == 0) {
                    startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
                } else if (i == 4) {
                    if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                        startActivity(new Intent(getActivity(), WebActivity.class).putExtra("url", ServerUrl.member));
                } else if (i == 5) {
                    startActivity(new Intent(getActivity(), WebActivity.class).putExtra("url", ServerUrl.question));
                } else if (i == 6) {
                    if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                        startActivity(new Intent(getActivity(), JoinUsActivity.class));
                } else if (i == 7) {
                    if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                        startActivity(new Intent(getActivity(), OpenInvoiceActviity.class));
                }
            }
        });

        // Set here and written both by onResume and by the server callback it starts.
        tv_balance = (TextView) getActivity().findViewById(R.id.tv_balance);

        // Five order rows, each routed in onClick to OrderActivity with its own "index" extra.
        getActivity().findViewById(R.id.ll_order_01).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_order_02).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_order_03).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_order_04).setOnClickListener(this);
        getActivity().findViewById(R.id.ll_order_05).setOnClickListener(this);


        tv_phone = (TextView) getActivity().findViewById(R.id.tv_phone);

        ll_huiyuan = (LinearLayout) getActivity().findViewById(R.id.ll_huiyuan);
        tv_vip_name = (TextView) getActivity().findViewById(R.id.tv_vip_name);
        tv_price_01 = (TextView) getActivity().findViewById(R.id.tv_price_01);
        tv_price_02 = (TextView) getActivity().findViewById(R.id.tv_price_02);
        getActivity().findViewById(R.id.ll_system).setOnClickListener(this);

    }

    private TextView tv_phone, tv_balance;
    private ImageView iv_frag04_head;

    private TextView tv_vip_name, tv_price_01, tv_price_02;
    private LinearLayout ll_huiyuan;

    /**
     * Adapter over the shortcut list: the count is the list size and each item id is its position.
     */
    public class GridViewAdapter extends BaseAdapter {

        List<Fragment04TypeInfo> list;
        Context context;

        public GridViewAdapter(Context _context, List<Fragment04TypeInfo> _list) {
            list = _list;
            context = _context;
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

            // A new cell is inflated on every call, and the passed-in view is replaced by it.
            view = LayoutInflater.from(context).inflate(R.layout.item_myhome_type, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            TextView tv_typename = (TextView) view.findViewById(R.id.tv_typename);

            // The icon is applied as the ImageView's background, not its source image.
            img.setBackgroundResource(list.get(i).getRes());
            tv_typename.setText(list.get(i).getTypeName());
            return view;
        }
    }

    @Override
    public void onClick(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Dispatches on the clicked view's id. Every case except ll_user_center does nothing when
        // no user id is stored.
        switch (view.getId()) {
            case R.id.ll_system:
                if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                    startActivity(new Intent(getActivity(), SystemInfoActivity.class));
                break;
            case R.id.ll_set:
                if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                    startActivity(new Intent(getActivity(), AccountManagementActivity.class));
                break;
            case R.id.ll_user_center:
                // The only route that reacts when signed out: it opens LoginActivity then, and
                // UserCenterActivity otherwise.
                if (StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else {
                    startActivity(new Intent(getActivity(), UserCenterActivity.class));
                }

                break;
            case R.id.ll_my_b:
                if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                    startActivity(new Intent(getActivity(), PriceDescActivity.class));
                break;
            case R.id.ll_all_order:
                if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                    startActivity(new Intent(getActivity(), OrderActivity.class));
                break;
            // The five order rows send "index" values 0, 1, 2, 3 and 5, in that order.
            case R.id.ll_order_01:
                if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                    startActivity(new Intent(getActivity(), OrderActivity.class).putExtra("index", 0));
                break;
            case R.id.ll_order_02:
                if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                    startActivity(new Intent(getActivity(), OrderActivity.class).putExtra("index", 1));
                break;
            case R.id.ll_order_03:
                if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                    startActivity(new Intent(getActivity(), OrderActivity.class).putExtra("index", 2));
                break;
            case R.id.ll_order_04:
                if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                    startActivity(new Intent(getActivity(), OrderActivity.class).putExtra("index", 3));
                break;
            case R.id.ll_order_05:
                if (!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId()))
                    startActivity(new Intent(getActivity(), OrderActivity.class).putExtra("index", 5));
                break;
        }
    }
}
