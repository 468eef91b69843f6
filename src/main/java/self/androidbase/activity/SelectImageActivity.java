package self.androidbase.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：交给系统的选择器（有相机权限时也可拍照），把选中的图片复制到应用目录，
 * 返回 "paths"：file:// 开头的路径数组。传入 "count"：最多选几张
 */
public class SelectImageActivity extends Activity {
    private static final int REQUEST_PICK = 1;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to a single image when no count is passed.
        count = getIntent().getIntExtra("count", 1);
        // After a recreate the chooser is already open, so it isn't launched again; its result
        // still arrives in onActivityResult.
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        if (count > 1) {
            // Multi-select is requested only when more than one image is allowed.
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent chooser = Intent.createChooser(pick, "选择图片");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Initial intents appear in the chooser beside the pickers; a capture with no output
            // URI returns a bitmap in the "data" extra, which is handled below.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        startActivityForResult(chooser, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<String> paths = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            // Multi-select results arrive as ClipData. The loop stops once count paths are
            // gathered, so with count 3 and 5 picked only the first 3 are copied; a failed copy
            // adds nothing and doesn't use up a slot.
            for (int i = 0; i < clipData.getItemCount() && paths.size() < count; i++) {
                copy(clipData.getItemAt(i).getUri(), paths);
            }
        } else if (data.getData() != null) {
            // A single pick returns its URI as the intent data.
            copy(data.getData(), paths);
        } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            // 相机未指定输出文件时返回的图片
            File file = newImageFile(paths.size());
            try {
                OutputStream out = new FileOutputStream(file);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                paths.add("file://" + file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The result is RESULT_OK even if every copy failed and the array is empty.
        setResult(RESULT_OK, new Intent().putExtra("paths", paths.toArray(new String[0])));
        finish();
    }

    private void copy(Uri uri, List<String> paths) {
        // The file name includes the current list size, so two files written in the same
        // millisecond still differ (<millis>_0.jpg, then <millis>_1.jpg).
        File file = newImageFile(paths.size());
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read signals end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            // A path is added only when the whole copy succeeded; on IOException the list is left
            // unchanged.
            paths.add("file://" + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 应用目录里的新图片文件 */
    private File newImageFile(int index) {
        File dir = new File(getFilesDir(), "images");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
    }
}
