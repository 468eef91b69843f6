package com.bravivio.sxdr.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivio.androidhxbase.chat.SendMessageUtil;
import com.bravivio.sxdr.AppTest;
import com.bravivio.sxdr.MainActivity;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.entity.UserInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChatJobsTest extends AppTest {

    /** Set-up only: another account sends a text through the chat module, then the app's own account is back. */
    private static void say(UserInfo from, String to, String text) {
        String me = EMClient.getInstance().getCurrentUser();
        EMClient.getInstance().login(from.getUserCode(), "bravivio", done);
        SendMessageUtil.getInstance().sendText(to, false, text, done, from.getUserNickName(), "", "");
        EMClient.getInstance().login(me == null ? to : me, "bravivio", done);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final EMCallBack done = new EMCallBack() {
        public void onSuccess() {
        }

        public void onError(int code, String error) {
        }

        public void onProgress(int progress, String status) {
        }
    };

    private static void selectTab(MainActivity main, int tab) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(0);
        tabs.getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RecyclerView rows(View parent) {
        RecyclerView list = (RecyclerView) parent.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void conversationsPinTheCityGroupAndListTheChats() throws Exception {
        UserInfo me = account(), b = account(), c = account(), d = account();
        say(b, me.getUserCode(), "你好");
        say(c, me.getUserCode(), "在吗");
        say(c, me.getUserCode(), "明天见");
        logIn(me.getUserPhone());
        MainActivity main = startApp();
        selectTab(main, 2);
        View container = main.findViewById(R.id.container);
        waitFor(() -> rows(container).getAdapter().getItemCount() == 3);
        RecyclerView list = rows(container);
        assertEquals("达人邦", text(list.getChildAt(0), R.id.androidhxbase_tvUserNickName));
        View row = list.getChildAt(2);
        assertEquals("明天见", text(row, R.id.androidhxbase_tvContent));
        assertFalse(text(row, R.id.androidhxbase_tvTime).isEmpty());
        assertEquals(View.VISIBLE, row.findViewById(R.id.androidhxbase_viewUnreadNumber).getVisibility());

        say(d, me.getUserCode(), "新朋友");
        list = rows(container);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("新朋友", text(list.getChildAt(1), R.id.androidhxbase_tvContent));

        android.app.Dialog before = ShadowDialog.getLatestDialog();
        list.getChildAt(0).performLongClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        list.getChildAt(1).performLongClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除此会话吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        list = rows(container);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("你好", text(list.getChildAt(1), R.id.androidhxbase_tvContent));
    }
}
