package self.androidbase.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** The picker hands back copies of the chosen pictures as UserCenterActivity and PLActivity read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectImageActivityTest {

    private static File picture(String content) throws Exception {
        File file = File.createTempFile("picked", ".jpg");
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** Starts the picker with "count", answers its chooser with data, returns the "paths" it sends back. */
    private static String[] pick(int count, Intent data) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class).putExtra("count", count);
        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, data);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return (String[]) shadow.getResultIntent().getExtras().get("paths");
    }

    @Test
    public void pickedPictureComesBackAsAFileCopy() throws Exception {
        String[] paths = pick(1, new Intent().setData(Uri.fromFile(picture("one"))));
        assertEquals(1, paths.length);
        assertTrue(paths[0].startsWith("file://"));
        assertArrayEquals("one".getBytes(), Files.readAllBytes(new File(paths[0].replace("file://", "")).toPath()));
    }

    @Test
    public void severalPicturesAreCutToCount() throws Exception {
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture("a")));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture("b"))));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture("c"))));
        Intent data = new Intent();
        data.setClipData(clip);
        String[] paths = pick(2, data);
        assertEquals(2, paths.length);
        assertArrayEquals("b".getBytes(), Files.readAllBytes(new File(paths[1].replace("file://", "")).toPath()));
    }
}
