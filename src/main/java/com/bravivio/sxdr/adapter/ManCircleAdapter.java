/*
 * Binds a list of DynamicInfo posts to RecyclerView rows, each showing author, text, time,
 * address, media, comments and a like summary, and wires the row's taps to viewing media, opening
 * a profile, commenting, liking and deleting. onBindViewHolder fills a ViewHolder from
 * list.get(position), and media of two or more files goes through the inner GridViewAdapter, which
 * sizes its cells from the column count it is given. Likes and deletes go to the server through
 * ServerRequest. When the server answers, they change the shared list in place and call
 * notifyDataSetChanged so that rows rebind. A like passes through the shared index field and then
 * the handler field, so index must be set just before handler runs.
 */
package com.bravivio.sxdr.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.UserInfoActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.CommentInfo;
import com.bravivio.sxdr.entity.DynamicInfo;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.PraisesInfo;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerResultListener;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.DateUtils;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.CommentView;
import com.bravivio.sxdr.view.MyGridView;
import com.bravivio.sxdr.view.Toasts;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import self.androidbase.activity.ImagePagerActivity;
import self.androidbase.utils.DensityUtils;

public class ManCircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: getItemViewType hands out contentView for post rows, and plContentView
     * would select the empty PLHolder.
     */
    private int contentView = 0;
    private int plContentView = 1;
    Context context;
    /**
     * File-type values that mark a single attachment as a video. They are matched exactly, leading
     * dot and case included, against FileImageInfo.getFileType(), so ".MP4" is not treated as a
     * video.
     */
    List<String> videoSuffix = new ArrayList<String>();
    /**
     * Shared with the caller from the constructor on; delpyq and the like handler both change it
     * in place.
     */
    List<DynamicInfo> list = new ArrayList<>();
    /**
     * Row whose post the handler adds a like to. It is shared by all rows, so it only means
     * something right after a like callback sets it.
     */
    int index=0;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the adapter. The like callback calls handleMessage directly rather than sending a
     * message, and msg is never read.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
             // The new praise carries only the signed-in user, which is all that the praise
             // summary and the already-liked check read.
             PraisesInfo praisesInfo = new PraisesInfo();
            praisesInfo.setUser(AppContext.getInstance().getUserInfo());

            // A null or empty praise list is replaced by a fresh one. Otherwise the user is
            // appended to the post's own list, which is the same list a bound row captured as
            // zanUser.
            if(list.get(index).getPraises()!=null&&list.get(index).getPraises().size()>0) {
                List<PraisesInfo> praisesInfoList = list.get(index).getPraises();
                praisesInfoList.add(praisesInfo);
            }else{
                List<PraisesInfo> praisesInfoList = new ArrayList<>();
                praisesInfoList.add(praisesInfo);
                list.get(index).setPraises(praisesInfoList);
            }
           // Rebinds every row so the like summary picks up the new name.
           notifyDataSetChanged();
            Toasts.showTips(context,R.mipmap.img_sucess,"点赞成功");
        }
    };

    /**
     * Keeps the caller's list rather than copying it, so the caller sees the removals and added
     * praises this adapter makes.
     */
    public ManCircleAdapter(Context _context, List<DynamicInfo> _list) {
        context = _context;
        list = _list;
        videoSuffix.add(".mp4");
        videoSuffix.add(".3gp");
        videoSuffix.add(".wmv");

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the two codes yields null.
        return viewType == contentView ? new ViewHolder(LayoutInflater.from(parent
                .getContext()).inflate(R.layout.item_circle_ariends, parent, false)) : viewType == plContentView ? new PLHolder(LayoutInflater.from(parent
                .getContext()).inflate(R.layout.item_soso_quanzi, parent, false)) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Adapter positions start at 0, so this returns contentView for every real row and
        // PLHolder is never chosen here.
        return position == -1 ? plContentView : contentView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Only ViewHolder rows are filled; a PLHolder is left as inflated. The media views are
        // hidden first because holders are recycled and the new post may have no media.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).gridView.setVisibility(View.GONE);
            ((ViewHolder) holder).img_photo.setVisibility(View.GONE);
            ((ViewHolder) holder).ivOpenVideo.setVisibility(View.GONE);
            final List<FileImageInfo> imageInfoList = list.get(position).getDynamicImages();
            L.d("STAG","动态数量:"+(imageInfoList == null ? 0 : imageInfoList.size()));
            // With no files, the grid, the photo and the video icon all stay hidden.
            if (imageInfoList != null && imageInfoList.size() > 0) {

                // This is img_photo's own params object, made a square of the screen width; it is
                // passed back with setLayoutParams only in the grid branches.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ((ViewHolder) holder).img_photo.getLayoutParams();
                linearParams.height = (int) DensityUtils.getWidthInPx(context);
                linearParams.width = (int) DensityUtils.getWidthInPx(context);
                // Layout by count: 1 file shows alone, 2 or 4 files use two columns (4 gives 2 by
                // 2), and 3 or 5 and more use three columns (7 gives rows of 3, 3 and 1).
                if (imageInfoList.size() == 1) {
                    ((ViewHolder) holder).gridView.setVisibility(View.GONE);
                    // A lone file with an empty path shows nothing at all.
                    if (!StringUtils.isEmpty(imageInfoList.get(0).getFilePath())) {
                        if(videoSuffix.contains(imageInfoList.get(0).getFileType())){
                            ((ViewHolder) holder).img_photo.setVisibility(View.GONE);
                            ((ViewHolder) holder).ivOpenVideo.setVisibility(View.VISIBLE);
                            ((ViewHolder) holder).ivOpenVideo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Uri uri = Uri.parse(ServerUrl.mainUrl + imageInfoList.get(0).getFilePath());
                                    //调用系统自带的播放器
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "video/*");
                                    context.startActivity(intent);
                                }
                            });

                        }else{
                            ((ViewHolder) holder).img_photo.setVisibility(View.VISIBLE);
                            // Loaded through the application context, so the request is not tied
                            // to the lifetime of the row's context; DiskCacheStrategy.ALL keeps
                            // both source and resized copies on disk.
                            Glide.with(AppContext.getInstance().getApplicationContext()).load(ServerUrl.mainUrl + imageInfoList.get(0).getFilePath()).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().crossFade().into(((ViewHolder) holder).img_photo);
                        }

                    }
                } else if (imageInfoList.size() == 2 || imageInfoList.size() == 4) {
                    ((ViewHolder) holder).img_photo.setVisibility(View.GONE);
                    ((ViewHolder) holder).gridView.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).img_photo.setLayoutParams(linearParams);
                    // A new grid adapter is made on each bind. Its column count is also the
                    // divisor for the cell size.
                    GridViewAdapter gridViewAdapter = new GridViewAdapter(context, imageInfoList, 2);
                    ((ViewHolder) holder).gridView.setNumColumns(2);
                    ((ViewHolder) holder).gridView.setAdapter(gridViewAdapter);

                } else if (imageInfoList.size() == 3 || imageInfoList.size() >= 5) {
                    ((ViewHolder) holder).img_photo.setVisibility(View.GONE);
                    ((ViewHolder) holder).gridView.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).img_photo.setLayoutParams(linearParams);
                    GridViewAdapter gridViewAdapter = new GridViewAdapter(context, imageInfoList, 3);
                    ((ViewHolder) holder).gridView.setNumColumns(3);
                    ((ViewHolder) holder).gridView.setAdapter(gridViewAdapter);

                }
            }
            // Appending "" turns a null name or text into the word null instead of throwing.
            AppContext.getInstance().displayImage(list.get(position).getUser().getUserHeadImg(), ((ViewHolder) holder).img_head);
            (( ViewHolder) holder).tv_userName.setText(list.get(position).getUser().getMarkName() + "");
            (( ViewHolder) holder).tv_content.setText(list.get(position).getDynamicContent() + "");
            // The delete control shows only on the signed-in user's own posts, and the add-user
            // icon is hidden in both cases.
            if (AppContext.getInstance().getUserInfo().getUserId().equals(list.get(position).getUserId())) {
                (( ViewHolder) holder).img_add_user.setVisibility(View.GONE);
                ((ViewHolder) holder).rl_del.setVisibility(View.VISIBLE);
            } else {
                (( ViewHolder) holder).img_add_user.setVisibility(View.GONE);
                (( ViewHolder) holder).rl_del.setVisibility(View.GONE);
            }
            // Cleared first, so a post without a readable time shows none rather than the time of
            // the post a recycled holder showed before.
            (( ViewHolder) holder).tv_time.setText("");
            // The text must match the pattern, with a 24-hour clock. parse fills the format's
            // calendar, and its millis then go to DateUtils.getDateDiff for the shown text.
            if (!StringUtils.isEmpty(list.get(position).getDynamicDateTime())) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    df.parse(list.get(position).getDynamicDateTime());
                    (( ViewHolder) holder).tv_time.setText(DateUtils.getDateDiff(df.getCalendar().getTimeInMillis()));
                } catch (ParseException e) {
                    // On a parse failure tv_time stays empty.
                    e.printStackTrace();
                }
            }
            (( ViewHolder) holder).ll_item.setOnClickListener(new View.OnClickListener() {
                // Setting a listener, even an empty one, makes the view clickable, so taps on it
                // are taken here and go no further.
                @Override
                public void onClick(View view) {
                }
            });
            (( ViewHolder) holder).img_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the author's profile, passing the post's userId under the extra key
                    // userId.
                    context.startActivity(new Intent(context, UserInfoActivity.class).putExtra("userId", list.get(position).getUserId()));
                }
            });
            // The address row is hidden when the post has no address, so a recycled holder does
            // not show an older one.
            if (StringUtils.isEmpty(list.get(position).getDynamicAddress())) {
                (( ViewHolder) holder).ll_address.setVisibility(View.GONE);
            } else {
                (( ViewHolder) holder).ll_address.setVisibility(View.VISIBLE);
                (( ViewHolder) holder).tv_address.setText(list.get(position).getDynamicAddress());
            }

            (( ViewHolder) holder).img_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the pager on one URL at index 0. The listener is set for every post,
                    // but img_photo is only visible for a single file that is not a video.
                    String[] strImg = new String[]{ServerUrl.mainUrl + imageInfoList.get(0).getFilePath()};
                    context.startActivity(new Intent(context, ImagePagerActivity.class).putExtra("image_index", 0).putExtra("image_urls", strImg));

                }
            });

            (( ViewHolder) holder).iv_pl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
               // Broadcasts a request to show the comment input, with the post id under plID and
               // the row under the key postion, spelled as written.
               context.sendBroadcast(new Intent("ShowPlView").putExtra("plID",list.get(position).getDynamicId()).putExtra("postion",position));
                 }
            });
            final List<CommentInfo> plList = list.get(position).getComments();

            ((ViewHolder) holder).container.removeAllViews();
            if (plList != null && plList.size() > 0) {
                (( ViewHolder) holder).view_xian.setVisibility(View.VISIBLE);
                L.d("NIU", "共有评论:" + plList.size());
                for(int i=0;i<plList.size();i++){
                    CommentView commentView=new CommentView(context,plList.get(i),list.get(position).getDynamicId(),position,i);
                 ((ViewHolder) holder).container.addView(commentView);
                }
            } else {
                (( ViewHolder) holder).view_xian.setVisibility(View.GONE);
            }

            (( ViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                // Another empty listener, so taps on the comment area stop here.
                @Override
                public void onClick(View view) {
                }
            });
            (( ViewHolder) holder).rl_pl_dianzan_main.setOnClickListener(new View.OnClickListener() {
                // An empty listener, so taps on the like-and-comment bar stop here.
                @Override
                public void onClick(View view) {
                }
            });

            (( ViewHolder) holder).tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    (( ViewHolder) holder).tv_more.setVisibility(View.GONE);
                    (( ViewHolder) holder).tv_content.setMaxLines(100000);
                }
            });
            (( ViewHolder) holder).tv_more.setVisibility(View.GONE);
            // A holder collapsed to three lines for an earlier post is opened up again, so that
            // the line count below is this post's own.
            (( ViewHolder) holder).tv_content.setMaxLines(100000);
            (( ViewHolder) holder).tv_content.post(new Runnable() {
                @Override
                public void run() {
                    int line = (( ViewHolder) holder).tv_content.getLineCount();
                    if (line > 3) {
                        (( ViewHolder) holder).tv_content.setMaxLines(3);
                        (( ViewHolder) holder).tv_more.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Builds the like summary from the first three names, joined by commas; a longer list
            // adds the suffix literal with the total count.
            final List<PraisesInfo> zanUser = list.get(position).getPraises();
            String userText = "";
            // A one-element array so the click listener can write to it. It lives only for this
            // bind, and once true, taps on this binding send no more like requests.
            final boolean[] isClick = {false};
            if (zanUser != null && zanUser.size() > 0) {
                for (int i = 0; i < zanUser.size(); i++) {
                    // Trace for 5 likes A to E: i=0 gives "A,", i=1 "A,B,", i=2 "A,B,C,", and i=3
                    // appends the suffix with 5 and stops. With exactly 3 likes the result is
                    // "A,B,C" with no suffix.
                    if (i + 1 > 3) {
                        userText += "等" + zanUser.size() + "人点赞";
                        break;
                    } else {
                        if (i + 1 == zanUser.size()) {
                            userText += zanUser.get(i).getUser().getMarkName();
                        } else {
                            userText += zanUser.get(i).getUser().getMarkName() + ",";
                        }

                    }
                }

            }
            ((ViewHolder) holder).zan_container_main.setVisibility(View.GONE);
            // The summary row shows only when at least one name was collected.
            if(StringUtils.isEmpty(userText))
                          ((ViewHolder) holder).zan_container_main.setVisibility(View.GONE);
            else
                ((ViewHolder) holder).zan_container_main.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).zan_container.setText(userText);
            (( ViewHolder) holder).iv_fabulous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //先检测是否已经被点赞
                    if (zanUser != null && zanUser.size() > 0) {
                        // Matches each praise by userId against the signed-in user. If zanUser was
                        // null at bind time, the check is skipped and the request goes out.
                        for (int i = 0; i < zanUser.size(); i++) {
                            if (zanUser.get(i).getUser().getUserId().equals(AppContext.getInstance().getUserInfo().getUserId())) {
                                isClick[0] = true;
                            }
                        }
                    }
                    // The request sends the literal arguments shown plus the post id. Whatever
                    // message comes back, the callback adds the praise without reading msg.
                    if(!isClick[0]){
                        // index is shared by all rows, so each like's answer sets it to its own
                        // row just before the handler adds the praise there.
                        ServerRequest.requestFabulous(context,new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                index=position;
                                handler.handleMessage(msg);
                            }
                        },"1","0",list.get(position).getDynamicId());
                    }
                }
            });

            ((ViewHolder)holder).rl_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is deleted until the positive button is pressed; the negative button
                    // only closes the dialog.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle("系統提醒");
                    alertDialog.setMessage("确定要删除此动态吗？");
                    alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                          // Both the id and the position come from this bind.
                          delpyq(list.get(position).getDynamicId(),position);
                        }
                    });
                    alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();

                }
            });
            (( ViewHolder) holder).tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }
    /**
     * Sends the post id under dynamicId to the delete endpoint. On success it shows the server's
     * message, removes the row at position from the shared list and rebinds all rows. On failure
     * it only shows the message and leaves the list as it is.
     */
    public void delpyq(final String dynamicId, final int position){
        Map<String, Object> map = new HashMap<>();
        map.put("dynamicId", dynamicId);
        ServerRequest.requestHttp(context,ServerUrl.deleteDynamic, map, "", new ServerResultListener() {
            @Override
            public void onSuccess(String json, String msg) {
                Toasts.showTips(context, R.mipmap.img_sucess, msg);
                // Removal uses the index captured at bind time, so it relies on list not having
                // shifted since that bind.
                list.remove(position);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                Toasts.showTips(context,R.mipmap.img_error,msg);
            }
        });
    }
    public void  dianZan(){

    }
    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up every row view once, at creation, so that each bind only has to set content and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_pl_dianzan_main;
        GridView gridView;
        ImageView img_photo;
        LinearLayout ll_item;
        LinearLayout container;
        ImageView img_head;
        ImageView img_add_user;
        TextView tv_userName;
        TextView tv_time;
        TextView tv_content;
        LinearLayout ll_address;
        TextView tv_address;
        ImageView iv_pl;
        TextView tv_more;
        ImageView iv_fabulous;
        TextView zan_container;
         View view_xian;

        RelativeLayout rl_del;
        ImageView ivOpenVideo;
        LinearLayout zan_container_main;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_pl_dianzan_main=(RelativeLayout) itemView.findViewById(R.id.rl_pl_dianzan_main);
            // The view with id gview is cast to MyGridView, so the layout must use that class
            // there or the cast throws.
            gridView=(MyGridView) itemView.findViewById(R.id.gview);
            img_photo=(ImageView) itemView.findViewById(R.id.img_photo);
            ll_item=(LinearLayout) itemView.findViewById(R.id.ll_item);
            container=(LinearLayout) itemView.findViewById(R.id.container);
            img_head=(ImageView) itemView.findViewById(R.id.img_head);
            img_add_user=(ImageView) itemView.findViewById(R.id.img_add_user);
            tv_userName=(TextView) itemView.findViewById(R.id.tv_userName);
            tv_time=(TextView) itemView.findViewById(R.id.tv_time);
            tv_content=(TextView) itemView.findViewById(R.id.tv_content);
            ll_address=(LinearLayout) itemView.findViewById(R.id.ll_address);
            tv_address=(TextView) itemView.findViewById(R.id.tv_address);
            iv_pl=(ImageView) itemView.findViewById(R.id.iv_pl);
            tv_more=(TextView) itemView.findViewById(R.id.tv_more);

            iv_fabulous=(ImageView) itemView.findViewById(R.id.iv_fabulous);
            zan_container=(TextView) itemView.findViewById(R.id.zan_container);
            zan_container_main=(LinearLayout)itemView.findViewById(R.id.zan_container_main);
            view_xian=itemView.findViewById(R.id.view_xian);
            rl_del=(RelativeLayout) itemView.findViewById(R.id.rl_del);
            ivOpenVideo=(ImageView ) itemView.findViewById(R.id.ivOpenVideo);
        }
    }

    /**
     * Holds no views of its own, and onBindViewHolder leaves it untouched.
     */
    public class PLHolder extends RecyclerView.ViewHolder {
        public PLHolder(View itemView) {
            super(itemView);
        }
    }

    //    gridview适配器
    public class GridViewAdapter extends BaseAdapter {
        Context context;
        List<FileImageInfo> list;
        /**
         * Column count: it is both the divisor for the cell size and the number the outer adapter
         * set on the grid.
         */
        int Multiple;

        public GridViewAdapter(Context _context, List<FileImageInfo> _list, int Multiple) {
            list = _list;
            context = _context;
            this.Multiple = Multiple;

        }

        /**
         * Reads the list directly, so the list must not be null. The outer adapter only builds
         * this adapter for two or more files.
         */
        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A fresh cell is inflated on every call. Each cell is a square of the screen width over
         * Multiple, so a 1080 px screen with 3 columns gives 360 px cells.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_pyq_photo, null);
            ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) iv_photo.getLayoutParams();
            linearParams.height = (int) (DensityUtils.getWidthInPx(context) / Multiple);
            linearParams.width = (int) (DensityUtils.getWidthInPx(context) / Multiple);
            iv_photo.setLayoutParams(linearParams);
            // A file with an empty path leaves its cell blank but still tappable.
            if (!StringUtils.isEmpty(list.get(position).getFilePath())) {

                Glide.with(AppContext.getInstance().getApplicationContext()).load(ServerUrl.mainUrl + list.get(position).getFilePath()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(iv_photo);
            }
            iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping any cell opens the pager on all of the post's files, starting at the
                    // tapped one.
                    String[] strImg = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        strImg[i] = ServerUrl.mainUrl + list.get(i).getFilePath();
                    }
                    context.startActivity(new Intent(context, ImagePagerActivity.class).putExtra("image_index", position).putExtra("image_urls", strImg));

                }
            });
            return view;
        }
    }

}
