package com.bravivio.sxdr.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivio.androidhxbase.activity.ChatActivity;
import com.bravivio.androidhxbase.chat.SendMessageUtil;
import com.bravivio.androidhxbase.fragment.FragmentChat;
import com.bravivio.sxdr.activity.AmapActivity;
import com.bravivio.sxdr.AppTest;
import com.bravivio.sxdr.MainActivity;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.entity.UserInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;

import self.androidbase.activity.SelectImageActivity;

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
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) parent.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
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

    private static String unread(View row) throws Exception {
        View badge = row.findViewById(R.id.androidhxbase_viewUnreadNumber);
        if (badge.getVisibility() != View.VISIBLE) {
            return "";
        }
        java.lang.reflect.Field text = badge.getBackground().getClass().getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(badge.getBackground());
    }

    /** The chat with the conversation list's row, opened as a tap opens it. */
    private static ChatActivity openChat(int row) {
        MainActivity main = startApp();
        selectTab(main, 2);
        View container = main.findViewById(R.id.container);
        waitFor(() -> rows(container).getAdapter().getItemCount() > row);
        rows(container).getChildAt(row).performClick();
        return next(ChatActivity.class);
    }

    private static RecyclerView messages(ChatActivity chat) {
        return rows(chat.findViewById(R.id.androidhxbase_fl_chat));
    }

    private static View lastMessage(ChatActivity chat) {
        RecyclerView list = messages(chat);
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        return messages(chat).findViewHolderForAdapterPosition(last).itemView;
    }

    @Test
    public void chatOneToOneSendsEveryKindAndTheFriendReplies() throws Exception {
        UserInfo me = account(), friend = account();
        for (int i = 1; i <= 25; i++) {
            say(friend, me.getUserCode(), "第" + i + "条");
        }
        logIn(me.getUserPhone());
        ChatActivity chat = openChat(1);
        assertEquals(21, messages(chat).getAdapter().getItemCount());
        FragmentChat pane = (FragmentChat) chat.getSupportFragmentManager().getFragments().get(0);
        pane.onRefresh();
        assertEquals(25, messages(chat).getAdapter().getItemCount());
        pane.onRefresh();
        assertEquals("没有更多记录了", toast());

        tap(chat, R.id.androidhxbase_tv_sendMsg);
        assertEquals(25, messages(chat).getAdapter().getItemCount());
        type(chat, R.id.androidhxbase_et_content, "你好");
        tap(chat, R.id.andridhxbase_iv_emp);
        GridView faces = (GridView) chat.findViewById(R.id.chart_face_gv);
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        tap(chat, R.id.androidhxbase_tv_sendMsg);
        TextView sent = (TextView) lastMessage(chat).findViewById(R.id.tv_msg);
        waitFor(() -> ((Spanned) sent.getText()).getSpans(0, sent.length(), ImageSpan.class).length == 1);
        assertTrue(sent.getText().toString().contains("你好"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(chat, R.id.llSendPic);
        SelectImageActivity select = next(SelectImageActivity.class);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        shadowOf(chat).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastMessage(chat).findViewById(R.id.img_pic) != null);

        tap(chat, R.id.androidhxbase_iv_voice);
        View hold = chat.findViewById(R.id.androidhxbase_recorder_button);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(1500);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 5, 5, 0));
        String seconds = ((TextView) lastMessage(chat).findViewById(R.id.tv_seconds)).getText().toString();
        assertTrue(seconds, seconds.matches("[1-9]\\d*'"));

        int count = messages(chat).getAdapter().getItemCount();
        tap(chat, R.id.llSendVideo);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            file.setLength(11 * 1024 * 1024);
        }
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals("视频文件不可以超过10M哦", toast());
        assertEquals(count, messages(chat).getAdapter().getItemCount());

        tap(chat, R.id.llSendLocation);
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AmapActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(search, 0).activityInfo.name);
        AmapActivity map = Robolectric.buildActivity(AmapActivity.class, search).setup().get();
        type(map, R.id.et_soso, "武林广场");
        tap(map, R.id.tv_soso);
        ListView places = (ListView) map.findViewById(R.id.list_view);
        places.getAdapter().getView(0, null, places).findViewById(R.id.ll_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("武林广场", ((TextView) lastMessage(chat).findViewById(R.id.tvLocation)).getText().toString());

        logIn(friend.getUserPhone());
        MainActivity main = startApp();
        selectTab(main, 2);
        View container = main.findViewById(R.id.container);
        waitFor(() -> rows(container).getAdapter().getItemCount() == 2);
        assertEquals("4", unread(rows(container).getChildAt(1)));
        rows(container).getChildAt(1).performClick();
        ChatActivity reply = next(ChatActivity.class);
        type(reply, R.id.androidhxbase_et_content, "收到");
        tap(reply, R.id.androidhxbase_tv_sendMsg);

        logIn(me.getUserPhone());
        chat = openChat(1);
        assertEquals("收到", ((TextView) lastMessage(chat).findViewById(R.id.tv_msg)).getText().toString());
    }
}
