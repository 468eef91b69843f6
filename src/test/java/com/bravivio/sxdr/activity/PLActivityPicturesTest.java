/*
 * Walks a review's picture flow through three activities, handing each result back by hand. The
 * review's first grid cell starts SelectImageActivity for result. The picker's own request is
 * answered with four files, and the picker's result is passed back to the review. Tapping a
 * picture then starts ImagePagerActivity, whose urls, current page and indicator are checked.
 */
package com.bravivio.sxdr.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.entity.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import self.androidbase.activity.ImagePagerActivity;
import self.androidbase.activity.SelectImageActivity;

/** A review takes up to three pictures from the picker; a tapped picture opens the pager on it. */
@RunWith(RobolectricTestRunner.class)
public class PLActivityPicturesTest {

    /**
     * The file holds the given text rather than image data, so later checks compare raw bytes to
     * tell the pictures apart.
     */
    private static Uri picture(String content) throws Exception {
        File file = File.createTempFile("picked", ".jpg");
        Files.write(file.toPath(), content.getBytes());
        return Uri.fromFile(file);
    }

    private static void tap(GridView grid, int position) {
        // A fresh cell view from the adapter is enough: the click listener on its iv_photo runs
        // without the grid being laid out.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_photo).performClick();
    }

    @Test
    public void picturesArePickedUpToTheAllowanceAndOpenInThePagerAtTheTappedOne() throws Exception {
        ProductInfo product = new ProductInfo();
        product.setProductName("苹果");
        PLActivity review = Robolectric.buildActivity(PLActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PLActivity.class).putExtra("productInfo", product)).setup().get();
        ShadowActivity shadow = shadowOf(review);
        GridView grid = (GridView) review.findViewById(R.id.gview);
        tap(grid, 0);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());

        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, pick).setup().get();
        ShadowActivity pickerShadow = shadowOf(picker);
        // Four items are offered, one more than the allowance; the pager's three urls below show
        // that only a, b and c were kept.
        ClipData four = ClipData.newRawUri("", picture("a"));
        for (String content : new String[]{"b", "c", "d"}) {
            four.addItem(new ClipData.Item(picture(content)));
        }
        Intent chosen = new Intent();
        chosen.setClipData(four);
        pickerShadow.receiveResult(pickerShadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
        // The picker's result is copied to the review by hand, as the reply to the intent the
        // review started.
        shadow.receiveResult(pick, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
        assertEquals(4, grid.getAdapter().getCount());

        tap(grid, 2);
        Intent open = shadow.getNextStartedActivity();
        String[] urls = open.getStringArrayExtra("image_urls");
        assertEquals(3, urls.length);
        assertArrayEquals("c".getBytes(), Files.readAllBytes(new File(urls[2].replace("file://", "")).toPath()));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        // Position 2 is zero-based, so the pager opens on the third picture while the one-based
        // indicator reads 3/3.
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.image_pager)).getCurrentItem());
        assertEquals("3/3", ((TextView) pager.findViewById(R.id.image_indicator)).getText().toString());
    }
}
