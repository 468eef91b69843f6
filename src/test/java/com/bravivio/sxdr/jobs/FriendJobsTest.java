/*
 * Drives the friend, contact, user-page and moments screens under Robolectric, after shaping the
 * data they show with post requests: new accounts, nicknames, contact requests, posts and
 * comments. Each test then logs in, opens the chat tab through chatTab and walks the screens by
 * tapping views and waiting for their lists to fill. Steps run in a fixed order because each one
 * reads the screen that the previous tap opened. The private helpers keep no state between calls:
 * userId logs in again on every call to turn a phone into a user id, and befriend, name, popupItem
 * and pick wrap request or tap sequences that the tests repeat.
 */
package com.bravivio.sxdr.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.bravivio.androidhxbase.activity.ChatActivity;
import com.bravivio.sxdr.AppTest;
import com.bravivio.sxdr.MainActivity;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.AddUserActivity;
import com.bravivio.sxdr.activity.FriendVerificationActivity;
import com.bravivio.sxdr.activity.LoginActivity;
import com.bravivio.sxdr.activity.MailListActivity;
import com.bravivio.sxdr.activity.ManCircleActivity;
import com.bravivio.sxdr.activity.NewUserActivity;
import com.bravivio.sxdr.activity.SendManCircleActivity;
import com.bravivio.sxdr.activity.UserCenterActivity;
import com.bravivio.sxdr.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Issue 16: friends, contacts, user pages and the moments (达人圈). */
public class FriendJobsTest extends AppTest {

    @Test
    public void findAndAddAFriend() throws Exception {
        // Three fresh accounts; the phone strings are what the add screen's search field takes,
        // and userId maps each one to its backend id.
        String other = newAccount(), me = newAccount(), third = newAccount();
        // Only the searched user gets a head picture, so his result row shows a drawable and the
        // later search for third can check that the reused row drops it.
        post("mobile/user/modifyUserInfo", "userId", userId(other), "memberHeadImg", "upload/red.png");
        logIn(me);
        MainActivity main = chatTab();
        tap(main, R.id.ll_add);
        // Item 0 of the add popup opens the screen that finds a user by phone.
        popupItem(0);
        AddUserActivity add = next(AddUserActivity.class);
        // An empty search and a search for one's own phone must each end in a toast only, before
        // any result row appears.
        tap(add, R.id.ll_right);
        assertEquals("请输入手机号", toast());
        type(add, R.id.et_phone, me);
        tap(add, R.id.ll_right);
        assertEquals("你不能添加自己为好友", toast());

        type(add, R.id.et_phone, other);
        tap(add, R.id.ll_right);
        RecyclerView found = add.findViewById(R.id.recycler_view);
        // A phone match yields exactly one row; the head picture arrives later than the row, hence
        // the second wait.
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        ImageView head = row(found, 0).findViewById(R.id.img_head);
        waitFor(() -> head.getDrawable() != null);
        row(found, 0).findViewById(R.id.tv_adduser).performClick();
        FriendVerificationActivity verify = next(FriendVerificationActivity.class);
        // Clears earlier toasts so that toast() returns the one from sending the request.
        ShadowToast.reset();
        tap(verify, R.id.ll_right);
        waitFor(verify::isFinishing);
        assertEquals("已发送", toast());
        // checkContact for the other user lists the requests sent to him, so finding my id there
        // shows the request reached the backend.
        assertTrue(post("mobile/contact/checkContact", "userId", userId(other)).contains(userId(me)));

        type(add, R.id.et_phone, third);   // no head picture, in the row that showed one
        tap(add, R.id.ll_right);
        // The row is looked up again through row(found, 0) rather than through the earlier head
        // reference.
        assertNull(((ImageView) row(found, 0).findViewById(R.id.img_head)).getDrawable());
    }

    @Test
    public void addingAFriendNeedsABoundPhone() {
        // Logs in through the QQ button instead of a phone, so the account has no bound phone;
        // nanoTime makes the sharesdk.userId property unique per run, and the finally block clears
        // it so no later login picks it up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.setProperty("sharesdk.userId", "qq" + System.nanoTime());
        try {
            tap(login, R.id.iv_qq);
            waitFor(login::isFinishing);
        } finally {
            System.clearProperty("sharesdk.userId");
        }
        MainActivity main = chatTab();
        tap(main, R.id.ll_add);
        popupItem(0);
        // With no bound phone, item 0 shows a dialog instead of opening the add screen, and its
        // positive button leads to UserCenterActivity.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您必须先绑定手机号码, 才能添加好友或发起群聊", text(prompt.getWindow().getDecorView(), android.R.id.message));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the click before next looks for the started screen.
        shadowOf(Looper.getMainLooper()).idle();
        next(UserCenterActivity.class);
    }

