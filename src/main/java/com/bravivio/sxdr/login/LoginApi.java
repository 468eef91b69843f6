/*
 * Runs a third-party login through ShareSDK. After setPlatform and setOnLoginListener, login
 * clears any existing authorization, registers callbacks and requests the user's profile. Profile
 * results, errors and cancels reach the OnLoginListener only for the user-info action. Errors and
 * cancels are also posted to a main-looper Handler, whose callback (this class) shows a Toast and
 * dismisses the ProgressDialog passed to the constructor.
 */
package com.bravivio.sxdr.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.bravivio.sxdr.util.L;

import java.util.HashMap;

public class LoginApi implements Handler.Callback {
    private Context context;
    private static final int MSG_AUTH_CANCEL = 1;
    private static final int MSG_AUTH_ERROR = 2;
    private static final int MSG_AUTH_COMPLETE = 3;
    private String platform; // 第三方平台
    private OnLoginListener loginListener; // 平台登录接口
    /**
     * Bound to the main looper so the Toasts and dialog dismissal in handleMessage run on the UI
     * thread, whatever thread the platform callbacks arrive on.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this); // 用handler更新UI
    private ProgressDialog progressDialog;

    /**
     * The dialog may be null; handleMessage checks before dismissing it.
     */
    public LoginApi(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * 设置平台名称，比如：cn.sharesdk.tencent.qq.QQ
     *
     * @param plat
     */
    public void setPlatform(String plat) {
        this.platform = plat;
    }

    /**
     * 设置平台登录接口
     *
     * @param listener
     */
    public void setOnLoginListener(OnLoginListener listener) {
        this.loginListener = listener;
    }


    public void login(Context context) {
        // The application context is kept for the Toasts in handleMessage, so login must run
        // before any message is handled; it is stored even when the platform checks below return
        // early.
        this.context = context.getApplicationContext();
        // Without a platform name, or with one ShareSDK does not know, login returns and no
        // listener method is called.
        if (platform == null) {
            Log.d("STAG", "platform == null============48");
            return;
        }

        ShareSDK.initSDK(context);
        Platform plat = ShareSDK.getPlatform(platform);
        if (plat == null) {

            Log.d("STAG", "plat == null===========56");
            return;
        }
        // Removing a still-valid authorization makes the user authorize again instead of reusing
        // the cached account.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
            Log.d("STAG", "plat.isAuthValid()===========62");
        }
        //启用SSO授权
        plat.SSOSetting(false);


        //设置回调
        plat.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                //执行代码，获取授权用户资料
                L.d("NEW", "70 onComplete" + "用户信息---:");
                // Only the user-info action is forwarded; completions of other actions are just
                // logged, and no handler message is posted from here.
                if (action == Platform.ACTION_USER_INFOR && loginListener != null) {

                    loginListener.onLogin(plat, res);
                }
            }

            public void onError(Platform plat, int action, Throwable t) {
                //失败,输出失败信息
                // 打印错误信息,print the error msg
                L.d("NEW", "80 onError" + "---:");
                if (action == Platform.ACTION_USER_INFOR && loginListener != null) {
                    loginListener.onError(plat);
                }
                t.printStackTrace();
                // handleMessage shows the error and dismisses the progress dialog.
                handler.sendMessage(handler.obtainMessage(MSG_AUTH_ERROR, t));
            }

            public void onCancel(Platform plat, int action) {
                L.d("NEW", "90 onCancel" + "---:");
                if (action == Platform.ACTION_USER_INFOR && loginListener != null) {
                    loginListener.onCancel(plat);
                }
                // handleMessage shows the cancel and dismisses the progress dialog.
                handler.sendEmptyMessage(MSG_AUTH_CANCEL);
            }
        });
        //执行获取用户资料
        plat.showUser(null);
    }


    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            //成功
            case MSG_AUTH_COMPLETE: {
                // This case expects msg.obj to be an Object array holding the platform name and
                // then the result map; any other shape throws ClassCastException.
                Object[] objs = (Object[]) msg.obj;
                String platName = (String) objs[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];


            }
            break;
        case MSG_AUTH_CANCEL: {
            // 取消登录
            Toast.makeText(context, "取消登陆", Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        break;
        case MSG_AUTH_ERROR: {
            // 错误提示
            Throwable t = (Throwable) msg.obj;
            // A Throwable without a message gives the Toast text "caught error: null".
            String text = "caught error: " + t.getMessage();
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            //打印错误信息,print the error msg
            t.printStackTrace();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }
        break;
    }
    // Returning false lets the Handler's own handleMessage run as well.
    return false;
}

}
