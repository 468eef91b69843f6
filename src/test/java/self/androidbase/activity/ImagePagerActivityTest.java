package self.androidbase.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bravivio.androidhxbase.HXBaseAppContext;
import com.bravivio.sxdr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tapping the third picture of a review opens the pager on that picture (PLActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HXBaseAppContext.class)
public class ImagePagerActivityTest {

    @Test
    public void opensAtTheGivenIndex() {
        String[] urls = {"file:///sdcard/a.jpg", "file:///sdcard/b.jpg", "http://example.com/c.jpg"};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra("image_index", 2).putExtra("image_urls", urls);
        ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.image_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.image_indicator)).getText().toString());
    }
}
