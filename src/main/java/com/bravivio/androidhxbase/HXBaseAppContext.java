/*
 * Application subclass that, when the process starts, sets up the Hyphenate chat client, the
 * LitePal database and Universal Image Loader, and keeps itself and one shared image option set in
 * static fields. onCreate must have run before getInstance or image_display_options are used,
 * since both stay null until then. The other methods are standalone helpers: loading an image with
 * the shared options, a light status bar, a RecyclerView bottom check and a permission check.
 */
package com.bravivio.androidhxbase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.LitePal;

/**
 * 聊天模块的 Application：初始化环信、LitePal 数据库和图片加载
 */
public class HXBaseAppContext extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static HXBaseAppContext instance;
    /**
     * Shared by displayImage and set as the loader's default. One default head drawable covers
     * loading, empty URI and failure, and RGB_565 stores two bytes per pixel instead of four.
     */
    public static DisplayImageOptions image_display_options;

    public static HXBaseAppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // EMClient is initialised with default EMOptions before any login, logout or listener call
        // made through LogicUtil or ListenerUtil.
        EMClient.getInstance().init(this, new EMOptions());
        LitePal.initialize(this);
        image_display_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.androidhxbase_img_def_userhead)
                .showImageForEmptyUri(R.drawable.androidhxbase_img_def_userhead)
                .showImageOnFail(R.drawable.androidhxbase_img_def_userhead)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The shared options become the loader default, so a displayImage call made elsewhere
        // without options also gets the default head image.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(image_display_options)
                .build());
    }

    public void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, image_display_options);
    }

    /**
     * 白色状态栏、深色图标，不全屏
     */
    public static void StatusBarLightModeNoFull(Activity activity) {
        // The light status bar flag needs API 23 (M); on older versions the method changes
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * 列表是否已滑到底部
     */
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        // At the bottom when the visible height plus the scrolled offset reaches the total content
        // height. For example, extent 800 plus offset 1200 against range 2000 gives true. A list
        // shorter than the view (offset 0, extent ≥ range) also counts as at the bottom.
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * 应用 packName 是否有权限 permission
     */
    public boolean isQS(Context context, String permission, String packName) {
        // Asks the PackageManager about packName rather than about the caller, so it can check any
        // installed app.
        return context.getPackageManager().checkPermission(permission, packName) == PackageManager.PERMISSION_GRANTED;
    }
}
