/*
 * Drives the 我 tab of a freshly registered, logged-in user against the backend. Each test opens a
 * screen from the tab's rows or grid, fills and taps views, then checks toasts, dialogs, list
 * rows, started intents or data stored on the backend. me logs in, starts the app, switches to the
 * tab and clears the started activities, so later checks see only activities the test causes.
 * Backend replies arrive asynchronously, so checks poll with waitFor. Between UI steps the main
 * looper is idled so posted work runs first. Some tests create data directly through post before
 * they open a screen.
 */
package com.bravivio.sxdr.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bravivio.sxdr.AppTest;
import com.bravivio.sxdr.MainActivity;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.AccountManagementActivity;
import com.bravivio.sxdr.activity.CustomerServiceCenterActivity;
import com.bravivio.sxdr.activity.FeedbackActivity;
import com.bravivio.sxdr.activity.InviteFriendsActivity;
import com.bravivio.sxdr.activity.JoinUsActivity;
import com.bravivio.sxdr.activity.OpenInvoiceActviity;
import com.bravivio.sxdr.activity.PriceDescActivity;
import com.bravivio.sxdr.activity.SystemInfoActivity;
import com.bravivio.sxdr.activity.TXActivity;
import com.bravivio.sxdr.activity.TXRecordActivity;
import com.bravivio.sxdr.activity.WebActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.server.ServerUrl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

/** The 我 tab's service jobs: balance, withdrawal, notices, join us, invoice, invite, help. */
public class ServiceJobsTest extends AppTest {

