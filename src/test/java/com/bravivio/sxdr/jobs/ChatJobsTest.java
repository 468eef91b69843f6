/*
 * Drives the chat screens end to end under Robolectric: the conversation list, one-to-one chats
 * with every message kind, group chats, product questions to the city group, and the group list.
 * say and befriend seed other accounts' messages and contacts, and the tests then log in as the
 * account that should see them. rows idles the main looper and lays a RecyclerView out very tall,
 * so the rows the tests read by child index have views. lastMessage, tapRow and members depend on
 * that layout.
 */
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
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivio.androidhxbase.activity.ChatActivity;
import com.bravivio.androidhxbase.chat.SendMessageUtil;
import com.bravivio.androidhxbase.fragment.FragmentChat;
import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.activity.AmapActivity;
import com.bravivio.sxdr.activity.FQGroupChatActivity;
import com.bravivio.sxdr.activity.GoodDescActivity;
import com.bravivio.sxdr.dialog.TWDialog;
import com.bravivio.sxdr.activity.GroupListActivity;
import com.bravivio.sxdr.activity.GroupUserListActivity;
import com.bravivio.sxdr.AppTest;
import com.bravivio.sxdr.MainActivity;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;

import self.androidbase.activity.SelectImageActivity;

public class ChatJobsTest extends AppTest {

    /** Set-up only: another account sends a text through the chat module, then the app's own account is back. */
    private static void say(UserInfo from, String to, String text) {
        // Remembers who is signed in, so the chat client can switch back after sending.
        String me = EMClient.getInstance().getCurrentUser();
        EMClient.getInstance().login(from.getUserCode(), "bravivio", done);
        SendMessageUtil.getInstance().sendText(to, false, text, done, from.getUserNickName(), "", "");
        // With nobody signed in before, it signs in as the recipient. Either way the client ends
        // as an account that can see the message.
        EMClient.getInstance().login(me == null ? to : me, "bravivio", done);
        // Runs the callbacks the sends and logins posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView rows(View parent) {
        // Idles first, so pending adapter changes are applied before layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) parent.findViewById(R.id.recycler_view);
        // A fixed 480 by 100000 layout has no real window behind it. It gives a view to every row
        // that fits in that height, so getChildAt(i) matches adapter position i from the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        return list;
    }

    @Test
    public void conversationsPinTheCityGroupAndListTheChats() throws Exception {
        // b sends one message, c sends two, and d is held back to show a chat arriving later.
        UserInfo me = account(), b = account(), c = account(), d = account();
        say(b, me.getUserCode(), "你好");
        say(c, me.getUserCode(), "在吗");
        say(c, me.getUserCode(), "明天见");
        logIn(me.getUserPhone());
        MainActivity main = startApp();
        tab(main, 2);
        View container = main.findViewById(R.id.container);
        // Three rows: the pinned city group, then the chats with b and c.
        waitFor(() -> rows(container).getAdapter().getItemCount() == 3);
        RecyclerView list = rows(container);
        assertEquals("达人邦", text(list.getChildAt(0), R.id.androidhxbase_tvUserNickName));
        View row = list.getChildAt(2);
        assertEquals("明天见", text(row, R.id.androidhxbase_tvContent));
        assertFalse(text(row, R.id.androidhxbase_tvTime).isEmpty());
        // c sent two unread messages, and row 2 shows c's latest one.
        assertEquals("2", unread(row));

        awaitAnswers(); // the city group's answer reloads the whole list
        // d's new chat enters at row 1, below the pinned group, making 4 rows.
        say(d, me.getUserCode(), "新朋友");
        list = rows(container);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("新朋友", text(list.getChildAt(1), R.id.androidhxbase_tvContent));

        // Long-pressing the pinned group opens no dialog, so the latest dialog stays the same
        // object.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        list.getChildAt(0).performLongClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(list.getChildAt(1).performLongClick()); // consumed: no click opens the chat too
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除此会话吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Confirming deletes d's chat, so b's chat moves back to row 1.
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        list = rows(container);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("你好", text(list.getChildAt(1), R.id.androidhxbase_tvContent));

        // The pinned row opens the chat addressed to the city group's code.
        list.getChildAt(0).performClick();
        assertEquals(AppContext.getInstance().getUserInfo().getGroupInfo().getGroupCode(),
                next(ChatActivity.class).getIntent().getStringExtra("toUserId"));
    }

