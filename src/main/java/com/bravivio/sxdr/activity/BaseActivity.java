/*
 * Serves as the base for swipe-back screens. It holds the shared header views, a title setter and
 * two right-side controls of which only one shows at a time, and it listens for a "toGoodDesc"
 * broadcast for the activity's lifetime. onCreate registers the receiver and onDestroy unregisters
 * it, so subclasses that override either must call super. Subclasses set their content view, then
 * call beginView to bind the header views, and only after that may they call setMyTitle,
 * setMyRightText or setMyRightImage, which dereference those fields.
 */
package com.bravivio.sxdr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivio.androidhxbase.listener.ListenerUtil;
import com.bravivio.androidhxbase.listener.OnMyConnectionListener;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity implements View.OnClickListener {
    public LinearLayout ll_back;
    public TextView tv_title;
    public LinearLayout ll_right;
    public TextView tv_right;
    public ImageView iv_right;
    /**
     * Set to this activity in onCreate so anonymous listeners and subclasses can use it as their
     * Context.
     */
    public Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        registerBoradcastReceivers();

    }


    private void setCustomActionBar() {

    }

    /**
     * 初始化组价
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化事件
     */
    public abstract void initClick();

    /**
     * 注册广播监听
     */
    public void registerBoradcastReceivers() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("toGoodDesc");
        registerReceiver(mBroadcastReceivers, myIntentFilter);
    }
    /**
     * 广播接收者
     */

        private  BroadcastReceiver mBroadcastReceivers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("toGoodDesc") ){
                Toasts.showTips(context, R.mipmap.img_error, "去详情");
            }

        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceivers);
    }

    /**
     * Binds the header views from the content view, so setContentView must run first or the
     * lookups return null and setting the click listeners fails. Both ll_back and ll_right report
     * to the subclass's onClick. The connection listener is installed only when the stored user id
     * is non-empty. Its callbacks toast on server or network loss, log a login on another device
     * and ignore account removal.
     */
    public  void beginView(){
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        ll_right.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_right= (TextView) findViewById(R.id.tv_right);
        iv_right= (ImageView) findViewById(R.id.iv_right);
        if(!StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserId())) {
            ListenerUtil.getInstance().initMyConnectionListener(this, new OnMyConnectionListener() {
                @Override
                public void onAccountRemoved() {

                }

                @Override
                public void onAccountOtherDevicesLogin() {
                    L.d("NIU", "onAccountOtherDevicesLogin" + ":BaseActivity:账号在其他地方登陆");
                }

                @Override
                public void onConnectToServer() {
                    Toast.makeText(BaseActivity.this, "无法连接服务器", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNetworkIsNotAvailable() {
                    Toast.makeText(BaseActivity.this, "无法连接网络", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void setMyTitle(String string){
        tv_title.setText(string);
    }
    /**
     * Shows the text and hides the image so the right slot holds one control at a time;
     * setMyRightImage does the reverse.
     */
    public void setMyRightText(String string){
        tv_right.setText(string);
        tv_right.setVisibility(View.VISIBLE);
        iv_right.setVisibility(View.GONE);
    }
    public void setMyRightImage(int res){
        iv_right.setImageResource(res);
        tv_right.setVisibility(View.GONE);
        iv_right.setVisibility(View.VISIBLE);
    }
}
