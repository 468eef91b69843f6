/*
 * Loads the image at the given path at reduced size, cuts out the centred square, scales it down
 * to at most 640 pixels a side and shows it. Confirming writes the square as a JPEG under the
 * app's files/images directory and returns the file's absolute path with RESULT_OK. Cancelling, a
 * failed write or an image that can't be decoded finishes with no result set.
 */
package self.androidbase.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bravivio.sxdr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁切头像：传入 "image_path"（可带 file://），取图片中间的正方形，
 * 确定后存为文件，返回 "image_path"：裁切后文件的路径
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    /** 裁切结果的边长上限 */
    private static final int MAX_SIDE = 640;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_activity_crop_image);
        String path = getIntent().getStringExtra("image_path").replace("file://", "");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size as long as halving again keeps the short side at least 640: a
        // 3000x2000 photo stops at 2 and decodes at 1500x1000.
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            finish();
            return;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Centre square: for 1500x1000 the side is 1000, the x offset 250 and the y offset 0.
        cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // Scales the square to exactly 640x640 only when it is still larger than that.
        if (side > MAX_SIDE) {
            cropped = Bitmap.createScaledBitmap(cropped, MAX_SIDE, MAX_SIDE, true);
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.crop_ok) {
            File dir = new File(getFilesDir(), "images");
            dir.mkdirs();
            // The timestamp gives each crop a new file name.
            File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                // The result is set only after the file has been written and closed.
                setResult(RESULT_OK, new Intent().putExtra("image_path", file.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
