/*
 * Shows an invite screen with a fixed remote head image and a share button that passes a fixed
 * invitation text and the same image address to AppContext.showShare. The back control closes the
 * screen.
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;

public class InviteFriendsActivity extends BaseActivity {


    private ImageView iv_head;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_invite_friends);
        beginView();
        initView();
        initData();
        initClick();
    }


    @Override
    public void initView() {
        setMyTitle("邀请好友");
        iv_head = (ImageView) findViewById(R.id.iv_head);
        // The share button routes into this activity's onClick, which handles it by view id.
        findViewById(R.id.tv_share).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Image loading is delegated to AppContext, which is given the same address that the share
        // call sends.
        AppContext.getInstance().displayImage("http://img.example/invite_head.png",
                iv_head);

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
            case R.id.tv_share:
                AppContext.getInstance().showShare("快来加入我吧!", "http://img.example/invite_head.png");
                break;

        }
    }
}
