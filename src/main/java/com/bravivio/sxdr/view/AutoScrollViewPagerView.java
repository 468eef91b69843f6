/*
 * Shows a banner of remote images in an auto-scrolling pager, with a row of indicator dots under
 * it. The constructor inflates the layout and fixes the banner height. loadPic then builds a
 * PicsAdapter of image views from a URL list, sets a 5-second interval, attaches
 * MyPageChangeListener, draws the dots and starts scrolling. curIndex is shared by initPoints and
 * the page listener to track which dot is lit. Tapping an image opens a product search for the
 * matching ImageInfo when setToWeb(true) was called, or otherwise a full-screen viewer of all the
 * URLs.
 */
package com.bravivio.sxdr.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.ProductListActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.ImageInfo;
import com.bravivio.sxdr.listener.MyAnimationListener;
import com.bravivio.sxdr.server.ServerUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import self.androidbase.activity.ImagePagerActivity;
import self.androidbase.utils.DensityUtils;

public class AutoScrollViewPagerView extends FrameLayout {
    private LinearLayout ll_dian;
    private AutoScrollViewPager view_pager;
    private Context context;
    private LinearLayout ll_dotGroup;
    PicsAdapter picsAdapter;
    ScheduledExecutorService scheduledExecutorService;
    /**
     * Read at click time, so changing it after loadPic still changes where a tap leads.
     */
    private boolean toWeb = false;

    private RelativeLayout rl_auto_scrollview;

    public void setToWeb(boolean toWeb) {
        this.toWeb = toWeb;
    }

    /**
     * Stored by reference; taps index it with the same position as the URL list given to loadPic,
     * so with toWeb true it needs a matching entry, in the same order, for every loaded image.
     */
    public void setImages(List<ImageInfo> bananerImgs) {
        this.bananerImgs = bananerImgs;
    }

    List<ImageInfo> bananerImgs = new ArrayList<>();

