/*
 * Composes a circle post in one of two modes. In picture mode a grid shows the picked images plus
 * an add tile; in video mode one video is chosen through a media picker. Images come back from
 * SelectImageActivity under request code 1000 and the video from MediaPickerActivity under 222.
 * Both arrive in onActivityResult, which fills listImg or videoPath. addDynamic checks the input,
 * compresses each picture into the cache directory and sends the text, user id, group code and
 * files in one request. On success it broadcasts "CircleAriendsActiivtyOnRef" and closes.
 */
package com.bravivio.sxdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.GroupInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.MyGridView;
import com.bravivio.sxdr.view.Toasts;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import self.androidbase.activity.SelectImageActivity;
import self.androidbase.utils.ImageUtils;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * 发说说 (type "normal": text with up to 9 pictures) or 发视频 (type "video": text with one video).
 * The post goes to the user's city group; ManCircleActivity reloads on
 * "CircleAriendsActiivtyOnRef".
 */
public class SendManCircleActivity extends BaseActivity {

    /**
     * This is read once from the extras. Any value other than "video", including null, selects
     * picture mode.
     */
    private String type;
    private EditText et_content;
    private TextView tv_video;
    private GridViewAdapter gridViewAdapter;
    /**
     * The picked pictures as the picker gives them ("file://" paths), or the one video path.
     */
    private List<String> listImg = new ArrayList<>();
    /**
     * This is set only by the video picker result. addDynamic refuses a video post while it is
     * empty.
     */
    private String videoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_send_man_circle);
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getString("type");
        }
        beginView();
        initView();
        initData();
        initClick();
    }

    @Override
    public void initView() {
        // The right-hand "发布" button reaches onClick as ll_right, which runs addDynamic.
        setMyRightText("发布");
        et_content = (EditText) findViewById(R.id.et_content);
        tv_video = (TextView) findViewById(R.id.tv_video);
        MyGridView gview = (MyGridView) findViewById(R.id.gview);
        gridViewAdapter = new GridViewAdapter();
        gview.setAdapter(gridViewAdapter);
        // The grid and the video row are both set up in either mode; the mode only decides which
        // of the two is hidden.
        if ("video".equals(type)) {
            setMyTitle("发视频");
            gview.setVisibility(View.GONE);
        } else {
            setMyTitle("发说说");
            findViewById(R.id.ll_video).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {
        findViewById(R.id.ll_video).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_right:
                addDynamic();
                break;
            case R.id.ll_video:
                // The picker allows a single video. Its result comes back to onActivityResult
                // under request code 222.
                MediaOptions options = new MediaOptions.Builder().selectVideo().canSelectMultiVideo(false).build();
                MediaPickerActivity.open(this, 222, options);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1000 matches the add tile's request. The returned paths are appended, so earlier
        // picks stay. The tile asks for only 9 - listImg.size() more pictures: with 4 picked it
        // allows 5, which keeps the total at 9.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String[] strImg = (String[]) data.getExtras().get("paths");
            for (int i = 0; i < strImg.length; i++) {
                listImg.add(strImg[i]);
            }
            gridViewAdapter.notifyDataSetChanged();
        } else if (requestCode == 222 && resultCode == RESULT_OK) {
            // Only the first item is read, which matches canSelectMultiVideo(false) on the
            // request.
            ArrayList<MediaItem> mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);
            videoPath = mMediaSelectedList.get(0).getPathOrigin(this);
            // Only the file name is shown. For example, a path ending in "/DCIM/clip.mp4" shows as
            // "clip.mp4".
            tv_video.setText(new File(videoPath).getName());
        }
    }

    /**
     * The picked pictures, then an add tile ("") while fewer than 9 are picked.
     */
    public class GridViewAdapter extends BaseAdapter {

        /**
         * Below 9 pictures there is one extra cell for the add tile, so 3 pictures give 4 cells.
         * With 9 pictures there are exactly 9 cells and no add tile.
         */
        @Override
        public int getCount() {
            return listImg.size() < 9 ? listImg.size() + 1 : 9;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the picture list return "", which marks the add tile.
            return position < listImg.size() ? listImg.get(position) : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is ignored, so each cell's
            // listeners are bound to its current position.
            View view = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
            ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            ImageView img_close = (ImageView) view.findViewById(R.id.img_close);
            if (position < listImg.size()) {
                AppContext.getInstance().displayImage(listImg.get(position), iv_photo);
                img_close.setVisibility(View.VISIBLE);
                img_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing an entry shifts the later pictures down by one.
                        // notifyDataSetChanged rebuilds every cell, so their close listeners pick
                        // up the new positions. Removing one of 9 pictures brings the add tile
                        // back.
                        listImg.remove(position);
                        notifyDataSetChanged();
                    }
                });
            } else {
                img_close.setVisibility(View.GONE);
                iv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(context, SelectImageActivity.class).putExtra("count", 9 - listImg.size()), 1000);
                    }
                });
            }
            return view;
        }
    }

    /**
     * 发布. Pictures and the video go as image[0], image[1] ...
     */
    public void addDynamic() {
        String content = et_content.getText().toString();
        List<String> files = new ArrayList<>();
        // A video post needs only the video; the text may be empty.
        if ("video".equals(type)) {
            if (StringUtils.isEmpty(videoPath)) {
                Toasts.showTips(context, R.mipmap.img_error, "请选择视频");
                return;
            }
            files.add(videoPath);
        } else {
            // A picture post needs text, at least one picture, or both.
            if (StringUtils.isEmpty(content) && listImg.size() == 0) {
                Toasts.showTips(context, R.mipmap.img_error, "请输入内容");
                return;
            }
            for (int i = 0; i < listImg.size(); i++) {
                String path = listImg.get(i).replace("file://", "");
                // A compressed copy in the cache goes up; the picked file keeps its quality.
                String upload = new File(getCacheDir(), new File(path).getName()).getPath();
                //压缩图片
                ImageUtils.doCompressImage(path, upload);
                files.add(upload);
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("dynamicContent", content);
        GroupInfo groupInfo = AppContext.getInstance().getUserInfo().getGroupInfo();
        // groupId is sent only when the user has group info; otherwise the request goes out
        // without it.
        if (groupInfo != null) {
            map.put("groupId", groupInfo.getGroupCode());
        }
        for (int i = 0; i < files.size(); i++) {
            // Keys are numbered from 0 in list order. Two pictures become image[0] and image[1],
            // and a video post sends its one file as image[0].
            map.put("image[" + i + "]", new File(files.get(i)));
        }
        ServerRequest.requestHttp(context, ServerUrl.addDynamic, map, "发送中", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                Toasts.showTips(context, R.mipmap.img_sucess, msg);
                // This broadcast asks the circle list to reload before this screen closes.
                sendBroadcast(new Intent("CircleAriendsActiivtyOnRef"));
                finish();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the screen stays open with the text and picks kept, so the post can
                // be sent again.
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }
}
