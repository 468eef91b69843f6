/*
 * Checks the chat screen's face picker end to end. ChatActivity is built from an explicit intent,
 * the face panel is opened and the grid's first cell is clicked, and then the input field's
 * Editable is read. The input must hold exactly one face token, covered from start to end by a
 * single ImageSpan with a drawable. Clicking the grid's last cell must then remove that token in
 * one step.
 */
package com.bravivio.androidhxbase.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bravivio.androidhxbase.HXBaseAppContext;
import com.bravivio.androidhxbase.R;
import com.bravivio.androidhxbase.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A face picked in the chat's emoji panel goes into the input as its text, drawn as the face's image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HXBaseAppContext.class)
public class FragmentChatTest {

    @Test
    public void pickedFaceIsTypedAsItsTextShownAsAnImageAndDeletedWhole() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("titleText", "老王")
                .putExtra("chatToolBarColor", Color.WHITE)
                .putExtra("packName", RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("isGroup", false)
                .putExtra("currentUserId", "me")
                .putExtra("startMsgId", "")
                .putExtra("toUserId", "peer");
        // setup() runs create, start and resume, so the views looked up below already exist.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals("老王", ((TextView) activity.findViewById(R.id.androidhxbase_tv_title)).getText().toString());

        activity.findViewById(R.id.andridhxbase_iv_emp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView faces = (GridView) activity.findViewById(R.id.chart_face_gv);
        // The grid is never laid out, so the cell view is built straight from the adapter for
        // position 0 and passed to performItemClick with id 0.
        View face = faces.getAdapter().getView(0, null, faces);
        faces.performItemClick(face, 0, 0);

        Editable input = ((EditText) activity.findViewById(R.id.androidhxbase_et_content)).getText();
        // The match covers the whole text, so one click must insert one token and nothing else,
        // for example #[face/png/f_static_001.png]#.
        assertTrue(input.toString(), input.toString().matches("#\\[face/png/f_static_\\d{3}\\.png]#"));
        ImageSpan[] images = input.getSpans(0, input.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(0, input.getSpanStart(images[0]));
        assertEquals(input.length(), input.getSpanEnd(images[0]));
        assertNotNull(images[0].getDrawable());

        // The last cell acts as the delete key: with N cells it sits at position N-1, and one
        // click must empty the input rather than drop only its last character.
        int delete = faces.getAdapter().getCount() - 1;
        faces.performItemClick(faces.getAdapter().getView(delete, null, faces), delete, delete);
        assertEquals("", input.toString());
    }
}