    /**
     * height is in dp and is converted to pixels below.
     */
    public AutoScrollViewPagerView(Context context, int height) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_auto_scrollview_pagerview, this);
        ll_dotGroup = (LinearLayout) findViewById(R.id.ll_dian);
        view_pager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        rl_auto_scrollview = (RelativeLayout) findViewById(R.id.rl_auto_scrollview);

        // The cast requires the container's parent in the layout to be a LinearLayout; any other
        // parent type makes it throw ClassCastException.
        LinearLayout.LayoutParams linearParams =
                (LinearLayout.LayoutParams) rl_auto_scrollview.getLayoutParams(); //取控件当前的布局参数
        linearParams.height = DensityUtils.dip2px(context, height);
        rl_auto_scrollview.setLayoutParams(linearParams);
    }


    /**
     * Page whose dot is drawn highlighted; onPageSelected reads it as the previous page before
     * overwriting it.
     */
    private int curIndex = 0;
    List<String> my_list = new ArrayList<>();

    /**
     * Each call replaces the content: the list is copied into my_list, a fresh adapter is built
     * and the dots are redrawn; an empty list leaves zero pages and no dots.
     */
    public void loadPic(List<String> list) {
        my_list.clear();
        my_list.addAll(list);
        picsAdapter = new PicsAdapter();
        picsAdapter.setData(my_list);
        view_pager.setAdapter(picsAdapter);
        view_pager.setInterval(5000);
        view_pager.setOnPageChangeListener(new MyPageChangeListener());
        // Must precede initPoints, which highlights the dot at curIndex.
        curIndex = 0; // a new adapter starts on page 0
        initPoints(my_list.size());
        view_pager.startAutoScroll();
    }

    public void showBaner() {
        if (view_pager != null) {
            view_pager.startAutoScroll();
        }
    }

    public void stopBaner() {
        if (view_pager != null) {
            view_pager.stopAutoScroll();
        }
    }

    /**
     * Clears old dots first so repeated loads don't stack them; each dot is 15 by 15 raw pixels,
     * not dp, with a 20-pixel right margin, all drawn as dot1 before the one at curIndex switches
     * to dot2.
     */
    private void initPoints(int count) {
        ll_dotGroup.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.setMargins(0, 0, 20, 0);
            iv.setLayoutParams(params);
            iv.setImageResource(R.mipmap.dot1);
            ll_dotGroup.addView(iv);
        }
        // Covers the empty case, where count is 0 and there is no child to highlight.
        if (null != ll_dotGroup.getChildAt(curIndex)) {
            ((ImageView) ll_dotGroup.getChildAt(curIndex)).setImageResource(R.mipmap.dot2);
        }

    }


    private void startAutoScroll() {
        // 播放动画
        /**
         * fromAlpha 属性值 动画开始的透明度（0.0-1.0，0.0表示完全透明，1.0表示完全不透明） toAlpha 属性值 动画结束的透明度 以上两个属性值 0.0-1.0之间
         */
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);

        // 设置动画执行的时间
        alphaAnimation.setDuration(3000);

        // 动画重复执行的次数
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        alphaAnimation.setAnimationListener(new MyAnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) {
                super.onAnimationRepeat(animation);
                int count = picsAdapter.getCount();
                view_pager.setCurrentItem((curIndex + 1) % count);
            }

        });

        view_pager.startAnimation(alphaAnimation);
    }

    /**
     * Keeps one ImageView per URL for the adapter's lifetime and gives the pager the same instance
     * as both the page view and its key.
     */
    class PicsAdapter extends PagerAdapter {
        private List<ImageView> views = new ArrayList<ImageView>();

        public int getCount() {
            return views == null ? 0 : views.size();
        }


        /**
         * strImg is filled completely before any click can run, so the viewer always receives
         * every URL; finalI captures the loop index, so page i opens item i.
         */
        public void setData(List<String> list) {
            String[] strImg = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                strImg[i] = list.get(i);
                ImageView iv = new ImageView(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                iv.setLayoutParams(params);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                int finalI = i;
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (toWeb) {
                            context.startActivity(new Intent(context, ProductListActivity.class)
                                    .putExtra("title", bananerImgs.get(finalI).getAdvertKeys())
                                    .putExtra("searchKey", bananerImgs.get(finalI).getAdvertKeys())
                                    .putExtra("img", bananerImgs.get(finalI).getAdvertImage())
                                    .putExtra("url", ServerUrl.searchProduct));
                        } else {
                            context.startActivity(new Intent(context, ImagePagerActivity.class)
                                    .putExtra("image_index", finalI)
                                    .putExtra("image_urls", strImg));
                        }
                    }
                });
                AppContext.getInstance().displayImage(list.get(i), iv);
                views.add(iv);
            }
        }


        public Object getItem(int position) {
            return position < getCount() ? views.get(position) : null;
        }

        /**
         * Identity comparison works because instantiateItem returns the ImageView itself as the
         * page key.
         */
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        /**
         * Removes the view from the pager but keeps it in views, so instantiateItem can add the
         * same instance again later.
         */
        public void destroyItem(View container, int position, Object object) {
            if (position < views.size())
                ((ViewPager) container).removeView(views.get(position));
        }

        public int getItemPosition(Object object) {
            return views.indexOf(object);
        }

        /**
         * A position past the list adds nothing and returns null.
         */
        public Object instantiateItem(View container, int position) {
            if (position < views.size()) {
                ImageView imageView = views.get(position);
                ((ViewPager) container).addView(imageView);
                return views.get(position);
            }
            return null;
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Set once the pager settles and cleared only by a new drag.
         */
        boolean isSettling = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // previousDot is read before curIndex is overwritten below, so moving from page 2 to
            // page 3 lights dot 3 and dims dot 2.
            ImageView selectedDot = (ImageView) ll_dotGroup.getChildAt(position);
            ImageView previousDot = (ImageView) ll_dotGroup.getChildAt(curIndex);
            if (null != selectedDot) {
                selectedDot.setImageResource(R.mipmap.dot2);
            }
            if (null != previousDot) {
                previousDot.setImageResource(R.mipmap.dot1);
            }
            curIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isSettling = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isSettling = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // When the pager goes idle on the last page with no settle since the last
                    // drag, it jumps to page 0; idle on page 0 jumps to the last page. With a
                    // single page both ends are page 0, so only the first branch runs.
                    if (view_pager.getCurrentItem() == view_pager.getAdapter().getCount() - 1 && !isSettling) {
                        view_pager.setCurrentItem(0);
                    } else if (view_pager.getCurrentItem() == 0 && !isSettling) {
                        view_pager.setCurrentItem(view_pager.getAdapter().getCount() - 1);
                    }
            }
        }
    }

    private class ViewPagerTask implements Runnable {

        @Override
        public void run() {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int count = picsAdapter.getCount();
                    view_pager.setCurrentItem((curIndex + 1) % count);
                }
            });
        }
    }
}
