/*
 * Shows one user's avatar and nickname in a row inflated into itself; tapping it opens
 * UserInfoActivity with that user's id under "userId".
 */
package com.bravivio.sxdr.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.UserInfoActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.util.StringUtils;

/**
 * 老司机
 */
public class LSJView extends FrameLayout {
    Context context;
    ImageView iv_head;
    TextView tv_name;

    public LSJView(Context context, final UserInfo userInfo) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_laosiji, this);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        // An empty head image skips loading, so the layout's default image stays.
        if (!StringUtils.isEmpty(userInfo.getUserHeadImg())) {
            AppContext.getInstance().displayImage(userInfo.getUserHeadImg(), iv_head);
        }
        // Concatenating with "" makes a null nickname display as the text "null".
        tv_name.setText("" + userInfo.getUserNickName());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, UserInfoActivity.class).putExtra("userId", userInfo
                        .getUserId()));
            }
        });
    }
}
