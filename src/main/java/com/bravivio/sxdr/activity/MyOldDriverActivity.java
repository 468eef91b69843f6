/*
 * Shows a title screen with a share button; the right button shares a text that embeds the
 * userPhone extra, together with an image URL, through AppContext.showShare. If the intent has no
 * extras, userPhone stays null and the text reads "null".
 */
package com.bravivio.sxdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;

public class MyOldDriverActivity extends BaseActivity {

	private String userPhone;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_old_driver);
		if(getIntent().getExtras()!=null){
			userPhone= (String) getIntent().getExtras().get("userPhone");
		}

		beginView();
		initView();
		initData();
		initClick();
	}
	@Override
	public void initView() {
		setMyTitle("我是老司机");
		setMyRightImage(R.mipmap.img_share);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initClick() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ll_back:
				finish();
				break;
			case R.id.ll_right:
				AppContext.getInstance().showShare("快来加入我的专车吧,赢取奖励吧!请在拼车界面搜索"+userPhone+"就可以啦!","http://img.example/share_logo.png");

				break;
		}
	}
}