    @Test
    public void answerFriendRequests() throws Exception {
        String me = newAccount(), amy = newAccount(), bob = newAccount();
        name(amy, "Amy");
        // Two requests to me, with pUserId as the sender and sUserId as the receiver, the same
        // roles that befriend uses.
        post("mobile/contact/addContact", "pUserId", userId(amy), "sUserId", userId(me), "markName", "", "checkMessage", "我是Amy");
        post("mobile/contact/addContact", "pUserId", userId(bob), "sUserId", userId(me), "markName", "", "checkMessage", "我是Bob");
        logIn(me);
        MainActivity main = chatTab();
        tap(main, R.id.ll_mailList);
        MailListActivity mail = next(MailListActivity.class);
        tap(mail, R.id.ll_new_f);
        NewUserActivity requests = next(NewUserActivity.class);
        RecyclerView list = requests.findViewById(R.id.recycler_view);
        // Rows follow send order here: Bob's request, sent second, is row 1.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("我是Bob", text(row(list, 1), R.id.tv_content));
        // The control on Bob's row drops his request without making him a contact, since only Amy
        // shows in the contact list afterwards.
        row(list, 1).findViewById(R.id.tv_hunue).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Amy", text(row(list, 0), R.id.tv_nickName));
        row(list, 0).findViewById(R.id.tv_adduser).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);

