/*
 * Runs a Hyphenate chat screen for one peer or one group. It shows the stored conversation in a
 * RecyclerView, pages older messages in on pull-to-refresh, and sends text, emoji, voice, image,
 * video and location messages through SendMessageUtil. The host must call the setters before the
 * activity is created, because initView reads them once to style the toolbar, build
 * ChatMessageAdapter and load history. Views are looked up through the activity and wired by
 * initClick, and a broadcast receiver feeds incoming messages, group renames and picked locations
 * back into the list. Sending and receiving both append to messages and reset startMsgId, the
 * anchor that history loading pages backwards from.
 */
package com.bravivio.androidhxbase.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bravivio.androidhxbase.HXBaseAppContext;
import com.bravivio.androidhxbase.R;
import com.bravivio.androidhxbase.adapter.ChatMessageAdapter;
import com.bravivio.androidhxbase.adapter.FaceGVAdapter;
import com.bravivio.androidhxbase.adapter.FaceVPAdapter;
import com.bravivio.androidhxbase.chat.ChatUtil;
import com.bravivio.androidhxbase.chat.SendMessageUtil;
import com.bravivio.androidhxbase.db.DBUtil;
import com.bravivio.androidhxbase.hxvoice.EaseVoiceRecorderView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import self.androidbase.activity.SelectImageActivity;
import self.androidbase.utils.ReceiverHelper;
import self.androidbase.utils.StringUtils;
import self.androidbase.utils.ViewUtils;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * Serves as the click handler for every wired control and as the SwipeRefreshLayout refresh
 * callback, so onClick tells the controls apart by view id.
 */
