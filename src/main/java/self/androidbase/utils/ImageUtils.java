/*
 * Shrinks an image file so its long side is at most 1280 pixels and writes it as a JPEG at quality
 * 80. It first samples by powers of two while decoding, then scales exactly.
 */
package self.androidbase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /** 压缩后长边最多的像素 */
    private static final int MAX_SIDE = 1280;

    /**
     * 压缩图片：长边缩到 MAX_SIDE 以内，存为 JPEG，src 与 dst 可以是同一个文件
     */
    public static void doCompressImage(String src, String dst) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // For a 4000x3000 image, 4000/2=2000 ≥ 1280 gives a sample size of 2, and 4000/4=1000
        // stops the loop, so it decodes at 2000x1500.
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The full decode happens before dst is opened, which is what lets src and dst be the same
        // file.
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        // A source that can't be decoded writes nothing.
        if (bitmap == null) return;
        side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > MAX_SIDE) {
            // Scales keeping the aspect ratio: 2000x1500 becomes 1280x960.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
                    bitmap.getHeight() * MAX_SIDE / side, true);
        }
        try {
            FileOutputStream out = new FileOutputStream(dst);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