        // Accepting Amy updates the mail screen still open below: one contact, grouped under the
        // letter A taken from her nickname.
        StickyListHeadersListView contacts = mail.findViewById(R.id.stickylist);
        waitFor(() -> contacts.getAdapter().getCount() == 1);
        assertEquals("A", text(contacts.getAdapter().getHeaderView(0, null, contacts), R.id.tv_head));
        assertEquals("Amy", text(contacts.getAdapter().getView(0, null, contacts), R.id.tv_titles));
    }

    @Test
    public void aUsersPage() throws Exception {
        // Amy becomes a friend and the stranger does not; the stranger's single post is what his
        // moments screen must list.
        String me = newAccount(), amy = newAccount(), stranger = newAccount();
        name(amy, "Amy");
        name(stranger, "路人");
        befriend(amy, me);
        post("mobile/dynamic/addDynamic", "userId", userId(stranger), "dynamicContent", "路过的风景");
        logIn(me);
        MainActivity main = chatTab();
        tap(main, R.id.ll_mailList);
        MailListActivity mail = next(MailListActivity.class);
        StickyListHeadersListView contacts = mail.findViewById(R.id.stickylist);
        waitFor(() -> contacts.getAdapter().getCount() == 1);
        // Contact rows are built on demand through the adapter, with ll_item as the clickable part
        // of a row.
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.ll_item).performClick();
        UserInfoActivity friend = next(UserInfoActivity.class);
        waitFor(() -> "Amy".equals(text(friend, R.id.tv_nickName)));
        // On a friend's page the add button is hidden; on the stranger's page below, the send
        // button is hidden instead.
        assertEquals(View.GONE, friend.findViewById(R.id.tv_add).getVisibility());
        tap(friend, R.id.tv_send);
        ChatActivity chat = next(ChatActivity.class);
        // The chat screen receives the friend's nickname as its titleText extra.
        assertEquals("Amy", chat.getIntent().getStringExtra("titleText"));

        // The stranger is no contact, so his page is reached through the phone search from the
        // main screen.
        tap(main, R.id.ll_add);
        popupItem(0);
        AddUserActivity add = next(AddUserActivity.class);
        type(add, R.id.et_phone, stranger);
        tap(add, R.id.ll_right);
        RecyclerView found = add.findViewById(R.id.recycler_view);
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        row(found, 0).findViewById(R.id.img_head).performClick();
        UserInfoActivity page = next(UserInfoActivity.class);
        waitFor(() -> "路人".equals(text(page, R.id.tv_nickName)));
        assertEquals(View.GONE, page.findViewById(R.id.tv_send).getVisibility());
        tap(page, R.id.tv_add);
        next(FriendVerificationActivity.class);
        tap(page, R.id.ll_pyq);
        // Built through a controller from the intent the page started, so the test can later
        // pause, stop and destroy it.
        ActivityController<ManCircleActivity> screen = Robolectric.buildActivity(ManCircleActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("路过的风景", text(row(list, 0), R.id.tv_content));
        screen.pause().stop().destroy();   // left: its receiver goes with it
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("ShowPlView")));
    }

    @Test
    public void browseLikeAndCommentMoments() throws Exception {
        String me = newAccount(), amy = newAccount();
        name(me, "小明");
        name(amy, "小红");
        // Amy is in Hangzhou, where the location stand-in puts the phone: the same city group
        post("mobile/chat/group/showGroup", "userId", userId(amy), "latitude", "30.2741", "longitude", "120.1551");
        // Eleven posts make a first page of ten plus one more; newest ends up holding the id of
        // post 11, the post that gets Amy's comment.
        String newest = "";
        for (int i = 1; i <= 11; i++) {
            newest = JSON.parseObject(post("mobile/dynamic/addDynamic", "userId", userId(amy), "dynamicContent", "动态" + i))
                    .getJSONObject("resultObject").getString("dynamicId");
        }
        // targetType 1 with a post id as targetId comments on that post, so the newest post starts
        // with one comment.
        post("mobile/comment/addComment", "userId", userId(amy), "commentContent", "欢迎", "targetType", "1", "targetId", newest);
        logIn(me);
        MainActivity main = chatTab();
        tap(main, R.id.ll_daren_quan);
        ManCircleActivity circle = next(ManCircleActivity.class);
        RecyclerView posts = circle.findViewById(R.id.recycler_view);
        // The first page shows ten posts; after loading more, row 10, the eleventh, is post 1, so
        // posts are listed newest first.
        waitFor(() -> posts.getAdapter().getItemCount() == 10);
        ((BGARefreshLayout) circle.findViewById(R.id.mRefreshLayout)).beginLoadingMore();
        waitFor(() -> posts.getAdapter().getItemCount() > 10);
        assertEquals("动态1", text(row(posts, 10), R.id.tv_content));

        ShadowToast.reset();
        // Liking row 0, the newest post, toasts success and shows my nickname in its like area;
        // the second click is checked at the end through the toast count.
        row(posts, 0).findViewById(R.id.iv_fabulous).performClick();
        assertEquals("点赞成功", toast());
        assertEquals("小明", text(row(posts, 0), R.id.zan_container));
        row(posts, 0).findViewById(R.id.iv_fabulous).performClick();

        // Opens the comment box; sending it empty only toasts, while a real comment adds a second
        // child after Amy's.
        row(posts, 0).findViewById(R.id.iv_pl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(circle, R.id.tv_send);
        assertEquals("请输入评论内容", toast());
        type(circle, R.id.et_pl, "真好");
        tap(circle, R.id.tv_send);
        waitFor(() -> comments(posts).getChildCount() == 2);
        // Tapping Amy's comment, child 0, turns the box into a reply to her, which shows in the
        // hint.
        comments(posts).getChildAt(0).findViewById(R.id.ll_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("回复小红", ((EditText) circle.findViewById(R.id.et_pl)).getHint().toString());
        type(circle, R.id.et_pl, "谢谢");
        tap(circle, R.id.tv_send);
        // The reply appears at index 1, directly after Amy's comment, and pushes my first comment
        // to index 2; its name field reads sender plus 回复, its text the addressee and the words.
        waitFor(() -> comments(posts).getChildCount() == 3);
        assertEquals("小明回复", text(comments(posts).getChildAt(1), R.id.tv_userName));
        assertEquals("小红:谢谢", text(comments(posts).getChildAt(1), R.id.tv_content));
        assertEquals("真好", text(comments(posts).getChildAt(2), R.id.tv_content));
        // the second like sent nothing: no toast beside the like's and the empty comment's
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void postAndDeleteMoments() throws Exception {
        logIn(newAccount());
        MainActivity main = chatTab();
        tap(main, R.id.ll_daren_quan);
        ManCircleActivity circle = next(ManCircleActivity.class);
        RecyclerView posts = circle.findViewById(R.id.recycler_view);

        tap(circle, R.id.ll_right);
        // Item 0 of the right-hand popup opens the post screen for pictures; item 1, further down,
        // opens it for a video.
        popupItem(0);
        SendManCircleActivity send = next(SendManCircleActivity.class);
        type(send, R.id.et_content, "今天的菜");
        GridView grid = send.findViewById(R.id.gview);
        // The first grid cell is the add-picture cell; its click starts a picker for a result,
        // which pick then answers.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_photo).performClick();
        File picked = picture("a.png");
        pick(send, new Intent().putExtra("paths", new String[]{"file://" + picked, "file://" + picture("b.png")}));
        tap(send, R.id.ll_right);
        waitFor(send::isFinishing);
        // Waits until the new post tops the list; a count check alone would also pass on an older
        // post.
        waitFor(() -> posts.getAdapter().getItemCount() > 0 && "今天的菜".equals(text(row(posts, 0), R.id.tv_content)));
        assertEquals(2, ((GridView) row(posts, 0).findViewById(R.id.gview)).getAdapter().getCount());
        // The chosen file itself still holds the launcher picture's bytes, so the compressed
        // upload did not write over it.
        assertArrayEquals(Files.readAllBytes(new File("src/main/res/mipmap/ic_launcher.png").toPath()), Files.readAllBytes(picked.toPath()));   // a compressed copy went up

        tap(circle, R.id.ll_right);
        popupItem(1);
        SendManCircleActivity video = next(SendManCircleActivity.class);
        type(video, R.id.et_content, "小视频");
        tap(video, R.id.ll_video);
        // The video picker answers with a data URI instead of a paths extra; the file is the
        // picture copied under an .mp4 name.
        pick(video, new Intent().setData(Uri.fromFile(picture("clip.mp4"))));
        tap(video, R.id.ll_right);
        waitFor(video::isFinishing);
        waitFor(() -> "小视频".equals(text(row(posts, 0), R.id.tv_content)));
        // A video post shows the open-video control on its row.
        assertEquals(View.VISIBLE, row(posts, 0).findViewById(R.id.ivOpenVideo).getVisibility());

        // Deleting the video post in row 0 asks for confirmation first; once it is confirmed, the
        // picture post is back on top.
        row(posts, 0).findViewById(R.id.rl_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除此动态吗？", text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "今天的菜".equals(text(row(posts, 0), R.id.tv_content)));
    }

    /** Starts the app and opens the tab 丛趣. */
    private static MainActivity chatTab() {
        MainActivity main = startApp();
        // The tab strip's first child holds one view per tab, and child 2 is the tab being opened.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        awaitAnswers(); // the city group comes with the start's answers
        return main;
    }

    /** Taps the item of the popup menu that is showing. */
    private static void popupItem(int position) {
        // Clicks the content child at position in the latest popup the application showed, so that
        // content must be a ViewGroup with one child per item; the idle then runs the work the
        // click queued.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The comments under the first post. */
    private static ViewGroup comments(RecyclerView posts) {
        // Looked up afresh on each call, so waits see the row as it is at that moment.
        return row(posts, 0).findViewById(R.id.container);
    }

    /** Answers the picker that the screen started for a result. */
    private static void pick(Activity screen, Intent picked) {
        // The screen must have started an activity for a result first, otherwise request is null;
        // its own request intent is answered with RESULT_OK and the given data.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picked file: a copy of the app's launcher picture. */
    private static File picture(String name) throws Exception {
        // Each call makes its own temp directory, so the same name can be picked twice without
        // Files.copy finding an existing target, and the copy keeps the given extension, e.g.
        // clip.mp4.
        File file = new File(Files.createTempDirectory("picked").toFile(), name);
        Files.copy(new File("src/main/res/mipmap/ic_launcher.png").toPath(), file.toPath());
        return file;
    }

    private static void name(String phone, String nickName) throws Exception {
        // Changes only the nickname, which the screens then show as the user's name.
        post("mobile/user/modifyUserInfo", "userId", userId(phone), "userNickName", nickName);
    }

    /** A accepts B's request, in the backend. */
    private static void befriend(String a, String b) throws Exception {
        // B's request to A, then A's request list; taking entry 0 as B's request holds only while
        // A has no other request. contactState 1 then accepts it.
        post("mobile/contact/addContact", "pUserId", userId(b), "sUserId", userId(a), "markName", "", "checkMessage", "");
        String contactId = JSON.parseObject(post("mobile/contact/checkContact", "userId", userId(a)))
                .getJSONArray("resultObject").getJSONObject(0).getString("contactId");
        post("mobile/contact/setContactState", "contactId", contactId, "contactState", "1", "markName", "");
    }

    private static String userId(String phone) throws Exception {
        // Logs in again on every call with the PASSWORD the accounts share and reads userId from
        // resultObject; nothing is cached, so each call is one more request.
        return JSON.parseObject(post("mobile/user/login", "phone", phone, "password", PASSWORD))
                .getJSONObject("resultObject").getString("userId");
    }
}
