/*
 * Serves as the Application subclass. It starts multidex, JPush and Bugly crash reporting, and
 * then stores itself in a static field that getInstance returns. It also offers app-wide helpers
 * used by adapters and screens: Glide image loading, the cached login user kept in Storage,
 * package version lookup, the ShareSDK share dialog, a title popup menu and soft keyboard control.
 * The popup helpers share the titlePopup field, so initPopWindow has to run before showPop.
 */
package com.bravivio.sxdr.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bravivio.androidhxbase.HXBaseAppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.storage.Storage;
import com.bravivio.sxdr.titleMenu.ActionItem;
import com.bravivio.sxdr.titleMenu.TitlePopup;
import com.bravivio.sxdr.util.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Iterator;
import java.util.List;

public class AppContext extends HXBaseAppContext {
    public static AppContext appContext;
    /**
     * Created by initPopWindow and read by showPop; until initPopWindow runs, showPop throws
     * NullPointerException.
     */
    private TitlePopup titlePopup;

    /**
     * 保存地址信息
     */
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //设置JPush为开发模式
        JPushInterface.setDebugMode(true);
        //注册JPush
        JPushInterface.init(this);
        // Assigned only after super.onCreate and JPush setup; until then getInstance cannot return
        // the running application.
        appContext = this;

        //bugly初始化
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);


    }

    /**
     * Before onCreate has run, this returns a new instance that is not stored and is not the
     * running application, so each such call gives a different object.
     */
    public static AppContext getInstance() {
        if (appContext == null)
            return new AppContext();
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing multidex here, before onCreate, lets classes from secondary dex files load
        // during startup.
        MultiDex.install(this);
    }

    /**
     * Scans the running processes for the given pid and returns that process's name, or null when
     * no process matches.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List processes = am.getRunningAppProcesses();
        Iterator iterator = processes.iterator();
        PackageManager pm = this.getPackageManager();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (iterator.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    public int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * Falls back to an empty PackageInfo so the version getters never dereference null; then
     * versionName is null and versionCode is 0.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (pi == null) {
            pi = new PackageInfo();
        }
        return pi;
    }


    /**
     * 获取缓存的用户登录信息
     */
    public UserInfo getUserInfo() {
        // Returns a new, empty UserInfo when nothing is cached, so callers get an object even when
        // no user is logged in.
        return Storage.GetUserInfo() == null ? new UserInfo() : Storage.GetUserInfo();
    }

    /**
     * 缓存用户登录信息
     */
    public void saveUserInfo(UserInfo user) {
        // A null user is ignored and the cached login stays; otherwise the old entry is cleared
        // before the new one is saved.
        if (user != null) {
            Storage.ClearUserInfo();
            Storage.saveUsersInfo(user);
        }
    }

    /**
     * 清除用户信息
     */
    public void cleanUserInfo() {
        Storage.ClearUserInfo();
    }

    @Override
    public void displayImage(String imgUrl, ImageView imageView) {
        // Loading through the application context keeps image requests independent of any
        // activity's lifecycle; ALL caches both the source and the resized image on disk.
        Glide.with(getApplicationContext()).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().crossFade().into(imageView);
    }

    public void showShare(String content, String goodUrl) {
        // The title link, URL and site URL all point to this fixed download link; content is used
        // as both title and text, and goodUrl becomes the image only when not empty.
        String downUrl = "http://downloads.example/app/down?id=18";
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(content);
        if (!StringUtils.isEmpty(downUrl)) {
            oks.setTitleUrl(downUrl);
            oks.setUrl(downUrl);
            oks.setSiteUrl(downUrl);
        }
        oks.setText(content);
        if (!StringUtils.isEmpty(goodUrl)) {
            oks.setImageUrl(goodUrl);
        }
        oks.setComment("生鲜达人");
        oks.setSite("生鲜达人");
        oks.show(this);
    }

    /**
     * Each call replaces the earlier popup and adds one ActionItem per title, in the order given;
     * taps go to onitemClick.
     */
    public void initPopWindow(TitlePopup.OnItemOnClickListener onitemClick, String... titles) {
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(onitemClick);
        for (int i = 0; i < titles.length; i++) {
            titlePopup.addAction(new ActionItem(this, titles[i]));
        }
    }

    /**
     * Anchors the popup built by the last initPopWindow call to the given view.
     */
    public void showPop(View view) {
        titlePopup.show(view);
    }

    // 是否打开输入框
    public void showSoftInputFromWindow(Activity activity, final EditText editText, boolean isOpen) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Opening makes the field focusable and focused before toggling the keyboard; because
        // toggleSoftInput switches state, calling it while the keyboard is already shown can hide
        // it. Closing hides it using the field's window token.
        if (isOpen) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
