/*
 * Displays a chat conversation in a RecyclerView. Each message in a list supplied by the caller is
 * sorted by kind (text, image, voice, location or video) and by whether the current user sent it,
 * then bound into a matching bubble layout with an avatar, a time label, its own content and a tap
 * action. getItemViewType produces a type code, onCreateViewHolder turns that code into a layout
 * and holder, and onBindViewHolder fills the holder, reading the previous list entry to decide
 * whether to show a timestamp. The list is shared with the constructor's caller. It grows through
 * addMessage, which drops duplicate ids and appends, or through addMessages, which prepends a
 * batch. Text bodies pass through replaceFaces, which swaps face tokens for inline drawables, and
 * taps open an image pager, play a voice clip, open a video viewer, open a location screen or
 * reach a product listener.
 */
package com.bravivio.androidhxbase.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bravivio.androidhxbase.HXBaseAppContext;
import com.bravivio.androidhxbase.R;
import com.bravivio.androidhxbase.activity.ChatActivity;
import com.bravivio.androidhxbase.db.DBUtil;
import com.bravivio.androidhxbase.entitiy.FileImageInfo;
import com.bravivio.androidhxbase.entitiy.HXUserInfo;
import com.bravivio.androidhxbase.entitiy.ProductInfo;
import com.bravivio.androidhxbase.voice.MediaPlayerUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.DateUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import self.androidbase.activity.ImagePagerActivity;
import self.androidbase.utils.StringUtils;