public class FragmentChat extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private LinearLayout//
            androidhxbase_ll_right, androidhxbase_ll_emp, androidhxbase_ll_more;
    private RelativeLayout androidhxbase_rl_navigation_main;
    private ImageView andridhxbase_iv_add, androidhxbase_iv_voice, androidhxbase_iv_back;
    private TextView androidhxbase_tv_sendMsg, androidhxbase_tv_title;
    private Button androidhxbase_recorder_button;
    private EaseVoiceRecorderView voice_recorder;
    private EditText androidhxbase_et_content;
    private SwipeRefreshLayout androidhxbase_SwipeRefresh;
    /**
     * Backing list handed to ChatMessageAdapter at construction. History is added to it directly,
     * and index 0 is treated as the oldest loaded message, whose id becomes startMsgId.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    /**
     * isVoice, isShowEMO and isShowMore record which input mode or panel is showing, so each
     * toggle knows whether to open or close. isBottom is refreshed on every scroll state change
     * and decides whether an incoming message scrolls the list. isGroup selects group sending and
     * the group join.
     */
    private boolean isVoice = false, isBottom = false, isShowEMO = false,
            isShowMore = false, isGroup = false;
    private RecyclerView recycler_view;
    private ChatMessageAdapter chatMessageAdapter;
    private LinearLayoutManager layoutManager;
    private EMMessage lastMessage;
    private ChatMessageAdapter.MyGoodItemClickListener mGoodItemClickListener;
    /**
     * startMsgId is the id of the oldest loaded message and the anchor passed to
     * loadMoreMsgFromDB. If it is empty when the view is built, no history is loaded.
     */
    private String nickName, headUrl, packName, currentUserId, toUserId, startMsgId;
    private MyRightClickListener myRightClickListener;
    /**
     * Zero means unset: for 0, initView leaves the layout's own toolbar and title colours
     * unchanged.
     */
    private int chatToolBarColor, chatTextColor;
    private LinearLayout llSendPic, llSendLocation;
    private LinearLayout llSendVideo;
    private String titleText;
    /**
     * Drawable id for the back icon; 0 keeps the icon from the layout.
     */
    private int imgBackRes;

    public FragmentChat() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.androidhxbase_chat_view, container, false);
    }

    /**
     * Order matters here. initEm, called at the end of initView, assigns androidhxbase_ll_emp, and
     * initClick attaches a listener to that panel, so initClick must run after initView. The
     * receiver is registered last, once the adapter it writes to exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initClick();
        registerBoradcastReceiver();
    }

    /**
     * The three actions are handled by mBroadcastReceiver at the end of the class, and the
     * matching unregister is in onDestroy.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("onNewMessage");
        // 添加群名修改成功的通知广播
        myIntentFilter.addAction("group_name_changed_success");
        myIntentFilter.addAction("setAddressToChat");
        // 注册广播接收者
        ReceiverHelper.registerNotExported(getActivity(), mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Pairs with the registration made in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The setters below configure the chat and take effect only if called before onActivityCreated
     * for anything initView reads. Fields read later, such as toUserId when sending, pick up later
     * changes.
     */
    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setStartMsgId(String startMsgId) {
        this.startMsgId = startMsgId;
    }


    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * This message is appended after those loaded from the database on the first history read, and
     * only when that load returned a non-null list.
     */
    public void setLastMessage(EMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setChatToolBarColor(int chatToolBarColor) {
        this.chatToolBarColor = chatToolBarColor;
    }

    public void setChatTextColor(int chatTextColor) {
        this.chatTextColor = chatTextColor;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setImgBackRes(int imgBackRes) {
        this.imgBackRes = imgBackRes;
    }

    /**
     * Forwarded to the adapter only inside initView, so it must be set before the activity is
     * created.
     */
    public void setOnItemClickListener(ChatMessageAdapter.MyGoodItemClickListener listener) {
        mGoodItemClickListener = listener;
    }

    /**
     * Only logs the result; nothing else in this class reacts to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("NEW", "onRequestPermissionsResult:" + requestCode + permissions + grantResults);
    }

    /**
     * Looks up every view through the host activity, so the fragment's layout must already be
     * attached. It applies the configured title, icon and colours, and installs the input,
     * recorder, scroll and text listeners. It then builds the adapter around messages and finally
     * loads history and the emoji pager.
     */
    public void initView() {
        androidhxbase_ll_right = (LinearLayout) getActivity().findViewById(R.id.androidhxbase_ll_right);
        // For a group, joinGroup runs on a worker thread off the main thread, and a
        // HyphenateException is only printed, so the screen carries on either way. For a
        // one-to-one chat, the right-side toolbar button is hidden.
        if (isGroup) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMClient.getInstance().groupManager()
                                .joinGroup(toUserId);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            androidhxbase_ll_right.setVisibility(View.GONE);
        }

        getActivity().findViewById(R.id.androidhxbase_ll_back).setOnClickListener(this);
        androidhxbase_iv_back = (ImageView) getActivity().findViewById(R.id.androidhxbase_iv_back);
        if (imgBackRes != 0) {
            androidhxbase_iv_back.setImageResource(imgBackRes);
        }
        androidhxbase_tv_title = (TextView) getActivity().findViewById(R.id.androidhxbase_tv_title);
        androidhxbase_rl_navigation_main = (RelativeLayout) getActivity().findViewById(R.id.androidhxbase_rl_navigation_main);
        androidhxbase_rl_navigation_main.setVisibility(View.VISIBLE);
        if (chatToolBarColor != 0) {
            // Only pure white triggers HXBaseAppContext.StatusBarLightModeNoFull; any other
            // non-zero colour just sets the background.
            if (Color.WHITE == chatToolBarColor) {
                HXBaseAppContext.StatusBarLightModeNoFull(getActivity());
            }
            androidhxbase_rl_navigation_main.setBackgroundColor(chatToolBarColor);
        }
        if (chatTextColor != 0) {
            androidhxbase_tv_title.setTextColor(chatTextColor);
        }
        // Concatenating with an empty string makes an unset title display as the text null instead
        // of throwing.
        androidhxbase_tv_title.setText("" + titleText);
        voice_recorder = (EaseVoiceRecorderView) getActivity().findViewById(R.id.voice_recorder);
        androidhxbase_SwipeRefresh = (SwipeRefreshLayout) getActivity().findViewById(R.id.androidhxbase_SwipeRefresh);
        androidhxbase_iv_voice = (ImageView) getActivity().findViewById(R.id.androidhxbase_iv_voice);
        andridhxbase_iv_add = (ImageView) getActivity().findViewById(R.id.andridhxbase_iv_add);
        androidhxbase_et_content = (EditText) getActivity().findViewById(R.id.androidhxbase_et_content);
        // Touching the input leaves voice mode and hides both panels. The listener returns false,
        // so the EditText still handles the touch itself and places the cursor.
        androidhxbase_et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ViewUtils.openKeyboard(androidhxbase_et_content);
                isVoice = false;
                isShowEMO = false;
                isShowMore = false;
                androidhxbase_ll_emp.setVisibility(android.view.View.GONE);
                androidhxbase_ll_more.setVisibility(android.view.View.GONE);
                return false;
            }
        });
        recycler_view = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
        androidhxbase_tv_sendMsg = (TextView) getActivity().findViewById(R.id.androidhxbase_tv_sendMsg);
        androidhxbase_recorder_button = (Button) getActivity().findViewById(R.id.androidhxbase_recorder_button);
        androidhxbase_SwipeRefresh.setOnRefreshListener(this);
        androidhxbase_SwipeRefresh.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        // Every touch event is forwarded to EaseVoiceRecorderView, which does the recording, and a
        // new callback object is passed on each event. When a recording completes, the voice file
        // is sent, appended to the list and scrolled to. Returning false lets the button's own
        // touch handling run as well.
        androidhxbase_recorder_button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                voice_recorder.onPressToSpeakBtnTouch(view, motionEvent, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        EMMessage emMessage = SendMessageUtil.getInstance().sendVoice(toUserId, isGroup, voiceFilePath, voiceTimeLength, new EMCallBack() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(int code, String error) {

                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }
                        }, nickName, headUrl);
                        chatMessageAdapter.addMessage(emMessage);
                        // After any send, the history anchor is re-read from the first element of
                        // messages.
                        startMsgId = messages.get(0).getMsgId();
                        goRecyclerViewBottom();
                    }
                });
                Log.d("NEW", view.isPressed() + "---");
                // The label follows the button's pressed state as it stands when this listener
                // runs.
                if (view.isPressed()) {
                    androidhxbase_recorder_button.setText("松开 结束");
                } else {
                    androidhxbase_recorder_button.setText("按住 说话");
                }
                return false;
            }
        });
        // Not reversed, so index 0, the oldest message, is at the top and scrolling to the last
        // index shows the newest.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        chatMessageAdapter = new ChatMessageAdapter(getActivity(), messages, currentUserId, packName);
        recycler_view.setAdapter(chatMessageAdapter);
        // Keeps up to 50 off-screen item views cached, so nearby rows are not rebound while
        // scrolling back and forth.
        recycler_view.setItemViewCacheSize(50);
        if (mGoodItemClickListener != null) {
            chatMessageAdapter.setOnItemClickListener(mGoodItemClickListener);
        }
        androidhxbase_et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            // Shows the send button only while the input holds text and hides the add button in
            // its place. Clearing the input after a send flips them back.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String content = androidhxbase_et_content.getText().toString();
                if (StringUtils.isEmpty(content)) {
                    androidhxbase_tv_sendMsg.setVisibility(android.view.View.GONE);
                    andridhxbase_iv_add.setVisibility(android.view.View.VISIBLE);
                } else {
                    androidhxbase_tv_sendMsg.setVisibility(android.view.View.VISIBLE);
                    andridhxbase_iv_add.setVisibility(android.view.View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // isBottom records whether the list sat at the bottom at the latest scroll state
                // change. Glide requests are paused while dragging or settling and resumed when
                // the list goes idle, so images load only once scrolling stops.
                isBottom = HXBaseAppContext.getInstance().isSlideToBottom(recyclerView);
                switch (newState) {
                    // 空闲状态
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(HXBaseAppContext.getInstance().getApplicationContext()).resumeRequests();
                        break;
                    // 拖动
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(HXBaseAppContext.getInstance().getApplicationContext()).pauseRequests();
                        break;
                    // 惯性滑动，假设用户松开手指后，仍有惯性
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(HXBaseAppContext.getInstance().getApplicationContext()).pauseRequests();
                        break;
                }
            }
        });
        // The three send options are looked up here so initClick can wire them.
        androidhxbase_ll_more = (LinearLayout) getActivity().findViewById(R.id.androidhxbase_ll_more);
        llSendPic = (LinearLayout) getActivity().findViewById(R.id.llSendPic);
        llSendLocation = (LinearLayout) getActivity().findViewById(R.id.llSendLocation);
        llSendVideo = (LinearLayout) getActivity().findViewById(R.id.llSendVideo);
        // History and the emoji pager are built last. initEm also assigns androidhxbase_ll_emp,
        // which the touch listener above and initClick rely on.
        getGetChatLogs();
        initEm();
    }

    /**
     * Routes these controls to onClick. Must run after initView and initEm have assigned every
     * field used here.
     */
    public void initClick() {
        getActivity().findViewById(R.id.andridhxbase_iv_emp).setOnClickListener(this);
        androidhxbase_tv_sendMsg.setOnClickListener(this);
        andridhxbase_iv_add.setOnClickListener(this);
        androidhxbase_iv_voice.setOnClickListener(this);
        androidhxbase_ll_emp.setOnClickListener(this);
        androidhxbase_ll_right.setOnClickListener(this);
        llSendPic.setOnClickListener(this);
        llSendLocation.setOnClickListener(this);
        llSendVideo.setOnClickListener(this);
    }

    /**
     * Handles two request codes: 1000 from the image picker started in onClick, and 111 from the
     * video picker. Any other code, or a result other than OK, does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == android.app.Activity.RESULT_OK) {
            String[] strImg = (String[]) data.getExtras().get("paths");
            if (strImg != null && strImg.length > 0) {
                EMMessage message = SendMessageUtil.getInstance().sendImage(toUserId, isGroup, strImg[0].replace("file://", ""), new EMCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int code, String error) {

                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                }, nickName, headUrl);
                chatMessageAdapter.addMessage(message);
                startMsgId = messages.get(0).getMsgId();
                goRecyclerViewBottom();
            }
        }
        if (requestCode == 111 && resultCode == android.app.Activity.RESULT_OK) {
            try {
                final ArrayList<MediaItem> mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);
                if (mMediaSelectedList != null) {
                    // Only the first selected item is used; the picker was opened with
                    // multi-select turned off.
                    String videoPath = mMediaSelectedList.get(0).getPathOrigin(getActivity());
                    // Files larger than 10 * 1024 * 1024 = 10,485,760 bytes are refused with a
                    // toast, and nothing is sent.
                    if (new File(videoPath).length() > 1024 * 1024 * 10) {
                        android.widget.Toast.makeText(getActivity(), "视频文件不可以超过10M哦", android.widget.Toast.LENGTH_SHORT).show();
                    } else {
                        // A micro-size thumbnail is written as a JPEG at quality 100 to a
                        // time-stamped file in the SDK image directory. The try-with-resources
                        // closes the stream before the file path is put into the message.
                        File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND); // Create video thumbnail
                            ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        }
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(videoPath);
                        // Duration metadata is in milliseconds and is truncated to whole seconds;
                        // for example, 65432 gives 65. Missing metadata becomes 0.
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        int seconds = duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
                        retriever.release();
                        EMMessage message = SendMessageUtil.getInstance().sendVideoMessage(toUserId, isGroup, videoPath, file.getAbsolutePath(), seconds);
                        chatMessageAdapter.addMessage(message);
                        startMsgId = messages.get(0).getMsgId();
                        goRecyclerViewBottom();
                        isShowMore = false;
                        androidhxbase_ll_more.setVisibility(View.GONE);
                    }
                } else {
                    Log.e("STAG", "Error to get media, NULL");
                }
            } catch (Exception e) {
                // Any failure in this branch, from reading the picker data to making the thumbnail
                // or sending, is only printed.
                e.printStackTrace();
            }
        }
    }


    /**
     * Each branch that opens a panel or mode first clears the other flags and hides the other
     * panels. As a result, the emoji panel, the more panel and the voice recorder never show
     * together.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.andridhxbase_iv_add) {//更多
            isShowEMO = false;
            isVoice = false;
            androidhxbase_ll_emp.setVisibility(android.view.View.GONE);
            // A second tap closes the more panel. Opening it closes the keyboard and switches from
            // voice mode back to the text input.
            if (isShowMore) {
                androidhxbase_ll_more.setVisibility(android.view.View.GONE);
                isShowMore = false;
            } else {
                ViewUtils.closeKeyboard(androidhxbase_et_content);
                androidhxbase_ll_more.setVisibility(android.view.View.VISIBLE);
                androidhxbase_ll_emp.setVisibility(android.view.View.GONE);
                isShowMore = true;
                isVoice = false;
                androidhxbase_iv_voice.setBackgroundResource(R.drawable.androidhxbase_img_voice);
                androidhxbase_et_content.setVisibility(android.view.View.VISIBLE);
                androidhxbase_recorder_button.setVisibility(android.view.View.GONE);
            }
        } else if (id == R.id.llSendPic) {//图片
            // Requires both HXBaseAppContext.isQS for CAMERA and, on Android 6.0 and later, a
            // runtime grant. If either check fails, only a toast is shown; no permission is
            // requested here.
            if (!HXBaseAppContext.getInstance().isQS(getActivity(), "android.permission.CAMERA", packName)) {
                android.widget.Toast.makeText(getActivity(), "请打开相应的权限在进行操作", android.widget.Toast.LENGTH_SHORT).show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && PermissionChecker.checkSelfPermission(getActivity(), "android.permission.CAMERA") != PermissionChecker.PERMISSION_GRANTED) {
                android.widget.Toast.makeText(getActivity(), "请打开相应的权限在进行操作", android.widget.Toast.LENGTH_SHORT).show();
            } else {
                startActivityForResult(new Intent(getActivity(), SelectImageActivity.class).putExtra("count", 1), 1000);
            }
        } else if (id == R.id.llSendLocation) {//位置
            // The location is picked in another activity resolved by this action. Its result comes
            // back as the setAddressToChat broadcast, not through onActivityResult.
            Intent intent = new Intent("com.bravivio.action.AmaActivity");
            startActivity(intent);
        } else if (id == R.id.llSendVideo) {//视频
            // Allows a single video with a maximum duration of 100 * 60 = 6000, in whatever unit
            // MediaOptions uses. The result returns under request code 111.
            MediaOptions.Builder builder = new MediaOptions.Builder();
            MediaOptions options = builder.selectVideo().canSelectMultiVideo(false)
                    .setMaxVideoDuration(100 * 60)
                    .build();
            MediaPickerActivity.open(this, 111, options);
        } else if (id == R.id.androidhxbase_tv_sendMsg) {//发送消息
            isShowEMO = false;
            isShowMore = false;
            isVoice = false;
            androidhxbase_ll_emp.setVisibility(android.view.View.GONE);
            androidhxbase_ll_more.setVisibility(android.view.View.GONE);
            String msg = androidhxbase_et_content.getText().toString();
            // Empty input sends nothing, though both panels have already been hidden above.
            if (!StringUtils.isEmpty(msg)) {
                EMMessage message = SendMessageUtil.getInstance().sendText(toUserId, isGroup, msg, new EMCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int code, String error) {

                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                }, nickName, headUrl, "");
                chatMessageAdapter.addMessage(message);
                startMsgId = messages.get(0).getMsgId();
                // Clearing the text fires the TextWatcher, which swaps the send button back for
                // the add button.
                androidhxbase_et_content.setText("");
                androidhxbase_ll_emp.setVisibility(android.view.View.GONE);
                isShowEMO = false;
                ViewUtils.closeKeyboard(androidhxbase_et_content);
                goRecyclerViewBottom();
                Log.d("NEW", "onNewMessage:" + (message == null));
            }
        } else if (id == R.id.androidhxbase_iv_voice) {
            // Toggles between the text input and the hold-to-talk button. The voice icon shows a
            // keyboard image while voice mode is on.
            if (isVoice) {
                isVoice = false;
                androidhxbase_iv_voice.setBackgroundResource(R.drawable.androidhxbase_img_voice);
                androidhxbase_et_content.setVisibility(android.view.View.VISIBLE);
                androidhxbase_recorder_button.setVisibility(android.view.View.GONE);
            } else {
                ViewUtils.closeKeyboard(androidhxbase_et_content);
                isVoice = true;
                isShowEMO = false;
                isShowMore = false;
                androidhxbase_iv_voice.setBackgroundResource(R.drawable.androidhxbase_img_keyboard);
                androidhxbase_et_content.setVisibility(android.view.View.GONE);
                androidhxbase_recorder_button.setVisibility(android.view.View.VISIBLE);
                androidhxbase_ll_emp.setVisibility(android.view.View.GONE);
                androidhxbase_ll_more.setVisibility(android.view.View.GONE);
            }
        } else if (id == R.id.andridhxbase_iv_emp) {
            // The emoji button always closes the keyboard and the more panel, then toggles the
            // emoji panel. Opening the panel also leaves voice mode.
            ViewUtils.closeKeyboard(androidhxbase_et_content);
            isShowMore = false;
            isVoice = false;
            androidhxbase_ll_more.setVisibility(android.view.View.GONE);
            if (isShowEMO) {
                androidhxbase_ll_emp.setVisibility(android.view.View.GONE);
                isShowEMO = false;
            } else {
                androidhxbase_ll_emp.setVisibility(android.view.View.VISIBLE);
                isShowEMO = true;
                androidhxbase_iv_voice.setBackgroundResource(R.drawable.androidhxbase_img_voice);
                androidhxbase_et_content.setVisibility(android.view.View.VISIBLE);
                androidhxbase_recorder_button.setVisibility(android.view.View.GONE);
            }
        } else if (id == R.id.androidhxbase_ll_back) {
            getActivity().finish();
        } else if (id == R.id.androidhxbase_ll_right) {
            // The right button is visible only for groups, and a tap is ignored when no listener
            // is set.
            if (myRightClickListener != null) {
                myRightClickListener.onClick(toUserId);
            }
        }
    }

    public void setRightClickListener(MyRightClickListener myRightClickListener) {
        this.myRightClickListener = myRightClickListener;
    }

    /**
     * Initial history load, called once from initView. It does nothing unless startMsgId is set.
     * Otherwise it loads messages for that anchor from the local database, appends lastMessage,
     * stores each message's sender info, shows the list scrolled to the newest entry, and moves
     * the anchor to the oldest loaded message.
     */
    public void getGetChatLogs() {
        if (!StringUtils.isEmpty(startMsgId)) {
            List<EMMessage> msgs = ChatUtil.getInstance().loadMoreMsgFromDB(toUserId, startMsgId);
            if (msgs != null && lastMessage != null) {
                msgs.add(lastMessage);
            }
            if (msgs != null && msgs.size() > 0) {
                messages.addAll(msgs);
                for (int i = 0; i < messages.size(); i++) {
                    DBUtil.updateUserInfoReturnBool(messages.get(i));
                    // For each message sent by the current user, that user's own nickname and
                    // avatar from this fragment's settings are written through DBUtil again.
                    if (messages.get(i).getFrom().equals(currentUserId)) {
                        Log.d("NEW", "-------currentUserId:" + currentUserId);
                        Log.d("NEW", "-------from:" + messages.get(i).getFrom());
                        Log.d("NEW", "-------headUrl:" + headUrl);
                        DBUtil.updateUserInfoReturnBool(currentUserId, nickName, headUrl);
                    }
                }
                chatMessageAdapter.notifyDataSetChanged();
                if (messages.size() >= 1) {
                    recycler_view.scrollToPosition(messages.size() - 1);
                }
                startMsgId = messages.get(0).getMsgId();
            }
        }
    }

    /**
     * Jumps without animation to the last index. An empty list is left alone, because position -1
     * is not valid.
     */
    public void goRecyclerViewBottom() {
        if (messages.size() >= 1) {
            recycler_view.scrollToPosition(messages.size() - 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pull-to-refresh pages in older history. Messages before startMsgId are inserted at index 0
     * in the order returned, and the anchor moves to the new oldest message. An empty or null
     * result shows a toast instead. The load is a direct call, and the spinner is stopped in both
     * cases.
     */
    @Override
    public void onRefresh() {
        List<EMMessage> HRMsg = ChatUtil.getInstance().loadMoreMsgFromDB(toUserId, startMsgId);
        if (HRMsg != null && HRMsg.size() > 0) {
            messages.addAll(0, HRMsg);
            startMsgId = messages.get(0).getMsgId();
            chatMessageAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), "没有更多记录了", Toast.LENGTH_SHORT).show();
        }
        androidhxbase_SwipeRefresh.setRefreshing(false);
    }


    /**
     * Emoji pager state: one GridView page per group of faces and one indicator dot per page, with
     * columns * rows cells on each page.
     */
    private LinearLayout mDotsLayout;
    private ViewPager mViewPager;
    private List<View> views = new ArrayList<View>();
    private int columns = 6;
    private int rows = 4;
    private List<String> staticFacesList;

    /**
     * Reads the face asset names first, because the page count depends on them. Also assigns the
     * emoji panel used by the click handlers.
     */
    public void initEm() {
        initStaticFaces();

        androidhxbase_ll_emp = (LinearLayout) getActivity().findViewById(R.id.androidhxbase_ll_emp);
        mViewPager = (ViewPager) getActivity().findViewById(R.id.face_viewpager);
        mViewPager.setOnPageChangeListener(new PageChange());
        mDotsLayout = (LinearLayout) getActivity().findViewById(R.id.face_dots_container);
        InitViewPager();
    }

    private void InitViewPager() {
        // Builds each page together with its dot, so dot i always matches page i. The first dot is
        // then marked selected.
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            // LayoutParams takes raw pixels, so each dot is 16 by 16 pixels regardless of screen
            // density.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
            mDotsLayout.addView(dotsItem(i), params);
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    private ImageView dotsItem(int position) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        // The dot's id is set to its page index.
        iv.setId(position);
        return iv;
    }

    private void initStaticFaces() {
        // Lists the file names under the face/png asset folder in the order AssetManager returns
        // them. The delete icon is removed from the list, because each page adds it back as its
        // last cell. An asset error is only printed, and the list stays as far as it had been
        // filled.
        try {
            staticFacesList = new ArrayList<String>();
            String[] faces = getActivity().getAssets().list("face/png");
            //将Assets中的表情名称转为字符串一一添加进staticFacesList
            for (int i = 0; i < faces.length; i++) {
                staticFacesList.add(faces[i]);
            }
            //去掉删除图片
            staticFacesList.remove("emotion_del_normal.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据表情数量以及GridView设置的行数和列数计算Pager数量
     *
     * @return
     */
    private int getPagerCount() {
        // Each page holds columns * rows - 1 = 23 faces, with one cell kept for delete, and the
        // count rounds up. For example, 50 faces give 50 / 23 = 2 full pages plus one partial
        // page, so 3; 46 faces give exactly 2.
        int count = staticFacesList.size();
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1)
                : count / (columns * rows - 1) + 1;
    }

    /**
     * The page at position takes faces from position * 23 up to, but not including, the smaller of
     * (position + 1) * 23 and the list size, then appends the delete icon. For 50 faces, page 2
     * covers indices 46 to 49: four faces plus delete.
     */
    private View viewPagerItem(int position) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.face_gridview, null);
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        /**
         * 注意这里必须new一个ArrayList对象，否则添加删除按钮时会改动staticFacesList
         */
        List<String> subList = new ArrayList<String>();
        subList.addAll(staticFacesList.subList(position * (columns * rows - 1),
                (columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList.size() : (columns
                        * rows - 1)
                        * (position + 1)));
        /**
         * 每页最后显示删除按钮图标，其它位置显示表情
         */
        subList.add("emotion_del_normal.png");
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, getActivity());
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);

        // 单击表情执行的操作
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The cast assumes each cell is a LinearLayout whose second child is a
                    // TextView holding the name. A mismatch throws and is only printed.
                    String png = ((TextView) ((LinearLayout) view).getChildAt(1)).getText().toString();
                    if (!png.contains("emotion_del_normal")) {
                        insert(getFace(png));
                    } else {
                        delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return gridview;
    }

    /**
     * Keeps the indicator dots in step with the pager.
     */
    class PageChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Clears every dot, then selects the one at the new page index; this relies on there
            // being one dot per page.
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(position).setSelected(true);
        }
    }

    /**
     * 向输入框里添加数据
     *
     * @param text
     */
    private void insert(CharSequence text) {
        // A selection is replaced: its text is deleted first, and the insert goes at the collapsed
        // cursor. For example, with abc and b selected (1 to 2), b is removed and the face lands
        // at index 1.
        int iCursorStart = Selection.getSelectionStart(androidhxbase_et_content.getText());
        int iCursorEnd = Selection.getSelectionEnd(androidhxbase_et_content.getText());
        if (iCursorStart != iCursorEnd) {
            androidhxbase_et_content.getText().replace(iCursorStart,
                    iCursorEnd, "");
        }
        int iCursor = Selection.getSelectionEnd(androidhxbase_et_content.getText());
        androidhxbase_et_content.getText().insert(iCursor, text);
    }

    /**
     * 删除图标执行事件 如果光标前是表情，则整段删除表情文本，否则删除一个字符或选中内容
     */
    private void delete() {
        // Does nothing on empty text or with the cursor at 0. With a selection, the selection is
        // deleted. Otherwise a whole face token ending at the cursor is removed, or else a single
        // character.
        if (androidhxbase_et_content.getText().length() != 0) {
            int iCursorEnd = Selection.getSelectionEnd(androidhxbase_et_content.getText());
            int iCursorStart = Selection.getSelectionStart(androidhxbase_et_content.getText());
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {
                    if (isDeletePng(iCursorEnd)) {
                        // Only this sample token's length is used, which is 29 characters. A face
                        // ending at cursor 40 is therefore removed from 11 to 40, which assumes
                        // every face token has this same length.
                        String st = "#[face/png/f_static_000.png]#";
                        androidhxbase_et_content.getText().delete(
                                iCursorEnd - st.length(), iCursorEnd);
                    } else {
                        androidhxbase_et_content.getText().delete(iCursorEnd - 1,
                                iCursorEnd);
                    }

                } else {
                    androidhxbase_et_content.getText().delete(iCursorStart,
                            iCursorEnd);
                }

            }
        }
    }

    /**
     * Checks whether the 29 characters just before the cursor match the face-token pattern with a
     * three-digit number. Fewer than 29 characters before the cursor means the answer is no.
     */
    private boolean isDeletePng(int cursor) {
        boolean isFace = false;
        String st = "#[face/png/f_static_000.png]#";
        String content = androidhxbase_et_content.getText().toString().substring(0, cursor);
        if (content.length() >= st.length()) {
            String checkStr = content.substring(content.length() - st.length(),
                    content.length());
            String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(checkStr);
            isFace = m.matches();
        }
        return isFace;
    }

    /**
     * Builds the text #[ + png + ]# and covers it with an ImageSpan decoded from the asset at path
     * png, so the input shows the picture while the sent text keeps the token. If the asset cannot
     * be opened, the token is still returned as plain text with no image.
     */
    private SpannableStringBuilder getFace(String png) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            //表情以 #[路径]# 文本插入，并用对应图片显示
            String tempText = "#[" + png + "]#";
            sb.append(tempText);
            try (InputStream face = getActivity().getAssets().open(png)) {
                sb.setSpan(new ImageSpan(getActivity(), BitmapFactory
                                .decodeStream(face)), sb.length() - tempText.length(),
                        sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }


    /**
     * Receives the chat id, toUserId, when the right toolbar button is tapped.
     */
    public interface MyRightClickListener {
        public void onClick(String toUserId);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("group_name_changed_success")) {
                String newGroupName = intent
                        .getStringExtra("newGroupName");
                // An empty new name is ignored, so the current title stays.
                if (!StringUtils.isEmpty(newGroupName))
                    androidhxbase_tv_title.setText(newGroupName);
            } else if (action.equals("onNewMessage")) {
                // An incoming message is shown only if it belongs to this conversation. For group
                // and chat-room messages the conversation id is the recipient; for one-to-one
                // messages it is the sender. A matching message is appended, scrolled to only if
                // the list was at the bottom, and the whole conversation is marked read.
                if (intent.getExtras() != null) {
                    EMMessage emMessage = (EMMessage) intent.getExtras().get("emMessage");
                    String from;
                    if ("GroupChat".equals(emMessage.getChatType().name()) || "ChatRoom".equals(emMessage.getChatType().name())) {
                        from = emMessage.getTo();
                    } else {
                        from = emMessage.getFrom();
                    }
                    if (from.equals(toUserId)) {
                        chatMessageAdapter.addMessage(emMessage);
                        Log.d("NEW", "收到消息加入数据库chatf:" + emMessage.getStringAttribute("headUrl", ""));
                        if (isBottom) {
                            recycler_view.smoothScrollToPosition(chatMessageAdapter.getItemCount());
                        }
                        EMClient.getInstance().chatManager().getConversation(toUserId).markAllMessagesAsRead();
                    }
                }
            } else if (action.equals("setAddressToChat")) {
                // Extras are read under Lat, lng and address. The location message is sent,
                // appended and scrolled to, and the more panel is closed if it was open.
                double Lat = intent.getExtras().getDouble("Lat");
                double lng = intent.getExtras().getDouble("lng");
                String locationAddress = intent.getStringExtra("address");
                EMMessage message = SendMessageUtil.getInstance().sendLocation(toUserId, isGroup, new EMCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int code, String error) {

                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                }, nickName, headUrl, lng, Lat, locationAddress);
                chatMessageAdapter.addMessage(message);
                startMsgId = messages.get(0).getMsgId();
                goRecyclerViewBottom();
                if (isShowMore) {
                    isShowMore = false;
                    androidhxbase_ll_more.setVisibility(View.GONE);
                }
            }
        }
    };

}