    private static String unread(View row) throws Exception {
        View badge = row.findViewById(R.id.androidhxbase_viewUnreadNumber);
        // A hidden badge means no unread messages and gives "".
        if (badge.getVisibility() != View.VISIBLE) {
            return "";
        }
        // The count lives in a private "text" field of the badge's background drawable, read by
        // reflection. A different drawable class throws NoSuchFieldException.
        java.lang.reflect.Field text = badge.getBackground().getClass().getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(badge.getBackground());
    }

    /** The chat with the conversation list's row, opened as a tap opens it. */
    private static ChatActivity openChat(int row) {
        MainActivity main = startApp();
        tab(main, 2);
        View container = main.findViewById(R.id.container);
        // Waits until the list has more than row rows, so the requested row exists.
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
        // Scrolls to the last item, and messages lays the list out again, so the last holder has a
        // view.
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
        // The first load shows 21 of the 25 items. One refresh brings in the rest, and a second
        // has nothing left, so it toasts.
        assertEquals(21, messages(chat).getAdapter().getItemCount());
        FragmentChat pane = (FragmentChat) chat.getSupportFragmentManager().getFragments().get(0);
        pane.onRefresh();
        assertEquals(25, messages(chat).getAdapter().getItemCount());
        pane.onRefresh();
        assertEquals("没有更多记录了", toast());

        // Sending with an empty box adds no message.
        tap(chat, R.id.androidhxbase_tv_sendMsg);
        assertEquals(25, messages(chat).getAdapter().getItemCount());
        type(chat, R.id.androidhxbase_et_content, "你好");
        tap(chat, R.id.andridhxbase_iv_emp);
        GridView faces = (GridView) chat.findViewById(R.id.chart_face_gv);
        // Clicks the first face with a freshly built cell. The sent text must then hold exactly
        // one ImageSpan beside the typed words.
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        tap(chat, R.id.androidhxbase_tv_sendMsg);
        TextView sent = (TextView) lastMessage(chat).findViewById(R.id.tv_msg);
        waitFor(() -> ((Spanned) sent.getText()).getSpans(0, sent.length(), ImageSpan.class).length == 1);
        assertTrue(sent.getText().toString().contains("你好"));

        // Camera permission is granted first, so the picker opens instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(chat, R.id.llSendPic);
        SelectImageActivity select = next(SelectImageActivity.class);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker starts an activity of its own. Its result is fed back to the picker, then the
        // picker's result is fed to the chat.
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        shadowOf(chat).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastMessage(chat).findViewById(R.id.img_pic) != null);

