/*
 * Shows the current user's contacts in a list with sticky letter headers. onCreate reads the
 * isShow extra, builds the views, starts loading contacts from ServerUrl.showContact and registers
 * a receiver. The receiver reloads the list on "onRefUser" and shows the red dot on "showRedDian".
 * getData replaces userInfoList and sets each contact's uId from its first letter. The adapter
 * uses that uId as both header id and item id, so adjacent contacts with the same letter share one
 * header. Tapping a row opens that user's profile, and tapping the new-friends row opens
 * NewUserActivity and hides the red dot.
 */
package com.bravivio.sxdr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravivio.androidhxbase.view.XCRoundRectImageView;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MailListActivity extends BaseActivity{

	private StickyListHeadersListView stickylist;
	private MyAdapter myAdapter;
	private List<UserInfo> userInfoList = new ArrayList<>();
	/**
	 * Stays false when the intent has no extras; initData shows the red dot only when this is
	 * true.
	 */
	private boolean isShow=false;

	/**
	 * Found in initView, so it is set before initData and before the receiver is registered; both
	 * of them touch it.
	 */
	View iv_red_dian;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_maillist);
		if(getIntent().getExtras()!=null){
			isShow=getIntent().getExtras().getBoolean("isShow");
		}
		beginView();
		// initView must run before initData, because initData reads iv_red_dian, which initView
		// assigns.
		initView();
		initData();
		initClick();
		// Registered last, once the views exist, and paired with unregisterReceiver in onDestroy.
		registerBoradcastReceiver();
	}


	/*消息广播接收 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("onRefUser")){
				getData();
			}else if(action.equals("showRedDian")){
				iv_red_dian.setVisibility(View.VISIBLE);
			}
		}
	};

	/*注册消息广播*/
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("onRefUser");
		myIntentFilter.addAction("showRedDian");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/*注销消息广播*/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}


	@Override
	public void initView() {
		setMyTitle("通讯录");
		findViewById(R.id.ll_new_f).setOnClickListener(this);
		stickylist = (StickyListHeadersListView) findViewById(R.id.stickylist);
		myAdapter = new MyAdapter();
		stickylist.setAdapter(myAdapter);
		getData();
		iv_red_dian=findViewById(R.id.iv_red_dian);
	}

	@Override
	public void initData() {
		if(isShow){
			iv_red_dian.setVisibility(View.VISIBLE);
		}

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
			case R.id.ll_new_f:
				startActivity(new Intent(context,NewUserActivity.class));
				iv_red_dian.setVisibility(View.GONE);
				break;
		}
	}

	public void getData(){
		Map<String,Object> map =new HashMap<>();
		// Relies on AppContext already holding a user, since getUserId is called on the result
		// without a null check.
		map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
		com.bravivio.sxdr.server.ServerRequest.requestHttp(context, ServerUrl.showContact, map,"加载中", new ServerResultListener() {
			@Override
			public void onSuccess(String result, String msg) {
				List<UserInfo> userInfos = JSON.parseArray(result,UserInfo.class);
				// Clearing first makes a reload replace the list; a null or empty result leaves
				// the list empty.
				userInfoList.clear();
				if(userInfos!=null&&userInfos.size()>0){
					for(int i=0;i<userInfos.size();i++){
						// The first char of the letter becomes a numeric group key, so "A" gives
						// 65 and every "A" contact shares header id 65. Each contact therefore
						// needs a non-empty markNameLetter.
						userInfos.get(i).setuId((int) userInfos.get(i).getMarkNameLetter().charAt(0));
					}
					userInfoList.addAll(userInfos);
				}
				L.d("NEW","userInfoList:"+userInfoList.size());
				myAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String err) {
				Toasts.showTips(context,R.mipmap.img_error,err);
			}
		});


	}


	/**
	 * Reads userInfoList directly, so it only shows new data after notifyDataSetChanged in
	 * getData.
	 */
	public class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter,View.OnClickListener {

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_head_maillist, parent,false);
			}
			TextView tv_head = (TextView) convertView.findViewById(R.id.tv_head);
			// Header text is the letter of the first row in the group; adding "" turns it into a
			// String.
			tv_head.setText(userInfoList.get(position).getMarkNameLetter() + "");
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Equal ids on adjacent rows are what make the sticky list draw one shared header for
			// them.
			return userInfoList.get(position).getuId();
		}

		@Override
		public int getCount() {
			return userInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return userInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return userInfoList.get(position).getuId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_maillist, parent,false);
			XCRoundRectImageView imgHead = convertView.findViewById(R.id.imgHead);
			TextView tv_title = convertView.findViewById(R.id.tv_titles);
			LinearLayout ll_item = convertView.findViewById(R.id.ll_item);

			tv_title.setText(userInfoList.get(position).getMarkName());

			// An empty image URL, or an exception thrown while displaying it, both fall back to
			// the default avatar.
			if(!StringUtils.isEmpty(userInfoList.get(position).getUserHeadImg())){
				try{
					AppContext.getInstance().displayImage(userInfoList.get(position).getUserHeadImg(), imgHead);
				}catch (Exception e){
					imgHead.setImageResource(R.drawable.androidhxbase_img_def_userhead);
				}

			}else{
				imgHead.setImageResource(R.drawable.androidhxbase_img_def_userhead);
			}

			ll_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// position is final so this listener opens the profile of the row it was bound
					// to.
					context.startActivity(new Intent(context, UserInfoActivity.class).putExtra("userId", userInfoList.get(position).getUserId()));
				}
			});
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()){

			}
		}
	}
}
