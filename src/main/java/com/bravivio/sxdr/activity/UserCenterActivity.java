/*
 * Shows the signed-in user's profile from AppContext and lets the user edit the head image,
 * nickname, area and birthday, or open phone binding. Each edit ends in updateUserInfo. An edit
 * can come from an input dialog, the pick-and-crop image flow, or a "showAddresss" broadcast from
 * another screen. updateUserInfo sends only the non-empty fields plus the user id. On success, the
 * returned user replaces the stored one, keeping the old group info, and the views are redrawn
 * from it. initData runs again in onResume, so changes made on other screens show when the user
 * returns.
 */
package com.bravivio.sxdr.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.listener.ServerResultListeners;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.EditNickNameView;
import com.bravivio.sxdr.view.Toasts;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import self.androidbase.activity.CropImageActivity;
import self.androidbase.activity.SelectImageActivity;
import self.androidbase.utils.ReceiverHelper;

/**
 * 个人中心
 */

public class UserCenterActivity extends BaseActivity {
    private ImageView iv_head;
    private TextView tv_nickName, tv_phone;
    private TextView tv_diqu;
    /**
     * Path of the cropped head image: set when the crop result arrives, and read later by the
     * upload dialog's confirm button.
     */
    private String headPath;
    private TextView tvBirthday;

