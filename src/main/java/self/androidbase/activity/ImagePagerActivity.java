/*
 * Pages full-screen through the image addresses passed in, creating one ImageView per page that
 * the image loader fills. A "n/total" indicator follows the selected page, and tapping any image
 * closes the screen.
 */
package self.androidbase.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏翻看图片：传入 "image_urls"（http 或 file:// 地址）和 "image_index"（从第几张开始）
 */
public class ImagePagerActivity extends Activity {
    private String[] urls;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_activity_image_pager);
        urls = getIntent().getStringArrayExtra("image_urls");
        indicator = (TextView) findViewById(R.id.image_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The count comes straight from the extra, so image_urls must be present.
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The pages are the views themselves, so instantiateItem returns the ImageView it
                // added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                ImageLoader.getInstance().displayImage(urls[position], imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view on destroy lets the pager drop pages it no longer keeps next
                // to the current one.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position is 0-based, so the first page shows 1/total.
                indicator.setText((position + 1) + "/" + urls.length);
            }
        });
        // A missing index defaults to the first image.
        int index = getIntent().getIntExtra("image_index", 0);
        pager.setCurrentItem(index);
        // Selecting page 0 when it is already current fires no page-selected callback, so the
        // indicator is set directly; index 2 of 5 shows 3/5.
        indicator.setText((index + 1) + "/" + urls.length);
    }
}