        tap(chat, R.id.androidhxbase_iv_voice);
        View hold = chat.findViewById(R.id.androidhxbase_recorder_button);
        // Holds the record button. The main looper is advanced three seconds and the thread also
        // waits in real time before the release. The shown length must be a positive whole number
        // followed by an apostrophe.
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
            // 11 MB is over the limit in the toast. The chat shows the toast and adds no message,
            // so the count stays the same.
            file.setLength(11 * 1024 * 1024);
        }
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals("视频文件不可以超过10M哦", toast());
        assertEquals(count, messages(chat).getAdapter().getItemCount());
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
            file.setLength(2048);
        }
        // The metadata and frame are registered for the clip's path, so the chat can read the
        // clip's size, length and thumbnail.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 500000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        tap(chat, R.id.llSendVideo);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // 2048 bytes shows as "2KB", since 2048 / 1024 = 2.
        assertEquals("2KB", text(lastMessage(chat), R.id.tvVideoSize));

        tap(chat, R.id.llSendLocation);
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The location button starts an intent that the package manager resolves to AmapActivity.
        // The test then builds that activity from the same intent.
        assertEquals(AmapActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(search, 0).activityInfo.name);
        AmapActivity map = Robolectric.buildActivity(AmapActivity.class, search).setup().get();
        type(map, R.id.et_soso, "武林广场");
        tap(map, R.id.tv_soso);
        ListView places = (ListView) map.findViewById(R.id.list_view);
        // Clicks the first search result's row, built fresh from the adapter, and the chat then
        // gets a location message.
        places.getAdapter().getView(0, null, places).findViewById(R.id.ll_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("武林广场", ((TextView) lastMessage(chat).findViewById(R.id.tvLocation)).getText().toString());
        // Tapping the location message starts an activity with the place's coordinates as extras.
        lastMessage(chat).findViewById(R.id.sllItem).performClick();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(30.2765, shown.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(120.1636, shown.getDoubleExtra("lng", 0), 1e-9);

        logIn(friend.getUserPhone());
        MainActivity main = startApp();
        tab(main, 2);
        View container = main.findViewById(R.id.container);
        waitFor(() -> rows(container).getAdapter().getItemCount() == 2);
        // The friend sees 5 unread messages. They are the text with a face, the picture, the
        // voice, the clip and the location; the empty send and the oversized video added none.
        assertEquals("5", unread(rows(container).getChildAt(1)));
        rows(container).getChildAt(1).performClick();
        ChatActivity reply = next(ChatActivity.class);
        type(reply, R.id.androidhxbase_et_content, "收到#[face/png/f_static_099.png]#"); // a face with no picture here
        tap(reply, R.id.androidhxbase_tv_sendMsg);

        logIn(me.getUserPhone());
        chat = openChat(1);
        // A face code with no matching picture arrives as the literal text.
        assertEquals("收到#[face/png/f_static_099.png]#", ((TextView) lastMessage(chat).findViewById(R.id.tv_msg)).getText().toString());
    }

    /** Set-up only: a asks b to be friends, and b accepts. */
    private static void befriend(UserInfo a, UserInfo b) throws Exception {
        post("mobile/contact/addContact", "pUserId", a.getUserId(), "sUserId", b.getUserId(), "markName", "", "checkMessage", "");
        // checkContact returns b's pending requests as a JSON array string under resultObject. The
        // first entry is accepted, so b must have no other pending request.
        String asked = JSON.parseObject(post("mobile/contact/checkContact", "userId", b.getUserId())).getString("resultObject");
        post("mobile/contact/setContactState", "contactId", JSON.parseArray(asked).getJSONObject(0).getString("contactId"),
                "contactState", "1", "markName", "");
    }

    /** Taps the list's row that shows the text. */
    private static void tapRow(RecyclerView list, int textId, String text) {
        // Searches only laid-out children, so the list must have gone through rows first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), textId))) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void pickFriend(FQGroupChatActivity pick, String name) {
        StickyListHeadersListView friends = (StickyListHeadersListView) pick.findViewById(R.id.stickylist);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            // Builds each row fresh from the adapter, with no recycled view, so the click and the
            // row's checks read the adapter's data, not the screen.
            View row = friends.getAdapter().getView(i, null, friends.getWrappedList());
            if (name.equals(text(row, R.id.tv_titles))) {
                row.findViewById(R.id.ll_item).performClick();
                return;
            }
        }
        throw new AssertionError("no friend " + name);
    }

    /** The rows that show a tick. */
    private static int ticked(FQGroupChatActivity pick) {
        StickyListHeadersListView friends = (StickyListHeadersListView) pick.findViewById(R.id.stickylist);
        int ticked = 0;
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            View row = friends.getAdapter().getView(i, null, friends.getWrappedList());
            // Counts fresh views, so the result reflects the adapter's selection state after any
            // reload.
            ticked += row.findViewById(R.id.iv_check_pre).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return ticked;
    }

    private static int friends(FQGroupChatActivity pick) {
        return ((StickyListHeadersListView) pick.findViewById(R.id.stickylist)).getAdapter().getCount();
    }

    /** 丛趣's + → 发起群聊. */
    private static FQGroupChatActivity startGroup() {
        MainActivity main = startApp();
        // Waits for the city group to be known before opening the chat tab.
        waitFor(() -> AppContext.getInstance().getUserInfo().getGroupInfo() != null);
        tab(main, 2);
        tap(main, R.id.ll_add);
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Child 1 of the popup's content is the menu's second entry.
        menu.getChildAt(1).performClick();
        return next(FQGroupChatActivity.class);
    }

    /** The group's page, from the group list, its chat and the chat's right button. */
    private static GroupUserListActivity groupPage(String name) {
        tap(startGroup(), R.id.ll_group_chat);
        GroupListActivity groups = next(GroupListActivity.class);
        // Waits for at least one group, then opens the named one.
        waitFor(() -> rows(groups.getWindow().getDecorView()).getAdapter().getItemCount() > 0);
        tapRow(rows(groups.getWindow().getDecorView()), R.id.tv_name, name);
        ChatActivity chat = next(ChatActivity.class);
        tap(chat, R.id.androidhxbase_ll_right);
        return next(GroupUserListActivity.class);
    }

    private static java.util.List<String> members(GroupUserListActivity page) {
        java.util.List<String> names = new java.util.ArrayList<>();
        RecyclerView list = rows(page.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tv_nickName));
        }
        return names;
    }

    @Test
    public void groupChatIsMadeRenamedJoinedLeftAndDissolved() throws Exception {
        UserInfo me = account(), one = account(), two = account();
        befriend(one, me);
        befriend(two, me);
        logIn(me.getUserPhone());
        FQGroupChatActivity pick = startGroup();
        // Exactly the two befriended accounts are offered.
        waitFor(() -> friends(pick) == 2);
        // Creating with no name toasts and creates nothing.
        tap(pick, R.id.ll_right);
        assertEquals("请输入群聊名称", toast());
        pickFriend(pick, one.getUserNickName());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("onRefUser"));   // a request accepted meanwhile
        awaitAnswers();
        // The selection survives the contact reload that the broadcast triggers.
        assertEquals(1, ticked(pick));
        type(pick, R.id.et_groupname, "周末聚会");
        EMClient.getInstance().logout(true, done); // the chat server signed this device out
        // While signed out of the chat service, creation fails. After signing back in, it
        // succeeds.
        tap(pick, R.id.ll_right);
        assertEquals("创建失败", toast());
        EMClient.getInstance().login(me.getUserCode(), "bravivio", done);
        tap(pick, R.id.ll_right);
        assertEquals("创建成功", toast());
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("周末聚会", ((TextView) chat.findViewById(R.id.androidhxbase_tv_title)).getText().toString());

        tap(chat, R.id.androidhxbase_ll_right);
        GroupUserListActivity page = next(GroupUserListActivity.class);
        // Three entries: the two members and the invite entry.
        waitFor(() -> members(page).size() == 3);
        assertTrue(members(page).containsAll(java.util.Arrays.asList(one.getUserNickName(), me.getUserNickName(), "拉好友进群")));
        type(page, R.id.etGroupName, "周末爬山");
        tap(page, R.id.tvSaveGroupName);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Renaming updates the open chat's title as well.
        assertEquals("周末爬山", ((TextView) chat.findViewById(R.id.androidhxbase_tv_title)).getText().toString());
        tapRow(rows(page.getWindow().getDecorView()), R.id.tv_nickName, "拉好友进群");
        FQGroupChatActivity invite = next(FQGroupChatActivity.class);
        // Only two is offered, since one is already a member.
        waitFor(() -> friends(invite) == 1);
        pickFriend(invite, two.getUserNickName());
        tap(invite, R.id.ll_right);
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> members(page).size() == 4);

        logIn(one.getUserPhone());
        GroupUserListActivity asMember = groupPage("周末爬山");
        // As a member, the right button leaves the group, and the list shows only the city group
        // again.
        tap(asMember, R.id.tv_right);
        waitFor(asMember::isFinishing);
        onlyTheCityGroupIsListed();

        logIn(me.getUserPhone());
        GroupUserListActivity asOwner = groupPage("周末爬山");
        // With one gone, the owner sees 3 entries, and dissolving removes the group.
        waitFor(() -> members(asOwner).size() == 3);
        tap(asOwner, R.id.tvJieSan);
        waitFor(asOwner::isFinishing);
        onlyTheCityGroupIsListed();
    }

    private static void onlyTheCityGroupIsListed() {
        tap(startGroup(), R.id.ll_group_chat);
        GroupListActivity groups = next(GroupListActivity.class);
        // Exactly one group is listed, and it is the city group.
        waitFor(() -> rows(groups.getWindow().getDecorView()).getAdapter().getItemCount() == 1);
        assertEquals("达人邦·杭州", text(rows(groups.getWindow().getDecorView()).getChildAt(0), R.id.tv_name));
    }

    @Test
    public void askingAboutAProductSendsItsCardToTheCityGroup() throws Exception {
        UserInfo me = account();
        logIn(me.getUserPhone());
        startApp();
        waitFor(() -> AppContext.getInstance().getUserInfo().getGroupInfo() != null);
        GoodDescActivity product = Robolectric.buildActivity(GoodDescActivity.class, new Intent()
                .putExtra("productId", "3").putExtra("productPrice", "29.9")).setup().get();
        // The click is repeated inside the condition until a TWDialog is the latest dialog.
        waitFor(() -> product.findViewById(R.id.ll_tw).performClick() && ShadowDialog.getLatestDialog() instanceof TWDialog);
        TWDialog question = (TWDialog) ShadowDialog.getLatestDialog();
        // Sending an empty question toasts and keeps the dialog open.
        question.findViewById(R.id.tv_tw).performClick();
        assertEquals("请输入需要提问的内容!", toast());
        ((EditText) question.findViewById(R.id.et_content)).setText("甜吗?");
        EMClient.getInstance().logout(true, done);   // the chat service is out of reach
        // While signed out, the question fails and the dialog stays. After signing in again, it
        // succeeds and the dialog closes.
        assertEquals("提问失败,请稍后再试", toastOf(question.findViewById(R.id.tv_tw)));
        assertTrue(question.isShowing());
        EMClient.getInstance().login(me.getUserCode(), "bravivio", done);
        assertEquals("提问成功", toastOf(question.findViewById(R.id.tv_tw)));
        assertFalse(question.isShowing());
        ChatActivity chat = next(ChatActivity.class);
        assertEquals(AppContext.getInstance().getUserInfo().getGroupInfo().getGroupName(),
                ((TextView) chat.findViewById(R.id.androidhxbase_tv_title)).getText().toString());
        // The last message is a product card holding the question, the product's title and a
        // price.
        View card = lastMessage(chat);
        assertEquals("甜吗?", text(card, R.id.tv_msg));
        assertEquals("赣南脐橙", text(card, R.id.tv_title));
        assertEquals("￥39.9", text(card, R.id.tv_price_old));
        // Tapping the card opens the product page for the same productId.
        card.findViewById(R.id.ll_good_desc).performClick();
        assertEquals("3", next(GoodDescActivity.class).getIntent().getStringExtra("productId"));
    }

    @Test
    public void theHiddenPublicGroupHidesNoOtherGroupsRow() throws Exception {
        logIn(account().getUserPhone());
        EMClient.getInstance().groupManager().joinGroup("10662479724545");   // the chat module's public group, which the list hides
        tap(startGroup(), R.id.ll_group_chat);
        RecyclerView list = rows(next(GroupListActivity.class).getWindow().getDecorView());
        // Two items: the hidden public group and the city group, in either order.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // hidden is the index of the GONE row. If row 0 is GONE, hidden is 0 and the holder is
        // rebound to position 1; otherwise hidden is 1 and it is rebound to position 0. A recycled
        // holder must turn visible again.
        int hidden = row(list, 0).getVisibility() == View.GONE ? 0 : 1;
        assertEquals(View.VISIBLE, rebind(list, hidden, 1 - hidden).getVisibility());   // its holder, for the city group
    }
}
