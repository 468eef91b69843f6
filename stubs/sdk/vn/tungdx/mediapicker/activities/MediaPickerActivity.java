// Stand-in for the MediaPicker library (vn.tungdx.mediapicker.activities.MediaPickerActivity): it
// hands the choice on to Android's own content picker, and reads what that returns as MediaItems.
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class MediaPickerActivity {

    /**
     * Starts Android's own content picker with ACTION_GET_CONTENT, unlike the library, whose open
     * starts its own MediaPickerActivity screen.
     */
    public static void open(Fragment fragment, int requestCode, MediaOptions options) {
        fragment.startActivityForResult(pick(options), requestCode);
    }

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        activity.startActivityForResult(pick(options), requestCode);
    }

    private static Intent pick(MediaOptions options) {
        return new Intent(Intent.ACTION_GET_CONTENT)
                .setType(options.getMimeType())
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.isMultiple())
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, options.getMaxVideoDuration());
    }

    /**
     * The picked items, or null when the result holds none.
     */
    public static ArrayList<MediaItem> getMediaItemSelected(Intent data) {
        ArrayList<MediaItem> items = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                items.add(new MediaItem(clip.getItemAt(i).getUri()));
            }
        } else if (data != null && data.getData() != null) {
            items.add(new MediaItem(data.getData()));
        }
        return items.isEmpty() ? null : items;
    }
}
