/*
 * Shows a feed of posts in a RecyclerView inside a pull-to-refresh layout, fetched from the url
 * extra for the given userId. A refresh requests page 1 and replaces dynamicInfoList. Loading more
 * raises page and appends, then rolls page back on an empty or failed result. The "ShowPlView"
 * broadcast records which post and comment a reply targets and opens the comment bar. tv_send
 * posts the comment through ServerRequest.sendPl, and handler then clears the bar and inserts the
 * returned comment into that post. The "CircleAriendsActiivtyOnRef" broadcast scrolls to the top
 * and refreshes, and the right title button offers a text or a video post.
 */
package com.bravivio.sxdr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.ManCircleAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.CommentInfo;
import com.bravivio.sxdr.entity.DynamicInfo;
import com.bravivio.sxdr.entity.GroupInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.titleMenu.ActionItem;
import com.bravivio.sxdr.titleMenu.TitlePopup;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import self.androidbase.utils.ViewUtils;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

public class ManCircleActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{

    private String url,userId,title;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView recycler_view;
    private ManCircleAdapter manCircleAdapter;
    private List<DynamicInfo> dynamicInfoList = new ArrayList<>();
    private TitlePopup titlePopup;
    /**
     * Only stays true when the intent has no extras at all; with extras but no "isShowAdd" key,
     * getBoolean returns false and the add button is hidden.
     */
    private boolean isShowAdd=true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_man_circle);
        if(getIntent().getExtras()!=null){
            url=getIntent().getExtras().getString("url");
            userId=getIntent().getExtras().getString("userId");
            title=getIntent().getExtras().getString("title");
            isShowAdd=getIntent().getExtras().getBoolean("isShowAdd");
        }
        beginView();
        initView();
        initData();
        initClick();
        registerBoradcastReceiver();
    }


    /*消息广播接收 */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("CircleAriendsActiivtyOnRef")){
                // Scrolls to the first item, then beginRefreshing calls
                // onBGARefreshLayoutBeginRefreshing and so reuqustRef.
                recycler_view.scrollToPosition(0);
                mRefreshLayout.beginRefreshing();
            }else if (action.equals("ShowPlView")){
                // Without extras, the reply fields keep the values from the previous broadcast.
                if(intent.getExtras()!=null){
                    postion=intent.getExtras().getInt("postion");
                    plID=intent.getExtras().getString("plID");
                    // A missing key gives "" for parentId, toUserId and userName, and -1 for
                    // plPosition; handler treats -1 as "append at the end".
                    parentId=intent.getExtras().getString("parentId","");
                    toUserId=intent.getExtras().getString("toUserId","");
                    userName=intent.getExtras().getString("userName","");
                    plPosition=intent.getExtras().getInt("plId",-1);
                }
                // The hint is only changed when a name was sent; handler resets it to "回复" after
                // each send.
                if(!StringUtils.isEmpty(userName)){
                    et_pl.setHint("回复"+userName);
                }
                ll_send_pl.setVisibility(View.VISIBLE);
                AppContext.getInstance().showSoftInputFromWindow(ManCircleActivity.this,et_pl,true);
            }
        }
    };

    /*注册消息广播*/
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("CircleAriendsActiivtyOnRef");
        myIntentFilter.addAction("ShowPlView");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * These comment-bar views are assigned in initView, which runs before the receiver that uses
     * them is registered.
     */
    private LinearLayout llMainContainer;
    private TextView tv_send;
    private EditText et_pl;
    private LinearLayout ll_send_pl;

    @Override
    public void initView() {
        setMyTitle(title);
        setMyRightImage(R.mipmap.img_fragment_add);
        if(!isShowAdd){
            ll_right.setVisibility(View.GONE);
        }else{
            ll_right.setVisibility(View.VISIBLE);
        }
        tv_send=findViewById(R.id.tv_send);
        et_pl=findViewById(R.id.et_pl);
        ll_send_pl=findViewById(R.id.ll_send_pl);
        llMainContainer = findViewById(R.id.llMainContainer);
        mRefreshLayout = findViewById(R.id.mRefreshLayout);
        // The delegate is set before beginRefreshing below, so the first refresh reaches
        // reuqustRef.
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(context, true);
        moocStyleRefreshViewHolder.setUltimateColor(android.R.color.white);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);


        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        manCircleAdapter = new ManCircleAdapter(context, dynamicInfoList);
        recycler_view.setAdapter(manCircleAdapter);
        // Starts the first load through the refresh delegate rather than calling reuqustRef
        // directly.
        mRefreshLayout.beginRefreshing();

        //滑动时隐藏键盘
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any drag or fling closes an open comment bar and hides the keyboard, so a
                // half-typed reply is dismissed by scrolling.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING ||newState == RecyclerView.SCROLL_STATE_SETTLING ){
                    if(ll_send_pl.isShown()){
                        ll_send_pl.setVisibility(View.GONE);
                        et_pl.setFocusable(false);
                        AppContext.getInstance().showSoftInputFromWindow(ManCircleActivity.this,et_pl,false);
                    }
                }
            }
        });

    }
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        // True once the visible extent plus the scroll offset reaches the total range: extent 400
        // + offset 600 against range 1000 gives true.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {
        tv_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_right:
                // Positions follow the order of the titles passed below: 0 ("发说说") sends type
                // "normal", 1 ("发视频") sends type "video".
                initPopWindow(new TitlePopup.OnItemOnClickListener() {
                                  @Override
                                  public void onItemClick(ActionItem item, int position) {
                                      Intent mIntent = new Intent(context, SendManCircleActivity.class);
                                      if (position == 0) { //发说说
                                          mIntent.putExtra("type", "normal");
                                      }else if (position == 1) {//发视频
                                          mIntent.putExtra("type", "video");
                                      }
                                      startActivity(mIntent);
                                  }
                              },
                        "发说说", "发视频");
                showPop(ll_right);
                break;

            case R.id.tv_send:
                String content = et_pl.getText().toString();
                if(StringUtils.isEmpty(content)){
                    Toasts.showTips(context,R.mipmap.img_error,"请输入评论内容");
                }else{
                    // The target fields come from the last "ShowPlView" broadcast; the server
                    // reply arrives later in handler.
                    ServerRequest.sendPl(this, "1", handler, AppContext.getInstance().getUserInfo().getUserId(),content, plID, parentId, toUserId);
                }
                break;
        }

    }
    /**
     * 菜单
     */
    private void initPopWindow(TitlePopup.OnItemOnClickListener onitemClick, String... titles) {
        // A new popup is built on each call, so actions from earlier clicks do not pile up.
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(onitemClick);
        // 给标题栏弹窗添加子类
        for (int i = 0; i < titles.length; i++) {
            titlePopup.addAction(new ActionItem(this, titles[i]));
        }
    }

    private void showPop(View anchor) {
        titlePopup.show(anchor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 222 is handled; the first selected item's path is
        // shown in a toast. A non-null list is expected to have at least one item.
        if (requestCode == 222 && resultCode == RESULT_OK) {

            ArrayList<MediaItem> mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);
            /* 将要发送 视频 */
            if (mMediaSelectedList != null) {
                String videoPath = mMediaSelectedList.get(0).getPathOrigin(this);
                Toast.makeText(this, "===videoPath====" + videoPath, Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        reuqustRef();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // More is only requested once at least 10 posts are loaded; returning false tells the
        // layout not to show loading. For example, 7 posts gives false and no request.
        if(dynamicInfoList!=null&&dynamicInfoList.size()>=10){
            requestLoad();
            return true;
        }else {
            return false;
        }
    }

    public void reuqustRef(){
        final Map<String,Object> map =new HashMap<>();
        map.put("userId",userId);
        // Always page 1 here; page itself is only reset to 1 when this request returns posts.
        map.put("page","1");
        // For the showDynamic feed, the user's groupCode is added when the user has a group.
        if(ServerUrl.showDynamic.equals(url)){//数车圈查的是群
            GroupInfo groupInfo= AppContext.getInstance().getUserInfo().getGroupInfo();
            if(groupInfo!=null){
                map.put("groupId",groupInfo.getGroupCode());
            }
        }

        com.bravivio.sxdr.server.ServerRequest.requestHttp(context, url, map,"", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                L.d("STAG",result);
                List<DynamicInfo> dynamicInfos = JSON.parseArray(result,DynamicInfo.class);
                dynamicInfoList.clear();
                if(dynamicInfos!=null&&dynamicInfos.size()>0){
                    dynamicInfoList.addAll(dynamicInfos);
                    L.d("STAG",dynamicInfoList.toArray().toString());
                    page=1;
                    mRefreshLayout.setVisibility(View.VISIBLE);
                }else{
                    // An empty result hides the whole refresh layout rather than showing an empty
                    // list.
                    mRefreshLayout.setVisibility(View.GONE);
                }
                manCircleAdapter.notifyDataSetChanged();
                mRefreshLayout.endRefreshing();
            }

            @Override
            public void onFailure(String err) {
                Toasts.showTips(context,R.mipmap.img_error,err);
                mRefreshLayout.endRefreshing();
                // A failed load keeps the list showing, so that a pull tries again.
                mRefreshLayout.setVisibility(View.VISIBLE);

            }
        });
    }
    /**
     * The last page fetched; it starts at 1 to match reuqustRef.
     */
    int page = 1;
    public void requestLoad(){
        // Raised before the request, so from page 1 this asks for page 2. An empty or failed reply
        // lowers it back to 1, so the next load asks for 2 again.
        page++;
        final Map<String,Object> map =new HashMap<>();
        map.put("userId",userId);
        map.put("page",page);
        if(ServerUrl.showDynamic.equals(url)){//数车圈查的是群
            GroupInfo groupInfo= AppContext.getInstance().getUserInfo().getGroupInfo();
            if(groupInfo!=null){
                map.put("groupId",groupInfo.getGroupCode());
            }
        }
        com.bravivio.sxdr.server.ServerRequest.requestHttp(context, url, map,"", new ServerResultListener() {
            @Override
            public void onSuccess(String result, String msg) {
                L.i("STAG",result);
                List<DynamicInfo> dynamicInfos = JSON.parseArray(result,DynamicInfo.class);
                if(dynamicInfos!=null&&dynamicInfos.size()>0){
                    dynamicInfoList.addAll(dynamicInfos);
                    L.d("STAG",dynamicInfoList.toArray().toString());
                    manCircleAdapter.notifyDataSetChanged();
                }else{
                    page--;
                }
                // Called on both branches so the load-more footer always closes.
                mRefreshLayout.endLoadingMore();
            }

            @Override
            public void onFailure(String err) {
                Toasts.showTips(context,R.mipmap.img_error,err);
                page--;
                mRefreshLayout.endLoadingMore();

            }
        });
    }

    /**
     * The reply target, filled by the "ShowPlView" broadcast and read when handler inserts the
     * returned comment.
     */
    private int postion;// 数据的位置
    private int plPosition;//评论的位置
    private String plID;// 动态的ID
    private String parentId;
    private String toUserId;
    private String userName;

    /**
     * Created while the activity is constructed, so it handles sendPl's messages on the main
     * thread and may touch the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            et_pl.setText("");
            if(ll_send_pl.isShown()){
                ll_send_pl.setVisibility(View.GONE);
                ViewUtils.closeKeyboard(et_pl);
            }
            et_pl.setHint("回复");
            // The bar is reset on every message, but the comment is only inserted for what 0 and a
            // postion that is still inside the list.
            if(msg.what==0&&postion >= 0&&postion < dynamicInfoList.size()){
                String json = (String) msg.obj;
                CommentInfo commentInfo = JSON.parseObject(json,CommentInfo.class);
                if(commentInfo!=null){
                   List<CommentInfo> commentInfoList = dynamicInfoList.get(postion).getComments();
                    if(commentInfoList!=null &&commentInfoList.size()>0){
                        // With 3 comments: plPosition -1 appends; plPosition 1 inserts at index 2,
                        // right after the replied-to comment; plPosition 2 gives 3 >= 3 and
                        // appends.
                        if(plPosition<0){
                            commentInfoList.add(commentInfo);
                        }else if(plPosition+1>=commentInfoList.size()){
                            commentInfoList.add(commentInfo);
                        }else{
                            commentInfoList.add(plPosition+1,commentInfo);
                        }
                        dynamicInfoList.get(postion).setComments(commentInfoList);
                    }else{
                        // A post with no comments, or a null list, gets a new one-item list.
                        List<CommentInfo> newCommentInfoList = new ArrayList<>();
                        newCommentInfoList.add(commentInfo);
                        dynamicInfoList.get(postion).setComments(newCommentInfoList);
                    }
                    manCircleAdapter.notifyDataSetChanged();
                }
            }
        }
    };

}
