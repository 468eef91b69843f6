/*
 * Lets the user rate and review one product from an order, attach photos from an allowance that
 * starts at three, and submit the review. The product and order id arrive as intent extras and
 * fill the header. The grid shows the picked photos followed by an empty-string cell that opens
 * the picker. Its adapter shares listImg and listImgZJ with the activity, so every pick or delete
 * rebuilds listImg from listImgZJ and then notifies the adapter. Submitting compresses each photo
 * into the cache and posts the form. On success it broadcasts to other screens, then asks the
 * server to refresh the order state and closes the screen after that second reply.
 */
package com.bravivio.sxdr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.MyGridView;
import com.bravivio.sxdr.view.Toasts;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import self.androidbase.activity.ImagePagerActivity;
import self.androidbase.activity.SelectImageActivity;
import self.androidbase.utils.DensityUtils;
import self.androidbase.utils.ImageUtils;

/**
 * 类说明：评论
 */
public class PLActivity extends BaseActivity {


    GridViewAdapter gridViewAdapter;
    /**
     * Cells shown in the grid: the picked paths in order, then an empty string that stands for the
     * add cell. It is rebuilt from listImgZJ after each change, so for every photo cell its index
     * matches the same path in listImgZJ.
     */
    List<String> listImg = new ArrayList<>();
    /**
     * Picked photo paths only, with no placeholder. Picks accumulate here across picker visits and
     * deletes remove from here. This list is what gets previewed and uploaded.
     */
    List<String> listImgZJ = new ArrayList<>();
    private MyGridView gview;
    private EditText et_content;
    private TextView tv_titles, tv_goodnum;
    private ImageView iv_head;
    private RatingBar room_ratingbar;
    /**
     * Photos still allowed, passed to the picker as its count. Each returned batch lowers it and
     * each delete raises it, e.g. 3, pick 2 → 1, delete one → 2; at 0 the add cell stays visible
     * but does nothing.
     */
    int imgContent = 3;
    private ProductInfo productInfo;
    private String orderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pl);
        // Extras are read before the views are built because initData dereferences productInfo
        // straight away.
        if (getIntent().getExtras() != null) {
            productInfo = (ProductInfo) getIntent().getExtras().get("productInfo");
            orderId = (String) getIntent().getExtras().get("orderId");
        }
        // initView must run before initData, since initData writes into the views that initView
        // looks up.
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        setMyTitle("评价");
        setMyRightText("提交");
        // Seeding the placeholder makes the grid start with just the add cell.
        listImg.add("");
        gview = (MyGridView) findViewById(R.id.gview);
        // The adapter keeps this same listImg object, so changes made to listImg here show up
        // after notifyDataSetChanged.
        gridViewAdapter = new GridViewAdapter(this, listImg);
        gview.setAdapter(gridViewAdapter);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_titles = (TextView) findViewById(R.id.tv_titles);
        tv_goodnum = (TextView) findViewById(R.id.tv_goodnum);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
    }

    @Override
    public void initData() {
        // Only the first product image is used as the thumbnail; its path is appended to
        // ServerUrl.mainUrl.
        List<FileImageInfo> productImages = productInfo.getProductImages();
        if (productImages != null && productImages.size() > 0) {
            AppContext.getInstance().displayImage(ServerUrl.mainUrl + productImages.get(0).getFilePath(), iv_head);
        }
        tv_titles.setText("" + productInfo.getProductName());
        tv_goodnum.setText("x" + productInfo.getProductCount());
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
            case R.id.ll_right:
                //提交
                addComment();
                break;
            default:
                break;
        }
    }

    /**
     * Request code 1000 is the one onActivityResult matches; the count tells the picker how many
     * more photos may be chosen.
     */
    public void selectImages(int imgContent) {
        startActivityForResult(new Intent(context, SelectImageActivity.class).putExtra("count", imgContent), 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes leave the grid untouched.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String[] strImg = (String[]) data.getExtras().get("paths");
            if (strImg != null && strImg.length > 0) {
                // listImg is rebuilt from the whole of listImgZJ, so new picks land after earlier
                // ones and the placeholder stays last, e.g. ZJ [a] plus picks [b, c] gives listImg
                // [a, b, c, ""].
                listImg.clear();
                imgContent -= strImg.length;
                for (int i = 0; i < strImg.length; i++) {
                    listImgZJ.add(strImg[i]);
                }
                listImg.addAll(listImgZJ);
                // The add cell is appended unless the grid already holds nine cells.
                if (listImg.size() != 9) {
                    listImg.add("");
                }
                // Needed because the adapter reads listImg directly and would otherwise draw stale
                // cells.
                gridViewAdapter.notifyDataSetChanged();
            }
        }
    }




    public class GridViewAdapter extends BaseAdapter {
        List<String> list;
        Context context;

        public GridViewAdapter(Context _context, List<String> _list) {
            this.list = _list;
            context = _context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call, ignoring convertView, so each listener below
            // captures the position of the cell it belongs to.
            View view = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
            ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            ImageView img_close = (ImageView) view.findViewById(R.id.img_close);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_photo.getLayoutParams(); //取控件当前的布局参数
            // Each photo is a square a quarter of the screen width less 10 px, e.g. 1080 px wide →
            // 260 px.
            linearParams.height = (int) (DensityUtils.getWidthInPx(context) / 4.0F) - 10;// 控件的高强制设成
            linearParams.width = (int) (DensityUtils.getWidthInPx(context) / 4.0F) - 10;// 控件的宽强制设成
            iv_photo.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
            // The empty-string add cell gets no image load and no close button.
            if (StringUtils.isEmpty(list.get(position)) == false) {
                ImageLoader.getInstance().displayImage(list.get(position), iv_photo, AppContext.image_display_options);
            }
            if (StringUtils.isEmpty(list.get(position)) == false) {
                img_close.setVisibility(View.VISIBLE);
            } else {
                img_close.setVisibility(View.GONE);
            }
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A delete takes the path out of listImgZJ, returns one slot to the allowance,
                    // and rebuilds listImg the same way onActivityResult does so the add cell
                    // reappears. remove(Object) drops only the first matching path.
                    if (listImgZJ.contains(list.get(position))) {
                        imgContent++;
                        listImgZJ.remove(list.get(position));
                        listImg.clear();
                        listImg.addAll(listImgZJ);
                        if (listImgZJ.size() != 9) {
                            listImg.add("");
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Photo cells come first and in listImgZJ order, so position is a valid index
                    // into the array handed to the pager.
                    if (StringUtils.isEmpty(list.get(position)) == false) {
                        String[] strImg = new String[listImgZJ.size()];
                        for (int i = 0; i < listImgZJ.size(); i++) {
                            strImg[i] = listImgZJ.get(i);
                        }
                        context.startActivity(new Intent(context, ImagePagerActivity.class).putExtra("image_index", position).putExtra("image_urls", strImg));
                    } else {
                        //加号: opens the picker only while the allowance has room
                        if (position + 1 <= 9 && imgContent > 0) {
                            selectImages(imgContent);
                        }
                    }
                }
            });
            return view;
        }
    }


    /**
     * 发布评论
     */
    public void addComment() {
        String commentContent = et_content.getText().toString();
        float commentLevel = room_ratingbar.getRating();

        // Empty text shows an error tip and sends nothing; the rating is not checked, so it is
        // sent as whatever the bar shows.
        if (StringUtils.isEmpty(commentContent)) {
            Toasts.showTips(context, R.mipmap.img_error, "请输入评论内容");
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
            map.put("commentContent", commentContent);
            map.put("targetType", "0");
            map.put("targetId", productInfo.getProductId());
            // The float rating goes out as text, e.g. 4.5 → "4.5".
            map.put("commentLevel", "" + commentLevel);
            map.put("orderId", orderId);
            // The loop counts listImgZJ but reads listImg; the two hold the same paths at the same
            // indices, and the trailing placeholder is never reached. Photos go out as image[0],
            // image[1] and so on.
            for (int i = 0; i < listImgZJ.size(); i++) {
                // The upload is a compressed copy in the cache, so the picked file keeps its
                // quality and a second try compresses from it again.
                File upload = new File(getCacheDir(), new File(listImg.get(i)).getName());
                map.put("image[" + i + "]", upload); //文件格式
                //压缩图片
                ImageUtils.doCompressImage(listImg.get(i).replace("file://", ""), upload.getPath());
            }
            ServerRequest.requestHttp(context, ServerUrl.addComment, map, "加载中", new ServerResultListener() {
                @Override
                public void onSuccess(String json, String msg) {
                    Toasts.showTips(context, R.mipmap.img_sucess, msg);
                    // Both broadcasts carry only an action name, for receivers registered by other
                    // screens.
                    sendBroadcast(new Intent("onRefOrder"));
                    sendBroadcast(new Intent("onPLColse"));
                    // The order state is refreshed only after the comment is accepted; a failed
                    // comment leaves the screen open for another try.
                    refreshOrderState();
                }

                @Override
                public void onFailure(String msg) {
                    Toasts.showTips(context, R.mipmap.img_error, msg);
                }
            });
        }
    }

    /**
     * 更新状态
     */
    public void refreshOrderState() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        // The screen closes whether this refresh succeeds or fails, so the comment cannot be
        // submitted twice from here.
        ServerRequest.requestHttp(context, ServerUrl.refreshOrderState, map, "加载中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                Toasts.showTips(context, R.mipmap.img_sucess, msg);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context, R.mipmap.img_error, msg);
                finish();
            }
        });
    }
}