/**
 * Binds each chat message to a left (received) or right (sent) bubble layout per message kind.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row type codes shared by getItemViewType and onCreateViewHolder: even values are received
     * (left) bubbles and odd values are sent (right) bubbles, paired by kind, so 0/1 text, 2/3
     * image, 4/5 voice, 6/7 location and 8/9 video. Both methods must agree on any changed value,
     * and -1 is reserved for the empty row.
     */
    private int leftMsg = 0;
    private int rightMsg = 1;
    private int leftMsgImg = 2;
    private int rightMsgImg = 3;
    private int leftMsgVoice = 4;
    private int rightMsgVoice = 5;
    private int leftLocationMsg = 6;
    private int rightLocationMsg = 7;
    private int leftVideoMsg = 8;
    private int rightVideoMsg = 9;
    /**
     * Used to start activities and to resolve resources; downloadVideo casts it to ChatActivity,
     * so that path needs the adapter to be built with that activity.
     */
    Context context;
    /**
     * A message whose sender equals this id is drawn on the right as sent; any other sender is
     * drawn on the left.
     */
    private String CurrentUserId;
    /**
     * The constructor replaces this with the caller's own list, so both share one list; changes
     * the caller makes reach the screen only after a notify call.
     */
    private List<EMMessage> messages = new ArrayList<>();

    private boolean isPlayIng = false;
    /**
     * Gathers the remote URLs of image messages passed to addMessage; messages from the
     * constructor list or from addMessages are not added here, and a repeated URL is stored once.
     */
    private Set<String> allImages = new HashSet<>();
    /**
     * Package whose drawable resources replaceFaces searches for face images.
     */
    private String packName;

    /**
     * Only hands the detach to the superclass and logs it; the list, the listeners and the shared
     * callback stay as they are.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Log.d("NEW", "onDetachedFromRecyclerView");
    }

    /**
     * Keeps the list reference itself rather than a copy, together with the id that decides left
     * or right placement and the package used for face drawables.
     */
    public ChatMessageAdapter(Context context, List<EMMessage> messages, String CurrentUserId, String packName) {
        this.context = context;
        this.messages = messages;
        this.CurrentUserId = CurrentUserId;
        this.packName = packName;
    }

    /**
     * Inflates with the parent so layout params resolve, but with attachToRoot false, because
     * RecyclerView adds the returned row to the parent itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Maps each view type to its layout and holder class; left and right variants of one kind
        // share a holder class. Any other code, including -1 from getItemViewType, gets an empty
        // row.
        return viewType == leftMsg ? new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_left_bubble_text, parent, false)) : viewType == rightMsg ? new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_right_bubble_text, parent, false)) : viewType == leftMsgImg ? new ImgHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_left_bubble_img, parent, false)) : viewType == rightMsgImg ? new ImgHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_right_bubble_img, parent, false)) : viewType == leftMsgVoice ? new VoiceHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_left_bubble_voice, parent, false)) : viewType == rightMsgVoice ? new VoiceHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_right_bubble_voice, parent, false)) : viewType == leftLocationMsg ? new LocationHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_left_bubble_location, parent, false)) : viewType == rightLocationMsg ? new LocationHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_right_bubble_location, parent, false)) : viewType == leftVideoMsg ? new VideoHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_left_bubble_video, parent, false)) : viewType == rightVideoMsg ? new VideoHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_right_bubble_video, parent, false)) : new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    /**
     * Attaches a status callback to the message currently in emMessage. The callback is created on
     * the first call, and that single instance is reused for every message; it only logs on
     * success and ignores progress and errors. This must run after emMessage has been set for the
     * bind in progress.
     */
    protected void setMessageSendCallback() {
        if (messageSendCallback == null) {
            messageSendCallback = new EMCallBack() {

                @Override
                public void onSuccess() {
                    Log.d("TAG", "onSuccess");
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String error) {

                }
            };
        }
        emMessage.setMessageStatusCallback(messageSendCallback);
    }

    /**
     * Created lazily by setMessageSendCallback and shared by all bound messages.
     */
    protected EMCallBack messageSendCallback;
    /**
     * Holds the message of the most recent bind. Listeners that read it later, such as the voice
     * playback log, see whichever message was bound last, not necessarily the message of their own
     * row.
     */
    EMMessage emMessage;

    /**
     * Receives product card taps from text bubbles; while it is null, taps on a card do nothing.
     */
    private MyGoodItemClickListener mGoodItemClickListener;

    /**
     * Callback for a tapped product card, given the product id and price turned into strings; a
     * null id or price arrives as the text "null".
     */
    public interface MyGoodItemClickListener {
        void onItemClick(String productId, String price);
    }

    /**
     * Replaces any earlier listener, and passing null turns card taps into no-ops. Rows already
     * bound read the field at tap time, so they use the new listener too.
     */
    public void setOnItemClickListener(MyGoodItemClickListener listener) {
        this.mGoodItemClickListener = listener;
    }

    /**
     * Fills a holder for the message at position. It looks up the sender's stored profile,
     * branches on the message type, and binds the avatar, the time label, and the content and tap
     * action of that type. It then attaches the shared status callback. Each branch sets views
     * both ways, shown and hidden, because holders are reused for other messages.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Stored in the field first, since setMessageSendCallback at the end of the bind reads it
        // from there.
        emMessage = messages.get(position);

        // The sender's profile from the local database, used only for the avatar URL.
        HXUserInfo hxUserInfo = DBUtil.getUserInfo(emMessage.getFrom());

        Log.d("NIU", "json:" + emMessage.getStringAttribute("json", ""));
        // Message types without a case here bind nothing but still reach setMessageSendCallback.
        switch (emMessage.getType()) {
            //文字
            case TXT:
                L.d("NIU", "thumbPath---:" + emMessage.getType());
                // Guards against a holder of another kind, such as the empty row created for type
                // -1.
                if (holder instanceof ViewHolder) {

                    final EMTextMessageBody txtBody = (EMTextMessageBody) emMessage.getBody();
                    // Set during the bind: a text set later could land on a holder already rebound
                    // to another message.
                    //将一行文字替换成表情文件
                    SpannableStringBuilder sb = replaceFaces(context, packName, ((ViewHolder) holder).tv_msg, txtBody.getMessage());
                    ((ViewHolder) holder).tv_msg.setText(sb);
                    // Shows the sender's avatar from its URL, or the default head image when the
                    // URL is empty, so a reused row never keeps the previous sender's picture.
                    if (!StringUtils.isEmpty(hxUserInfo.getUserHeadUrl()))
                        HXBaseAppContext.getInstance().displayImage(
                                hxUserInfo.getUserHeadUrl(),
                                ((ViewHolder) holder).userHeadImg);
                    else
                        ((ViewHolder) holder).userHeadImg.setImageResource(R.drawable.androidhxbase_img_def_userhead);
                    TextView tvtime = ((ViewHolder) holder).androidhxbase_tv_msgtime;
                    // Time label rule shared by every bubble. The first row always shows its time.
                    // A later row shows it only if the previous entry is null or the library's
                    // DateUtils.isCloseEnough reports the two times as not close; otherwise the
                    // label is hidden. A run of close messages therefore shows one stamp, on its
                    // first row.
                    if (position == 0) {
                        tvtime.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                        tvtime.setVisibility(View.VISIBLE);
                    } else {
                        EMMessage prevMessage = messages.get(position - 1);
                        if (prevMessage == null || !DateUtils.isCloseEnough(emMessage.getMsgTime(), prevMessage.getMsgTime())) {
                            tvtime.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                            tvtime.setVisibility(View.VISIBLE);
                        } else {
                            tvtime.setVisibility(View.GONE);
                        }
                    }

                    //如果聊天json不为空，显示商品卡片
                    String json = emMessage.getStringAttribute("json", "");
                    // A non-empty json attribute turns on the product card; the else branch hides
                    // the card so a recycled row does not keep an earlier one.
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(json)) {
                        ((ViewHolder) holder).androidhxbase_tw.setVisibility(View.VISIBLE);

                        // If parsing yields null, the card stays visible but its fields and click
                        // listener are left as an earlier bind set them.
                        final ProductInfo productInfo = JSON.parseObject(json, ProductInfo.class);
                        if (productInfo != null) {
                            List<FileImageInfo> imgs = productInfo.getProductImages();
                            // Only the first product image is shown, and only when the list has at
                            // least one entry.
                            if (imgs != null && imgs.size() > 0) {
                                HXBaseAppContext.getInstance().displayImage(
                                        imgs.get(0).getFilePath(),
                                        ((ViewHolder) holder).iv_head);
                            }
                            ((ViewHolder) holder).tv_title.setText(productInfo.getProductName() + "");
                            ((ViewHolder) holder).tv_content.setText(productInfo.getProductSubtitle() + "");
                            ((ViewHolder) holder).tv_price.setText("￥" + productInfo.getProductPrice());
                            ((ViewHolder) holder).tv_price_old.setText("￥" + productInfo.getProductOldPrice());
                            ((ViewHolder) holder).tv_pl_num.setText(productInfo.getCommentCount() + "条评论");
                            ((ViewHolder) holder).tv_hp.setText("好评" + productInfo.getCommentGoodRatio() + "%");

                            ((ViewHolder) holder).ll_good_desc.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reads the listener at tap time and passes productId and
                                    // price as strings.
                                    if (mGoodItemClickListener != null)
                                        mGoodItemClickListener.onItemClick(productInfo.getProductId() + "", productInfo.getProductPrice() + "");
                                }
                            });
                        }
                    } else
                        ((ViewHolder) holder).androidhxbase_tw.setVisibility(View.GONE);
                }
                break;
            //图片
            case IMAGE:
                L.d("NIU", "thumbPath---:" + emMessage.getType());
                // Image rows use the same avatar and time label rules as text rows; the picture's
                // source then depends on direction.
                if (holder instanceof ImgHolder) {
                    final EMImageMessageBody imgBody = (EMImageMessageBody) emMessage.getBody();

                    if (!StringUtils.isEmpty(hxUserInfo.getUserHeadUrl()))
                        HXBaseAppContext.getInstance().displayImage(
                                hxUserInfo.getUserHeadUrl(),
                                ((ImgHolder) holder).userHeadImg);
                    else
                        ((ImgHolder) holder).userHeadImg.setImageResource(R.drawable.androidhxbase_img_def_userhead);
                    L.d("NIU", "thumbPath1:");
                    TextView tvtime = ((ImgHolder) holder).androidhxbase_tv_msgtime;
                    if (position == 0) {
                        tvtime.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                        tvtime.setVisibility(View.VISIBLE);
                    } else {
                        EMMessage prevMessage = messages.get(position - 1);
                        if (prevMessage == null || !DateUtils.isCloseEnough(emMessage.getMsgTime(), prevMessage.getMsgTime())) {
                            tvtime.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                            tvtime.setVisibility(View.VISIBLE);
                        } else {
                            tvtime.setVisibility(View.GONE);
                        }
                    }
                    //显示网络位图
                    if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
                        L.d("NIU", "thumbPath2:");
                        // A received image is loaded from its remote URL, and a tap opens the
                        // pager with that single URL in the image_urls extra.
                        HXBaseAppContext.getInstance().displayImage(imgBody.getRemoteUrl(), ((ImgHolder) holder).img_pic);
                        ((ImgHolder) holder).sllItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] strimg = {imgBody.getRemoteUrl()};
                                Intent intent = new Intent(context, ImagePagerActivity.class);
                                intent.putExtra("image_urls", strimg);
                                context.startActivity(intent);
                            }
                        });
                        // Ends onBindViewHolder here, so received images skip
                        // setMessageSendCallback at the end of the bind.
                        return;
                    } else {
                        //是自己发送的图片
                        L.d("NIU", "thumbPath4:");
                        // A sent image is loaded from its local file path.
                        final String filePath = imgBody.getLocalUrl();
                        L.d("NIU", "filePath:" + filePath);
                        HXBaseAppContext.getInstance().displayImage(filePath, ((ImgHolder) holder).img_pic);
                        ((ImgHolder) holder).sllItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] strimg = {"file://" + filePath};
                                Log.d("NEW", "filePath:" + filePath);
                                Intent intent = new Intent(context, ImagePagerActivity.class);
                                intent.putExtra("image_urls", strimg);
                                context.startActivity(intent);
                            }
                        });
                    }
                }

            //语音
            case VOICE:
                // Entered for voice messages, and also after a sent image because the IMAGE case
                // has no break; an ImgHolder fails this check, so nothing more is bound for it.
                if (holder instanceof VoiceHolder) {

                    if (!StringUtils.isEmpty(hxUserInfo.getUserHeadUrl()))
                        HXBaseAppContext.getInstance().displayImage(
                                hxUserInfo.getUserHeadUrl(),
                                ((VoiceHolder) holder).userHeadImg);
                    else
                        ((VoiceHolder) holder).userHeadImg.setImageResource(R.drawable.androidhxbase_img_def_userhead);

                    final EMVoiceMessageBody emVoiceMessageBody = (EMVoiceMessageBody) emMessage.getBody();
                    if (emVoiceMessageBody != null) {
                        // Shows the length followed by an apostrophe, so 7 gives 7'; a length of
                        // zero or less shows a bare 0.
                        if (emVoiceMessageBody.getLength() > 0)
                            ((VoiceHolder) holder).tv_seconds.setText(emVoiceMessageBody.getLength() + "'");
                        else
                            ((VoiceHolder) holder).tv_seconds.setText("0");
                    }
                    // Resets the static icon for the row's direction only while no clip is
                    // playing, so a row rebound during playback keeps its current icon.
                    if (!MediaPlayerUtils.isPlaying())
                        if (emMessage.direct() == EMMessage.Direct.RECEIVE)
                            ((VoiceHolder) holder).androidhxbase_iv_voice.setImageResource(R.drawable.img_left_voice);
                        else
                            ((VoiceHolder) holder).androidhxbase_iv_voice.setImageResource(R.drawable.img_right_voice);

                    //语音播放监听
                    if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
                        ((VoiceHolder) holder).sllItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A one-element array lets the anonymous player listener below
                                // store the animation it starts, since captured locals must be
                                // final.
                                final AnimationDrawable[] voiceAnimation = {null};
                                // Stops any clip already playing before starting this one, so only
                                // one clip plays at a time.
                                MediaPlayerUtils.getInstance().stopPlay();
                                if (voiceAnimation[0] != null) {
                                    voiceAnimation[0].stop();
                                }
                                ((VoiceHolder) holder).androidhxbase_iv_voice.setImageResource(R.drawable.img_left_voice);
                                // Plays the clip's local file. On start the icon becomes the
                                // animated drawable and the animation runs; on stop the animation
                                // halts and the static icon returns.
                                MediaPlayerUtils.getInstance().playRecord(emVoiceMessageBody.getLocalUrl(), emVoiceMessageBody.describeContents(), null, new MediaPlayerUtils.OnPlayerListener() {
                                    @Override
                                    public void onPlaying(long duration) {

                                    }

                                    @Override
                                    public void onStopPlay() {
                                        if (voiceAnimation[0] != null) {
                                            voiceAnimation[0].stop();
                                        }
                                        ((VoiceHolder) holder).androidhxbase_iv_voice.setImageResource(R.drawable.img_left_voice);
                                    }

                                    @Override
                                    public void onStartPlay() {
                                        Log.d("tag", emMessage.direct() + "");
                                        ((VoiceHolder) holder).androidhxbase_iv_voice.setImageResource(R.drawable.voice_from_icon);
                                        // The cast needs voice_from_icon to be an animation
                                        // drawable; any other drawable type throws
                                        // ClassCastException here.
                                        voiceAnimation[0] = (AnimationDrawable) ((VoiceHolder) holder).androidhxbase_iv_voice.getDrawable();
                                        voiceAnimation[0].start();
                                    }
                                });
                            }
                        });
                    } else {
                        ((VoiceHolder) holder).sllItem.setOnClickListener(new View.OnClickListener() {
                            // Same flow as the received branch, using the right-side static icon
                            // and the voice_to_icon animation.
                            @Override
                            public void onClick(View view) {
                                final AnimationDrawable[] voiceAnimation = {null};
                                MediaPlayerUtils.getInstance().stopPlay();
                                if (voiceAnimation[0] != null) {
                                    voiceAnimation[0].stop();
                                }
                                ((VoiceHolder) holder).androidhxbase_iv_voice.setImageResource(R.drawable.img_right_voice);
                                MediaPlayerUtils.getInstance().playRecord(emVoiceMessageBody.getLocalUrl(), emVoiceMessageBody.describeContents(), null, new MediaPlayerUtils.OnPlayerListener() {
                                    @Override
                                    public void onPlaying(long duration) {

                                    }

                                    @Override
                                    public void onStopPlay() {
                                        if (voiceAnimation[0] != null) {
                                            voiceAnimation[0].stop();
                                        }
                                        ((VoiceHolder) holder).androidhxbase_iv_voice.setImageResource(R.drawable.img_right_voice);
                                    }

                                    @Override
                                    public void onStartPlay() {
                                        Log.d("tag", emMessage.direct() + "");
                                        ((VoiceHolder) holder).androidhxbase_iv_voice.setImageResource(R.drawable.voice_to_icon);
                                        voiceAnimation[0] = (AnimationDrawable) ((VoiceHolder) holder).androidhxbase_iv_voice.getDrawable();
                                        voiceAnimation[0].start();
                                    }
                                });
                            }
                        });
                    }
                    // Same time label rule as text rows.
                    TextView tvtime = ((VoiceHolder) holder).androidhxbase_tv_msgtime;
                    if (position == 0) {
                        tvtime.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                        tvtime.setVisibility(View.VISIBLE);
                    } else {
                        EMMessage prevMessage = messages.get(position - 1);
                        if (prevMessage == null || !DateUtils.isCloseEnough(emMessage.getMsgTime(), prevMessage.getMsgTime())) {
                            tvtime.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                            tvtime.setVisibility(View.VISIBLE);
                        } else {
                            tvtime.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            //视频
            case VIDEO:
                if (holder instanceof VideoHolder) {
                    // Video rows show a thumbnail and a size, and open a viewer on tap.
                    final EMVideoMessageBody videoBody = (EMVideoMessageBody) emMessage.getBody();
                    // Loads the thumbnail from its URL. The size line below uses integer division,
                    // so 1,500,000 bytes shows as 1464KB.
                    HXBaseAppContext.getInstance().displayImage(videoBody.getThumbnailUrl(), ((VideoHolder) holder).ivVideoTemp);
                    ((VideoHolder) holder).tvVideoSize.setText((videoBody.getVideoFileLength()) / 1024 + "KB");
                    ((VideoHolder) holder).sllItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Read at tap time rather than bind time, so a file that appears after
                            // binding is still found.
                            String localFilePath = videoBody.getLocalUrl();
                            Log.d("STAG", "videoBody.getRemoteUrl(): " + videoBody.getRemoteUrl());

                            // 本地文件存在时播放本地文件，否则播放远程地址
                            if (localFilePath != null && new File(localFilePath).exists()) {
                                Log.d("STAG", "videoBody.getLocalUrl():" + localFilePath);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(new File(localFilePath)), "video/*");
                                context.startActivity(intent);

                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(videoBody.getRemoteUrl()), "video/*");
                                context.startActivity(intent);

                            }
                        }
                    });
                    if (!StringUtils.isEmpty(hxUserInfo.getUserHeadUrl()))
                        HXBaseAppContext.getInstance().displayImage(
                                hxUserInfo.getUserHeadUrl(),
                                ((VideoHolder) holder).userHeadImg);
                    else
                        ((VideoHolder) holder).userHeadImg.setImageResource(R.drawable.androidhxbase_img_def_userhead);
                    final TextView tvtime = ((VideoHolder) holder).androidhxbase_tv_msgtime;
                    if (position == 0) {
                        tvtime.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                        tvtime.setVisibility(View.VISIBLE);
                    } else {
                        EMMessage prevMessage = messages.get(position - 1);
                        if (prevMessage == null || !DateUtils.isCloseEnough(emMessage.getMsgTime(), prevMessage.getMsgTime())) {
                            tvtime.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                            tvtime.setVisibility(View.VISIBLE);
                        } else {
                            tvtime.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            //位置
            case LOCATION:
                if (holder instanceof LocationHolder) {
                    // The address holds two parts joined by the literal Reeye; tvLocation1 gets
                    // the part before it and tvLocation gets the part after.
                    final EMLocationMessageBody locationBody = (EMLocationMessageBody) emMessage.getBody();
                    try {
                        // For example, "ParkReeyeNorth Gate" splits into "Park" and "North Gate".
                        // With no separator the array has one element, so reading location[1]
                        // throws and the catch logs it; neither text nor the click listener is
                        // then set for this bind. A null address is caught the same way.
                        String[] location = locationBody.getAddress().split("Reeye");
                        ((LocationHolder) holder).tvLocation.setText(location[1]);
                        ((LocationHolder) holder).tvLocation1.setText(location[0]);
                        ((LocationHolder) holder).sllItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An implicit intent with that action string, carrying the
                                // coordinates. startActivity throws ActivityNotFoundException if
                                // no activity declares the action, and this tap runs outside the
                                // try block.
                                Intent intent = new Intent("com.bravivio.sxdr.acion.ShowLocationActivity");
                                intent.putExtra("lng", locationBody.getLongitude());
                                intent.putExtra("lat", locationBody.getLatitude());
                                context.startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        // Failures in the address split only print a stack trace; the avatar and
                        // time label below are still bound.
                        e.printStackTrace();
                    }

                    if (!StringUtils.isEmpty(hxUserInfo.getUserHeadUrl()))
                        HXBaseAppContext.getInstance().displayImage(
                                hxUserInfo.getUserHeadUrl(),
                                ((LocationHolder) holder).userHeadImg);
                    else
                        ((LocationHolder) holder).userHeadImg.setImageResource(R.drawable.androidhxbase_img_def_userhead);
                    TextView tvtime = ((LocationHolder) holder).androidhxbase_tv_msgtime;
                    if (position == 0) {
                        tvtime.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                        tvtime.setVisibility(View.VISIBLE);
                    } else {
                        EMMessage prevMessage = messages.get(position - 1);
                        if (prevMessage == null || !DateUtils.isCloseEnough(emMessage.getMsgTime(), prevMessage.getMsgTime())) {
                            tvtime.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                            tvtime.setVisibility(View.VISIBLE);
                        } else {
                            tvtime.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
        // Runs for every bind that reaches here (text, sent image, voice, video and location) and
        // attaches the shared callback to the message in emMessage.
        setMessageSendCallback();
    }

    /**
     * Downloads a message's attachment and, on success, opens the file at localFilePath in a video
     * viewer. The callback is attached before downloadAttachment so it receives the download's
     * events. Its UI work is posted with runOnUiThread, which requires context to be a
     * ChatActivity.
     */
    private void downloadVideo(final String localFilePath, EMMessage message) {
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                ((ChatActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success alone is not enough: if the file is missing, a failure toast
                        // shows instead of the viewer.
                        if (!new File(localFilePath).exists()) {
                            Log.d("STAG", "视频文件不存在");
                            Toast.makeText(context, "视频下载失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d("STAG", "localFilePath:" + localFilePath);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(localFilePath)), "video/*");
                            context.startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onProgress(final int progress, String status) {
                Log.d("STAG", "video progress:" + progress);
                ((ChatActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onError(int error, String msg) {
                Log.e("STAG", "offline file transfer error:" + msg);

                ((ChatActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "视频下载失败", Toast.LENGTH_SHORT).show();
                    }
                });

                // On error, any file left at localFilePath is removed, so a later existence check
                // does not find a partial download.
                File file = new File(localFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });

        //get chat manager and download video
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

    /**
     * 时间相隔比较
     */
    public void bijiaoTime(long time) {

        // Only logs the whole minutes elapsed since time. Integer division truncates, so 150,000
        // ms ago logs 2. Nothing is returned or stored.
        long currtTime = System.currentTimeMillis();
        //换算为分钟
        long minutes = ((currtTime - time) / 1000 / 60);
        Log.d("NEW", "与上条信息相隔;" + minutes + "分中");

    }

    /**
     * True when the two millisecond times differ by less than 30,000 in either order: 10,000 and
     * 39,999 are close, but 10,000 and 40,000 are not. onBindViewHolder uses
     * DateUtils.isCloseEnough, not this method.
     */
    public static boolean isCloseEnough(long time1, long time2) {
        long difference = time1 - time2;
        if (difference < 0L) {
            difference = -difference;
        }

        return difference < 30000L;
    }


    /**
     * Inserts the whole batch ahead of every current message, keeping the batch's own order, then
     * refreshes the list. Unlike addMessage, it makes no duplicate check and does not update
     * allImages.
     */
    public void addMessages(List<EMMessage> message) {
        messages.addAll(0, message);
        notifyDataSetChanged();
        notifyItemInserted(0);
    }

    /**
     * Appends one message to the end unless it is null or a message with the same id is already
     * present.
     */
    public void addMessage(EMMessage message) {
        if (message == null)
            return;

        //判断当前是否已经存在该消息
        for (EMMessage existing : messages) {
            // A linear scan over all messages, so each add costs time in proportion to the list
            // length.
            if (existing.getMsgId().equals(message.getMsgId()))
                return;
        }
        // A true result rebinds every row, since each row reads sender info from DBUtil at bind
        // time. Otherwise only the new last row is inserted.
        boolean isChange = DBUtil.updateUserInfoReturnBool(message);
        Log.d("NEW", "headUrl:" + message.getStringAttribute("headUrl", "") + "----" + isChange);
        messages.add(message);
        // Only image messages contribute, by their remote URL.
        if (message.getType() == EMMessage.Type.IMAGE)
            allImages.add(((EMImageMessageBody) message.getBody()).getRemoteUrl());
        // After the append, the new row's index is size - 1; with one message that index is 0, so
        // both insert branches notify the same index.
        if (isChange)
            notifyDataSetChanged();
        else if (messages != null && messages.size() > 1)
            notifyItemInserted(messages.size() - 1);
        else
            notifyItemInserted(0);
    }

    /**
     * Chooses a row type by direction and kind. messages.get throws on an out-of-range position,
     * and a null entry yields -1.
     */
    @Override
    public int getItemViewType(int position) {
        EMMessage message = messages.get(position);
        if (message == null) {
            return -1;
        } else if (messages.get(position).getFrom().equals(CurrentUserId)) {
            // The sender equals CurrentUserId, so the odd right-side codes apply.
            if (message.getType() == EMMessage.Type.TXT)
                return rightMsg;
            else if (message.getType() == EMMessage.Type.IMAGE)
                return rightMsgImg;
            else if (message.getType() == EMMessage.Type.VOICE)
                return rightMsgVoice;
            else if (message.getType() == EMMessage.Type.LOCATION)
                return rightLocationMsg;
            else if (message.getType() == EMMessage.Type.VIDEO)
                return rightVideoMsg;
        } else {
            // Any other sender gets the even left-side codes.
            if (message.getType() == EMMessage.Type.TXT)
                return leftMsg;
            else if (message.getType() == EMMessage.Type.IMAGE)
                return leftMsgImg;
            else if (message.getType() == EMMessage.Type.VOICE)
                return leftMsgVoice;
            else if (message.getType() == EMMessage.Type.LOCATION)
                return leftLocationMsg;
            else if (message.getType() == EMMessage.Type.VIDEO)
                return leftVideoMsg;
        }
        // Reached for message types that have no bubble layout; onCreateViewHolder gives -1 an
        // empty row.
        return -1;
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Holds the views of an image row, looked up once when the row is created so each bind reuses
     * them.
     */
    public class ImgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img_pic, userHeadImg;
        EMImageMessageBody messageBody;
        LinearLayout sllItem;
        TextView androidhxbase_tv_msgtime;

        public ImgHolder(View itemView) {
            super(itemView);
            img_pic = (ImageView) itemView.findViewById(R.id.img_pic);
            userHeadImg = (ImageView) itemView.findViewById(R.id.userHeadImg);
            sllItem = (LinearLayout) itemView.findViewById(R.id.sllItem);
            androidhxbase_tv_msgtime = (TextView) itemView.findViewById(R.id.androidhxbase_tv_msgtime);
        }


        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Holds the text row views, including the product card. A bind always writes tv_msg,
     * userHeadImg, the time label and androidhxbase_tw, and it writes the card fields when a json
     * attribute is present, so both text layouts need those ids.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_price;
        TextView tv_price_old;
        ImageView iv_head;
        EditText et_content;
        TextView tv_pl_num;
        TextView tv_hp;
        TextView tv_msg;
        ImageView userHeadImg;
        TextView androidhxbase_tv_msgtime;
        LinearLayout androidhxbase_tw;
        LinearLayout ll_good_desc;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_price_old = (TextView) itemView.findViewById(R.id.tv_price_old);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_pl_num = (TextView) itemView.findViewById(R.id.tv_pl_num);
            tv_hp = (TextView) itemView.findViewById(R.id.tv_hp);
            tv_msg = (TextView) itemView.findViewById(R.id.tv_msg);
            userHeadImg = (ImageView) itemView.findViewById(R.id.userHeadImg);
            androidhxbase_tv_msgtime = (TextView) itemView.findViewById(R.id.androidhxbase_tv_msgtime);
            androidhxbase_tw = (LinearLayout) itemView.findViewById(R.id.androidhxbase_tw);
            ll_good_desc = (LinearLayout) itemView.findViewById(R.id.ll_good_desc);
        }
    }

    /**
     * 声音
     */
    public class VoiceHolder extends RecyclerView.ViewHolder {
        /**
         * Views of a voice row: the duration text, the avatar, the time label, the icon swapped
         * between static and animated drawables, and the tappable container.
         */
        TextView tv_seconds;
        ImageView userHeadImg;
        TextView androidhxbase_tv_msgtime;
        ImageView androidhxbase_iv_voice;
        LinearLayout sllItem;

        public VoiceHolder(View itemView) {
            super(itemView);
            sllItem = (LinearLayout) itemView.findViewById(R.id.sllItem);
            tv_seconds = (TextView) itemView.findViewById(R.id.tv_seconds);
            userHeadImg = (ImageView) itemView.findViewById(R.id.userHeadImg);
            androidhxbase_tv_msgtime = (TextView) itemView.findViewById(R.id.androidhxbase_tv_msgtime);
            androidhxbase_iv_voice = (ImageView) itemView.findViewById(R.id.androidhxbase_iv_voice);

        }
    }

    /**
     * Views of a location row; the two text views receive the two halves of the split address.
     */
    public class LocationHolder extends RecyclerView.ViewHolder {
        private TextView tvLocation;
        private TextView tvLocation1;
        private ImageView userHeadImg;
        private TextView androidhxbase_tv_msgtime;
        private LinearLayout sllItem;

        public LocationHolder(View itemView) {
            super(itemView);
            userHeadImg = (ImageView) itemView.findViewById(R.id.userHeadImg);
            sllItem = (LinearLayout) itemView.findViewById(R.id.sllItem);
            androidhxbase_tv_msgtime = (TextView) itemView.findViewById(R.id.androidhxbase_tv_msgtime);
            tvLocation = (TextView) itemView.findViewById(R.id.tvLocation);
            tvLocation1 = (TextView) itemView.findViewById(R.id.tvLocation1);
        }
    }

    /**
     * Views of a video row: the thumbnail, the size text, the avatar, the time label and the
     * tappable container.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {

        private TextView androidhxbase_tv_msgtime;
        private ImageView userHeadImg;
        private ImageView ivVideoTemp;
        private TextView tvVideoSize;
        private LinearLayout sllItem;

        public VideoHolder(View itemView) {
            super(itemView);
            userHeadImg = (ImageView) itemView.findViewById(R.id.userHeadImg);
            sllItem = (LinearLayout) itemView.findViewById(R.id.sllItem);
            androidhxbase_tv_msgtime = (TextView) itemView.findViewById(R.id.androidhxbase_tv_msgtime);
            ivVideoTemp = (ImageView) itemView.findViewById(R.id.ivVideoTemp);
            tvVideoSize = (TextView) itemView.findViewById(R.id.tvVideoSize);
        }
    }

    /**
     * 处理聊天内容，表情
     * The content with every face token replaced by an inline image from packName's drawables.
     * The conversation list shows each last message with it too.
     */
    static SpannableStringBuilder replaceFaces(Context context, String packName, TextView textView, String content) {

        // The builder starts from the same content the matcher scans, and spans do not change the
        // text, so every match's start and end indexes fit the builder.
        SpannableStringBuilder sb = new SpannableStringBuilder(content);

        // Matches "#[face/png/f_static_", exactly three digits, then any one character followed by
        // "png]#", since the dot is not escaped. Text with no match comes back unchanged.
        String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";

        //创建模式对象
        Pattern p = Pattern.compile(regex);

        //创建匹配器
        Matcher m = p.matcher(content);

        while (m.find()) {

            String tempText = m.group();
            //例如：#[face/png/f_static_000.png]# ----->> face/png/f_static_000.png
            String png = tempText.substring("#[".length(), tempText.length() - "]#".length());

            // Faces are sized to the text view's text size in pixels, so they match the
            // surrounding letters.
            int size = (int) textView.getTextSize();

            // "face/png/f_static_000.png" becomes the resource name "f_static_000", looked up
            // among the drawables of packName. A token with no such drawable stays as text.
            int imageResId = context.getResources().getIdentifier(png.replace("face/png/", "").replace(".png", ""), "drawable", packName);
            if (imageResId == 0)
                continue;
            Drawable drawable = context.getResources().getDrawable(imageResId);
            // A square of that size; an ImageSpan draws its drawable within these bounds, so they
            // must be set.
            drawable.setBounds(0, 0, size, size);

            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);

            // The span covers the whole token, from its first # to its last, so the image replaces
            // the token on screen while the characters stay in the builder.
            sb.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sb;
    }

}