    /** A new user, logged in, on the 我 tab. */
    private static MainActivity me() throws Exception {
        // A new account per call keeps balances and record counts independent of other tests, and
        // the exact counts asserted below rely on that.
        logIn(newAccount());
        MainActivity main = startApp();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(0)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the started-activity queue, so activities launched by startup or the tab switch
        // are not mistaken for the ones a test opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /**
     * Clicks a grid cell with no view, passing the cell as both position and id; the tests show
     * cell 0 opens invite, cells 4 and 5 the web pages, 6 join us and 7 the invoice.
     */
    private static void grid(MainActivity main, int cell) {
        ((GridView) main.findViewById(R.id.my_gridview)).performItemClick(null, cell, cell);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares only with the latest toast, so a newer toast with other text keeps the wait going
     * until it times out.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rewardBalanceShowsTheBalanceAndTheMoneyRecordsPaged() throws Exception {
        MainActivity main = me();
        // Ten backend withdrawals of 10 take the registration reward of 100 down to 100 − 10 × 10
        // = 0, which is why the balance reads 0.00元.
        for (int i = 0; i < 10; i++) {
            withdraw("10");
        }
        tap(main, R.id.ll_my_b);
        PriceDescActivity prices = next(PriceDescActivity.class);
        waitFor(() -> text(prices, R.id.tv_price).equals("0.00元"));
        ListView records = prices.findViewById(R.id.recycler_view);
        // The first page holds the ten withdrawals, newest first, each shown as -10元; loading more
        // adds the 11th record, the 100元 registration reward.
        waitFor(() -> records.getAdapter().getCount() == 10);
        assertEquals("-10元", text(records.getAdapter().getView(0, null, records), R.id.tv_money));
        ((BGARefreshLayout) prices.findViewById(R.id.mRefreshLayout)).beginLoadingMore();
        waitFor(() -> records.getAdapter().getCount() == 11);
        View row = records.getAdapter().getView(10, null, records);
        assertEquals("注册奖励", text(row, R.id.tv_flowTypeStr));
        assertEquals("100元", text(row, R.id.tv_money));
    }

    /** A withdrawal to the logged-in user's Alipay account, made straight at the backend. */
    private static void withdraw(String amount) throws Exception {
        // Posts directly to the backend with the logged-in user's id, so it has to run after
        // logIn; the screens then show the data it creates.
        post("mobile/take/addTake", "userId", AppContext.getInstance().getUserInfo().getUserId(), "takeMoney", amount,
                "aliCode", "zhangsan@example.com", "userName", "张三", "userPhone", "13900000000");
    }

    @Test
    public void withdrawalShowsTheBackendsMessageAndItsRecord() throws Exception {
        tap(me(), R.id.ll_my_b);
        PriceDescActivity prices = next(PriceDescActivity.class);
        tap(prices, R.id.ll_right);
        TXActivity tx = next(TXActivity.class);
        type(tx, R.id.et_zhifubao_username, "张三");
        type(tx, R.id.et_zhifubao_phone, "13900000000");
        type(tx, R.id.et_price, "5");
        type(tx, R.id.et_zhifubao_no, "zhangsan@example.com");
        tap(tx, R.id.tv_tx);
        // An amount of 5 is refused for being under the minimum of 10, and "." counts as no amount
        // at all.
        waitForToast("提现金额必须大于或等于10");
        type(tx, R.id.et_price, ".");
        tap(tx, R.id.tv_tx);
        waitForToast("请输入提现金额");

        // 20 passes both checks, so the backend's confirmation dialog appears.
        type(tx, R.id.et_price, "20");
        tap(tx, R.id.tv_tx);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog); // not the loading one
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提现申请已提交,预计1~3个工作日到账", text(dialog.getWindow().getDecorView(), android.R.id.message));
        // Confirming the dialog closes TXActivity, and idling lets the finish take effect before
        // isFinishing is asserted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tx.isFinishing());

        // Reopens the withdrawal screen only to reach its record list through tv_right; the record
        // holds the single 20 withdrawal.
        tap(prices, R.id.ll_right);
        tap(next(TXActivity.class), R.id.tv_right);
        TXRecordActivity records = next(TXRecordActivity.class);
        ListView list = records.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("提现金额: 20元", text(row, R.id.tvMoney));
        assertEquals("提现支付宝: zhangsan@example.com", text(row, R.id.tvAliCode));
    }

    @Test
    public void systemNoticesListTheUsersMessages() throws Exception {
        MainActivity main = me();
        // This withdrawal makes the backend create the one system notice that is checked below.
        withdraw("10");
        String url = ServerUrl.showSystemMessage;
        // The static URL is mutable and shared, so it is restored in finally even if opening the
        // screen throws; otherwise later tests would hit the dead address.
        ServerUrl.showSystemMessage = "http://127.0.0.1:1/";   // no network as the screen opens
        SystemInfoActivity notices;
        try {
            tap(main, R.id.ll_system);
            notices = next(SystemInfoActivity.class);
        } finally {
            ServerUrl.showSystemMessage = url;
        }
        // Lets the failed first load settle before the pull layout's state is checked.
        awaitAnswers();
        BGARefreshLayout pull = notices.findViewById(R.id.mRefreshLayout);
        assertEquals(View.VISIBLE, pull.getVisibility());   // so that a pull tries again
        // The real URL is back in place, so this refresh loads the notice.
        pull.beginRefreshing();
        RecyclerView list = notices.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Builds and binds the first row by hand with view type 0, rather than depending on the
        // RecyclerView laying out its children.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("您申请提现10元到支付宝zhangsan@example.com,正在审核中", text(row.itemView, R.id.tv_content));
    }

    @Test
    public void joinUsSendsTheCityManagerAndSupplierApplications() throws Exception {
        grid(me(), 6);
        JoinUsActivity join = next(JoinUsActivity.class);
        // An empty form is refused with the name-required toast before anything is sent.
        tap(join, R.id.tv_submit);
        waitForToast("请填写姓名");

        ((ViewGroup) ((ViewGroup) join.findViewById(R.id.tl_4)).getChildAt(0)).getChildAt(1).performClick();
        // The second tab of tl_4 shows the ll_02 form, whose fields are filled next.
        assertEquals(View.VISIBLE, join.findViewById(R.id.ll_02).getVisibility());
        type(join, R.id.et_type02_name, "鲜果农场");
        type(join, R.id.et_type02_phone, "13900000000");
        type(join, R.id.et_type02_city, "杭州");
        type(join, R.id.et_type02_pro_name, "草莓");
        tap(join, R.id.tv_submit);
        waitForToast("提交成功,我们会尽快与您联系");
        assertTrue(join.isFinishing());
    }

    @Test
    public void invoiceSavesTitleAndContent() throws Exception {
        grid(me(), 7);
        OpenInvoiceActviity invoice = next(OpenInvoiceActviity.class);
        // Content alone is refused for lacking the company title; once the title is added the save
        // succeeds.
        type(invoice, R.id.et_content, "办公用品");
        tap(invoice, R.id.tv_confirm);
        waitForToast("请输入公司抬头");

        type(invoice, R.id.et_taitou, "杭州某某公司");
        tap(invoice, R.id.tv_confirm);
        waitForToast("修改成功");
        assertTrue(invoice.isFinishing());
        String me = AppContext.getInstance().getUserInfo().getUserId();
        // Reads the user back from the backend, with the user's own id as both userId and
        // mainUserId, to prove both invoice fields were stored.
        String user = post("mobile/user/refreshUserInfo", "userId", me, "mainUserId", me);
        assertTrue(user, user.contains("杭州某某公司") && user.contains("办公用品"));
    }

    @Test
    public void inviteFriendsSharesTheDownloadLink() throws Exception {
        grid(me(), 0);
        tap(next(InviteFriendsActivity.class), R.id.tv_share);
        // Sharing starts a chooser that wraps an ACTION_SEND intent, so the text is read from the
        // inner intent.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("快来加入我吧! http"));
    }

    @Test
    public void memberAndFaqPagesOpenFromTheBackend() throws Exception {
        MainActivity main = me();
        grid(main, 4);
        // The URL the WebView last loaded is fetched again outside the app so its page title can
        // be checked.
        String member = shadowOf((WebView) next(WebActivity.class).findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(page(member).contains("<title>会员协议</title>"));
        grid(main, 5);
        String question = shadowOf((WebView) next(WebActivity.class).findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(page(question).contains("<title>常见问题</title>"));
    }

    private static String page(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void customerServiceCallsAfterConfirmingAndFeedbackSubmits() throws Exception {
        tap(me(), R.id.ll_set);
        AccountManagementActivity account = next(AccountManagementActivity.class);
        tap(account, R.id.ll_service);
        CustomerServiceCenterActivity service = next(CustomerServiceCenterActivity.class);
        ((ViewGroup) ((ViewGroup) service.findViewById(R.id.tl_1)).getChildAt(0)).getChildAt(1).performClick();
        // Switching to the second tab of tl_1 shows ll_02 and hides ll_01.
        assertEquals(View.VISIBLE, service.findViewById(R.id.ll_02).getVisibility());
        assertEquals(View.GONE, service.findViewById(R.id.ll_01).getVisibility());

        tap(service, R.id.ll_call);
        // Tapping call only shows a confirmation dialog; nothing starts until it is confirmed.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // no call without the permission: it is asked for, and once granted the user confirms again
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Checks that the first permission requested is CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(service).getLastRequestedPermission().requestedPermissions[0]);
        // After the grant, the same tap and confirm start an ACTION_CALL intent for the service
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(service, R.id.ll_call);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:88888888", call.getDataString());

        tap(account, R.id.ll_feedback);
        FeedbackActivity feedback = next(FeedbackActivity.class);
        type(feedback, R.id.et_content, "希望多些水果");
        // ll_right submits the feedback; the success toast comes before the screen finishes.
        tap(feedback, R.id.ll_right);
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
    }
}
