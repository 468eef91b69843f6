/*
 * Shows a product card and lets the user post a question about it to their group chat. The
 * constructor fills the card from the ProductInfo and rewrites its image paths to absolute URLs,
 * storing them back as JSON so the product can be serialized into the message. On send, onClick
 * checks the text and the user's group, then sends a group text through SendMessageUtil with the
 * user's nickname, head image and the product JSON attached. After a successful send, and only
 * when isInDRB is true, it opens ChatActivity on that group and registers a listener that opens
 * GoodDescActivity for product cards clicked in the chat.
 */
package com.bravivio.sxdr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravivio.androidhxbase.activity.ChatActivity;
import com.bravivio.androidhxbase.adapter.ChatMessageAdapter;
import com.bravivio.androidhxbase.chat.ChatUtil;
import com.bravivio.androidhxbase.chat.SendMessageUtil;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.GoodDescActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.FileImageInfo;
import com.bravivio.sxdr.entity.GroupInfo;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class TWDialog extends Dialog implements View.OnClickListener {
    /**
     * When true, a successful send also opens the group chat screen; otherwise the dialog only
     * closes.
     */
    private boolean isInDRB;
    private EditText et_content;
    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_price;
    private TextView tv_price_old;
    private ImageView iv_head;
    private TextView tv_zhijiang;
    private TextView tv_pl_num;
    private TextView tv_hp;
    private Context context;
    /**
     * This object is changed in the constructor (its image list is replaced by a JSON string) and
     * is serialized as is when the question is sent.
     */
    private ProductInfo productInfo;

    /**
     * Keeps the keyboard hidden on first show and resizes the window when it opens, so the
     * question field is not covered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public TWDialog(Context context, final ProductInfo productInfo, boolean isInDRB) {
        super(context, R.style.MyDialogStyleBottom);
        setContentView(R.layout.layout_tw);
        this.context = context;
        this.isInDRB = isInDRB;
        et_content = (EditText) findViewById(R.id.et_content);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price_old = (TextView) findViewById(R.id.tv_price_old);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_zhijiang = (TextView) findViewById(R.id.tv_zhijiang);
        tv_pl_num = (TextView) findViewById(R.id.tv_pl_num);
        tv_hp = (TextView) findViewById(R.id.tv_hp);
        findViewById(R.id.ll_close).setOnClickListener(this);
        this.productInfo = productInfo;

        // The first image only is shown in the card. A path that does not contain mainUrl is
        // prefixed with it, so "/a.jpg" becomes mainUrl + "/a.jpg"; a path that already contains
        // it is used unchanged. The displayed path is trimmed; the serialized path built below is
        // not.
        final List<FileImageInfo> imgs = productInfo.getProductImages();
        if (imgs != null && imgs.size() > 0) {
            L.d("NEW", "TWDialog:" + ServerUrl.mainUrl + imgs.get(0).getFilePath());
            if (imgs.get(0).getFilePath().indexOf(ServerUrl.mainUrl) == -1) {
                AppContext.getInstance().displayImage(ServerUrl.mainUrl + imgs.get(0).getFilePath().trim(), iv_head);

            } else {
                AppContext.getInstance().displayImage(imgs.get(0).getFilePath().trim(), iv_head);
            }
        }


        // Concatenating with "" turns each value into a string before it reaches setText.
        tv_title.setText("" + productInfo.getProductName());
        tv_content.setText("" + productInfo.getProductSubtitle());
        tv_price.setText("￥" + productInfo.getProductPrice());
        // Prices are compared as text, not as numbers, so "30" and "30.0" count as different and
        // the old price is shown.
        if (!productInfo.getProductOldPrice().equals(productInfo.getProductPrice())) {
            tv_price_old.setText("￥" + productInfo.getProductOldPrice());
        } else {
            tv_price_old.setVisibility(View.GONE);
        }

        // Both prices must parse as numbers. Old "30" and current "25" give "直降5.00元". The line is
        // skipped when the old price is exactly "0" or, like the old price, equals the price.
        if (!"0".equals(productInfo.getProductOldPrice()) && !productInfo.getProductOldPrice().equals(productInfo.getProductPrice())) {
            final double price = Double.parseDouble(productInfo.getProductOldPrice()) - Double.parseDouble(productInfo.getProductPrice());
            tv_zhijiang.setText("直降" + StringUtils.twoNum(price) + "元");
        }
        // The comment count and the good ratio are shown exactly as the entity returns them, with
        // the count label and a percent sign added.
        tv_pl_num.setText(productInfo.getCommentCount() + "条评论");
        tv_hp.setText("好评" + productInfo.getCommentGoodRatio() + "%");
        findViewById(R.id.tv_tw).setOnClickListener(this);

        // Make every image path absolute before the product is serialized into the chat message
        List<FileImageInfo> imgdata = new ArrayList<>();
        if (imgs != null && imgs.size() > 0) {
            // setFilePath is called on the same FileImageInfo objects taken from imgs. Because of
            // the contains check, a path that already holds mainUrl is not prefixed a second time.
            for (int i = 0; i < imgs.size(); i++) {
                String path = "";
                if (imgs.get(i).getFilePath().indexOf(ServerUrl.mainUrl) == -1) {
                    path = ServerUrl.mainUrl + imgs.get(i).getFilePath();
                } else {
                    path = imgs.get(i).getFilePath();
                }

                FileImageInfo fileImageInfo = imgs.get(i);

                fileImageInfo.setFilePath(path);
                imgdata.add(fileImageInfo);
            }

            // The rewritten list goes back into the product as a JSON string. An empty or null
            // image list leaves the product's images untouched.
            productInfo.setProductImages(JSON.toJSONString(imgdata));

        }


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_close:
                dismiss();
                break;
            case R.id.tv_tw:
                String content = et_content.getText().toString();
                // Empty text only shows an error tip and leaves the dialog open.
                if (StringUtils.isEmpty(content)) {
                    Toasts.showTips(context, R.mipmap.img_error, "请输入需要提问的内容!");
                } else {
                    // The group comes from the logged-in user. Without one there is nowhere to
                    // send, so the user gets a tip and the dialog closes.
                    final GroupInfo groupInfo = AppContext.getInstance().getUserInfo().getGroupInfo();
                    if (groupInfo==null) {
                        Toasts.showTips(context, R.mipmap.img_error, "您不在达人邦群中,请稍后再试!");
                        dismiss();
                        return;
                    }
                    // Sending is asynchronous. The success toast, broadcast and dismiss run once
                    // the send has succeeded; a failed send keeps the dialog and its text open.
                    // The chat SDK may call back on its own thread, so the tips go to the UI thread.
                    SendMessageUtil.getInstance().sendText(groupInfo.getGroupCode(), true, content, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            // dismiss runs inside the posted runnable, so it also happens on the
                            // UI thread, right after the success tip.
                            et_content.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toasts.showTips(context, R.mipmap.img_sucess, "提问成功");
                                    dismiss();
                                }
                            });
                            // The "ChatColse" broadcast and the chat launch below run directly on
                            // the callback's thread, not inside the posted runnable.
                            context.sendBroadcast(new Intent("ChatColse"));
                            if (isInDRB) {
                                // The group's last local message is looked up by group code. If
                                // there is none, startMsgId stays "" and lastMessage is passed as
                                // null.
                                EMMessage lastMessage = ChatUtil.getInstance().getMessageId("" + groupInfo.getGroupCode());
                                String startMsgId = "";
                                if (lastMessage != null) {
                                    startMsgId = lastMessage.getMsgId();
                                }
                                // ChatActivity gets everything it needs through extras: the look
                                // of its toolbar and text, the current user's name, head image and
                                // code, and the group code as the chat target.
                                context.startActivity(new Intent(context, ChatActivity.class)
                                        .putExtra("imgBackRes", R.mipmap.img_back)//返回图片
                                        .putExtra("titleText", groupInfo.getGroupName())//群名称
                                        .putExtra("chatTextColor", context.getResources().getColor(R.color.common_black))//文字颜色
                                        .putExtra("chatToolBarColor", Color.WHITE)//工具栏颜色
                                        .putExtra("lastMessage", lastMessage)//最后一条消息
                                        .putExtra("packName", AppContext.getInstance().getPackageName())//包名
                                        .putExtra("nickName", AppContext.getInstance().getUserInfo().getMarkName())//昵称
                                        .putExtra("headUrl", AppContext.getInstance().getUserInfo().getUserHeadImg())//头像地址
                                        .putExtra("isGroup", true)//是否是群聊
                                        .putExtra("currentUserId", AppContext.getInstance().getUserInfo().getUserCode())//用户id
                                        .putExtra("startMsgId", startMsgId)//开始信息
                                        .putExtra("toUserId", groupInfo.getGroupCode()));//群组id

                                // The listener is set through a static method on ChatActivity.
                                // Clicking a product card in the chat opens GoodDescActivity with
                                // that card's id and price.
                                ChatActivity.setOnItemClickListener(new ChatMessageAdapter.MyGoodItemClickListener() {
                                    @Override
                                    public void onItemClick(String id, String price) {
                                        context.startActivity(new Intent(getContext(), GoodDescActivity.class)
                                                .putExtra("productId", id)
                                                .putExtra("productPrice", price));
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int code, String error) {
                            // A failed send shows an error tip on the UI thread and nothing else,
                            // so the dialog and its typed question stay for another try.
                            et_content.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toasts.showTips(context, R.mipmap.img_error, "提问失败,请稍后再试");
                                }
                            });
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }
                    }, AppContext.getInstance().getUserInfo().getUserNickName(), AppContext.getInstance().getUserInfo().getUserHeadImg(), JSON.toJSONString(productInfo));
                }
                break;
        }

    }
}
