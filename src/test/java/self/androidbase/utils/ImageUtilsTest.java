/*
 * Writes a 3000×2000 PNG to a temp file and compresses it over itself with
 * ImageUtils.doCompressImage. It then reads back only the header to check the new size and type.
 * Native graphics mode makes Bitmap encoding and decoding real.
 */
package self.androidbase.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The picture a review uploads is shrunk first (PLActivity.addComment); src and dst may be one file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void largePictureIsShrunkToAJpegInPlace() throws Exception {
        Bitmap picture = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 40, 40));
        File file = File.createTempFile("picked", ".png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ImageUtils.doCompressImage(file.getPath(), file.getPath());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds and the MIME type are read; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // The width comes out at 1280 and the height is scaled with it: 2000 × 1280 / 3000 =
        // 853.3, kept as 853. The file now holds a JPEG despite its .png name.
        assertEquals(1280, options.outWidth);
        assertEquals(853, options.outHeight);
        assertEquals("image/jpeg", options.outMimeType);
    }
}