    /*广播接收者*/
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("showAddresss")) {
                Bundle b = intent.getExtras();//获得Bundle对象
                String name = b.getString("name");
                // Empty strings for the other three fields keep them out of the request, so only
                // the address changes.
                updateUserInfo("", "", name, "");
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_usercenter);
        beginView();
        // initView must run before initData and initClick, because both use the views it looks up.
        initView();
        initData();
        initClick();
        // Paired with the unregister call in onDestroy; keep both, or the receiver outlives the
        // screen or unregistering throws.
        registerBoradcastReceiver();
    }

    //注册广播
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // Only this action is listened for, and it must match the action string checked in
        // onReceive exactly.
        myIntentFilter.addAction("showAddresss");//注册广播
        //注册广播
        ReceiverHelper.registerNotExported(this, mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void initView() {
        setMyTitle("用户中心");
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_diqu = (TextView) findViewById(R.id.tv_diqu);
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);
        // These rows, and the head image in initClick, send taps to onClick, which picks the
        // action by view id.
        findViewById(R.id.ll_diqu).setOnClickListener(this);
        findViewById(R.id.ll_nickname).setOnClickListener(this);
        findViewById(R.id.ll_phone).setOnClickListener(this);
        findViewById(R.id.llBirthDay).setOnClickListener(this);
    }

    @Override
    public void initData() {
        UserInfo userInfo = AppContext.getInstance().getUserInfo();
        Log.d("STAG", userInfo.toString());
        AppContext.getInstance().displayImage(userInfo.getUserHeadImg(), iv_head);
        tv_nickName.setText("" + userInfo.getUserNickName());
        L.d("TAG", "绑定:" + userInfo.getUserState());
        // A user state of "0" means no phone is bound; any other value shows the stored number.
        if ("0".equals(userInfo.getUserState())) {
            tv_phone.setText("未绑定");
        } else {
            tv_phone.setText("" + userInfo.getUserPhone());
        }
        tv_diqu.setText("" + userInfo.getAddress());
        // A birthday stored as month-day, such as "6-6", splits into two parts and shows as 6月6日.
        // Any other shape is shown as stored, and an empty value shows 暂无数据.
        if (!StringUtils.isEmpty(userInfo.getUserBirthday())) {
            String[] temp = userInfo.getUserBirthday().split("-");
            if (temp != null && temp.length == 2) {
                tvBirthday.setText(temp[0] + "月" + temp[1] + "日");
            } else {
                tvBirthday.setText(userInfo.getUserBirthday());
            }
        } else {
            tvBirthday.setText("暂无数据");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading the stored user here picks up changes made while this screen was hidden, such
        // as a phone bound in BandPhoneActivity.
        initData();
    }

    @Override
    public void initClick() {
        iv_head.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_head:  //上传头像
                // Asks for one image; the result returns to onActivityResult under request code
                // 2000.
                startActivityForResult(new Intent(context, SelectImageActivity.class).putExtra("count", 1), 2000);
                break;
            case R.id.ll_nickname:  //修改昵称的方法
                final EditNickNameView nickNameView = new EditNickNameView(context);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                // The positive button is built with a null listener and gets its own listener only
                // after show(), since getButton returns the button only once the dialog is shown.
                // A listener set directly on the button does not close the dialog, so empty input
                // keeps it open until dismiss is called.
                final AlertDialog nickNameDialog = alertDialog.setView(nickNameView.getView()).setTitle("修改昵称")
                        .setPositiveButton("确认", null)
                        .setNegativeButton("取消", null).create();
                nickNameDialog.show();
                nickNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nickname = nickNameView.et_01.getText().toString();
                        if (StringUtils.isEmpty(nickname)) {
                            Toasts.showTips(context, R.mipmap.img_error, "请输入昵称");
                        } else {
                            // Only the nickname is non-empty, so it is the only field sent besides
                            // the user id.
                            updateUserInfo(nickname, "", "","");
                            nickNameDialog.dismiss();
                        }
                    }
                });
                //用户中心点击绑定手机号跳转页面
                break;
            case R.id.ll_phone:
                UserInfo userInfo = AppContext.getInstance().getUserInfo();
                // Only an unbound user (state "0") is sent to the binding screen; with a bound
                // phone, tapping this row does nothing.
                if ("0".equals(userInfo.getUserState())) {
                    startActivity(new Intent(context, BandPhoneActivity.class).putExtra("userInfo", userInfo));
                }
                break;
            case R.id.ll_diqu: //修改小区的方法
                final EditNickNameView xiaoquView = new EditNickNameView(context);
                AlertDialog.Builder xiaoquBuilder = new AlertDialog.Builder(context);
                final AlertDialog xiaoquDialog = xiaoquBuilder.setView(xiaoquView.getView()).setTitle("修改所在小区")
                        .setPositiveButton("确认", null)
                        .setNegativeButton("取消", null).create();
                // Reuses the nickname input view; only the title and hint differ.
                xiaoquView.et_01.setHint("请输入小区名称");
                xiaoquDialog.show();
                xiaoquDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String xiaoqu = xiaoquView.et_01.getText().toString();
                        if (StringUtils.isEmpty(xiaoqu)) {
                            Toasts.showTips(context, R.mipmap.img_error, "请输入小区名称");
                        } else {
                            updateUserInfo("", "", xiaoqu,"");
                            xiaoquDialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.llBirthDay:  //修改出生日期的方法
                final EditNickNameView birthdayView = new EditNickNameView(context);
                AlertDialog.Builder birthdayBuilder = new AlertDialog.Builder(context);
                final AlertDialog birthdayDialog = birthdayBuilder.setView(birthdayView.getView()).setTitle("修改出生日期")
                        .setPositiveButton("确认", null)
                        .setNegativeButton("取消", null).create();
                birthdayView.et_01.setHint("格式: 6-6 或者 10-15");
                birthdayDialog.show();
                birthdayDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String birthday = birthdayView.et_01.getText().toString();
                        Log.d("STAG", "======" + birthday);
                        if (StringUtils.isEmpty(birthday)) {
                            Toasts.showTips(context, R.mipmap.img_error, "输入的格式不正确");
                        } else if (!Pattern.compile("^((([13578]|(10|12))-([1-9]|[1-2][0-9]|3[0-1]))|(2-([1-9]|[1-2][0-9]))|(([469]|11)-([1-9]|[1-2][0-9]|30)))$")
                                .matcher(birthday).matches()) { //校验“月-日”格式
                            Toasts.showTips(context, R.mipmap.img_error, "输入的格式不正确");
                        } else {
                            // Sent as typed, in the month-day shape that initData splits for
                            // display.
                            updateUserInfo("", "", "" , birthday);
                            birthdayDialog.dismiss();
                        }
                    }
                });
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image flow has two steps. Code 2000 returns the picked paths and starts cropping the
        // first one under code 3000. Code 3000 returns the cropped file's path.
        if (requestCode == 2000) { //点击获取头像
            if (resultCode == Activity.RESULT_OK) {
                String[] paths = (String[]) data.getExtras().get("paths");
                // A null or empty paths array ends the flow without cropping.
                if (paths != null && paths.length > 0) {
                    Intent intent = new Intent(context, CropImageActivity.class);
                    intent.putExtra("image_path", paths[0]);
                    startActivityForResult(intent, 3000);
                }
            }
        } else if (requestCode == 3000) {//获取裁切后的头像
            if (resultCode == Activity.RESULT_OK) {
                headPath = (String) data.getExtras().get("image_path");
                // The cropped file is previewed at once, before the user chooses whether to upload
                // it.
                AppContext.getInstance().displayImage("file://" + headPath, iv_head);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle("系統提示");
                alertDialog.setMessage("是否立即上传头像");
                alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // headPath is passed as the image argument, so the request carries it
                        // under memberHeadImg.
                        updateUserInfo("", headPath, "","");
                    }
                });
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling puts the stored head image back, undoing the preview.
                        AppContext.getInstance().displayImage(AppContext.getInstance().getUserInfo().getUserHeadImg(), iv_head);
                    }
                });
                AlertDialog alertDialog1 = alertDialog.create();
                alertDialog1.show();
            }
        }
    }

    /**
     * Callers pass "" for the fields they leave unchanged. The user id is always put, and each
     * other field only when non-empty. For example, updateUserInfo("abc", "", "", "") sends only
     * userId and userNickName.
     */
    public void updateUserInfo(String nickName, String imgFile, String address,String birthday) {
        Map map = new HashMap();
        if (!StringUtils.isEmpty(imgFile)) {
            // Put as a File object rather than a path string, unlike the text fields.
            map.put("memberHeadImg", new File(imgFile));
        }
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId()); //获取loginID
        if (!StringUtils.isEmpty(nickName)) { //如果是修改昵称
            map.put("userNickName", nickName);
        }
        if (!StringUtils.isEmpty(address)) { //如果是修改地址
            map.put("address", address);
        }
        if (!StringUtils.isEmpty(birthday)) { //如果是修改生日
            map.put("userBirthday", birthday);
        }
        ServerRequest.requestHttps(context, ServerUrl.modifyUserInfo, map, "加载中", new ServerResultListeners() {
            @Override
            public void onSuccess(String json, String msg) {
                Toasts.showTips(context, R.mipmap.img_sucess, msg);
                //修改用户信息中存储的对象
                UserInfo oldUserInfo = AppContext.getInstance().getUserInfo();
                // The reply is parsed as the updated user. Group info is copied from the stored
                // user before saving, so that field survives the replacement.
                UserInfo userInfo = JSON.parseObject(json, UserInfo.class);
                // If the reply does not parse to a user, the success tip still shows, but nothing
                // is saved or redrawn.
                if (userInfo != null) {
                    userInfo.setGroupInfo(oldUserInfo.getGroupInfo());
                    AppContext.getInstance().saveUserInfo(userInfo);
                    tv_nickName.setText("" + userInfo.getUserNickName());
                    tv_diqu.setText("" + userInfo.getAddress());
                    if (!StringUtils.isEmpty(userInfo.getUserBirthday())) {
                        String[] temp = userInfo.getUserBirthday().split("-");
                        if (temp != null && temp.length == 2) {
                            tvBirthday.setText(temp[0] + "月" + temp[1] + "日");
                        } else {
                            tvBirthday.setText(userInfo.getUserBirthday());
                        }
                    } else {
                        tvBirthday.setText("暂无数据");
                    }
                    // Loading the server's head image replaces any local preview set after
                    // cropping.
                    AppContext.getInstance().displayImage(userInfo.getUserHeadImg(), iv_head);
                }
            }

            @Override
            public void onFailure(String resultCode, String msg) {
                // On failure only the tip shows: the stored user is untouched, and a previewed
                // head image stays on screen.
                Toasts.showTips(context, R.mipmap.img_error, msg);
            }
        });
    }
}
