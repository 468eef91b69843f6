/*
 * Runs the avatar change from the user center through the picker, the crop screen and the upload,
 * using an account that is logged in on the backend. Each screen started for result is built from
 * the intent it was given, and its result is handed back by hand. Native graphics mode makes JPEG
 * encoding and decoding real, so the sizes of the cropped file and of the uploaded picture can be
 * checked.
 */
package com.bravivio.sxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.bravivio.sxdr.AppTest;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import self.androidbase.activity.CropImageActivity;
import self.androidbase.activity.SelectImageActivity;

/**
 * The avatar: the picked picture goes to the crop screen, whose square comes back, is uploaded and
 * becomes the user's head picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterAvatarTest extends AppTest {

    @Test
    public void pickedPictureIsCroppedToASquareAndUploaded() throws Exception {
        // Logging in first gives the upload a user whose head picture can change.
        logIn(newAccount());
        // The picture is 300x200, so its shorter side sets the expected square at 200x200.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File picked = File.createTempFile("picked", ".jpg");
        FileOutputStream out = new FileOutputStream(picked);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        UserCenterActivity userCenter = Robolectric.setupActivity(UserCenterActivity.class);
        ShadowActivity center = shadowOf(userCenter);
        userCenter.findViewById(R.id.iv_head).performClick();
        Intent pick = center.getNextStartedActivityForResult().intent;
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());

        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, pick).setup().get();
        ShadowActivity pickerShadow = shadowOf(picker);
        // The picker's own request is answered with the file's URI as the intent's data.
        pickerShadow.receiveResult(pickerShadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        center.receiveResult(pick, pickerShadow.getResultCode(), pickerShadow.getResultIntent());

        Intent crop = center.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(crop.getStringExtra("image_path").startsWith("file://"));
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.crop_ok).performClick();
        ShadowActivity cropShadow = shadowOf(cropper);
        // The crop screen returns a path to the cropped file, which is decoded here to check its
        // size.
        String cropped = cropShadow.getResultIntent().getStringExtra("image_path");
        Bitmap square = BitmapFactory.decodeFile(cropped);
        assertEquals(200, square.getWidth());
        // Both sides equal min(300, 200) = 200, so the crop kept the full short side.
        assertEquals(200, square.getHeight());

        center.receiveResult(crop, cropShadow.getResultCode(), cropShadow.getResultIntent());
        // Delivering the crop result shows a confirm dialog. Its positive button starts the
        // upload, which answers on a worker thread, so the test waits for the success toast.
        AlertDialog upload = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(upload.isShowing());
        upload.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved user's head URL is fetched from the backend. A width of 200 shows that the
        // square was stored, not the 300-wide original.
        try (InputStream head = new URL(AppContext.getInstance().getUserInfo().getUserHeadImg()).openStream()) {
            assertEquals(200, BitmapFactory.decodeStream(head).getWidth());
        }
    }
}
