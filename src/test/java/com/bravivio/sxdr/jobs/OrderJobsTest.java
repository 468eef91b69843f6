/*
 * Tests checkout payment, the driver choice after paying, the order list and detail screens with
 * their per-state actions, product reviews and returns under Robolectric. Orders are created
 * directly through backend requests by order and advanced through their states by deliveredOrder
 * and receivedOrder, which chain toDriver and setOrderState calls; each test then logs in and
 * drives the screens. data unwraps the resultObject of every answer, while userId and driver turn
 * phones into ids and accounts. confirm, tab, orders and picture are tap-and-wait helpers shared
 * by the tests, and none of them keeps state between calls.
 */
package com.bravivio.sxdr.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravivio.sxdr.AppTest;
import com.bravivio.sxdr.MainActivity;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.ApplyForArefundActivity;
import com.bravivio.sxdr.activity.CashierActivity;
import com.bravivio.sxdr.activity.MyOldDriverActivity;
import com.bravivio.sxdr.activity.OrderActivity;
import com.bravivio.sxdr.activity.OrderDescActivity;
import com.bravivio.sxdr.activity.PLActivity;
import com.bravivio.sxdr.activity.PLShowGoodActivity;
import com.bravivio.sxdr.activity.PinCheActivity;
import com.bravivio.sxdr.activity.RetrievePayPassWordActivity;
import com.bravivio.sxdr.activity.SelectPinCheActivity;
import com.bravivio.sxdr.activity.ShowPLListActivity;
import com.bravivio.sxdr.backend.ShopServer;
import com.bravivio.sxdr.entity.OrderInfo;
import com.bravivio.sxdr.wxapi.WXPayEntryActivity;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import self.androidbase.activity.SelectImageActivity;

/** Paying, the driver choice, the orders and their detail, reviews and returns (issue 14). */
public class OrderJobsTest extends AppTest {
    /**
     * The payment password that payByBalance sets through modifyPayPassword; the 135790 typed
     * there is the wrong one.
     */
    private static final String PAY_PASSWORD = "246810";

    /** The resultObject of a backend answer. */
    private static JSONObject data(String answer) {
        // fastjson throws on an answer that is not JSON and returns null when resultObject is
        // missing.
        return JSON.parseObject(answer).getJSONObject("resultObject");
    }

    private static String userId(String phone) throws Exception {
        return data(post("mobile/user/login", "phone", phone, "password", PASSWORD)).getString("userId");
    }

    /** One bag of apples and the other products, ordered as the checkout orders them (addShopCar, then addOrder); payType 0 is cash on delivery. */
    private static OrderInfo order(String phone, String payType, String... others) throws Exception {
        // Adds an address and puts product 1 in the cart first, so carId[0] always refers to it
        // and each extra id becomes carId[1], carId[2] and so on; with others {"3", "10"} the
        // request carries carId[0..2], three products, which the recycled-row test needs.
        String userId = userId(phone);
        String addressId = data(post("mobile/address/addAddress", "userId", userId, "userName", "张三", "userPhone", phone,
                "details", "幸福路1号", "latitude", "39.9042", "longitude", "116.4074")).getString("addressId");
        String carId = data(post("mobile/shopcar/addShopCar", "userId", userId, "productId", "1")).getString("carId");
        // orderPrice goes out as 0; the price checks read getOrderPrice from the returned
        // OrderInfo instead.
        List<String> fields = new ArrayList<>(Arrays.asList("userId", userId, "addressId", addressId, "carId[0]", carId,
                "orderSendTime", "尽快", "orderBill", "0", "orderPayType", payType, "orderPrice", "0"));
        for (int i = 0; i < others.length; i++) {
            fields.addAll(Arrays.asList("carId[" + (i + 1) + "]",
                    data(post("mobile/shopcar/addShopCar", "userId", userId, "productId", others[i])).getString("carId")));
        }
        // Maps the resultObject onto OrderInfo, whose id, code and price the tests read.
        return data(post("mobile/order/addOrder", fields.toArray(new String[0]))).toJavaObject(OrderInfo.class);
    }

    /** One of the backend's drivers (13800000001/2), registered on first use. */
    private static String driver(String phone) throws Exception {
        // A resultCode of 1 from sendCode is taken as the phone not yet being registered, so
        // registration with the last sent code happens once; later calls skip it and just return
        // the phone.
        if ("1".equals(JSON.parseObject(post("mobile/user/sendCode", "phone", phone, "type", "0")).getString("resultCode"))) {
            post("mobile/user/register", "phone", phone, "password", PASSWORD, "code", ShopServer.lastCode(phone));
        }
        return phone;
    }

    /** An order that a driver nearby delivers himself; returns its id. */
    private static String drivingOrder() throws Exception {
        // Driver 13800000002 orders for himself, and toDriver with driverOrderId -1 and his own
        // phone makes this the order he delivers, which other customers can then join.
        String orderId = order(driver("13800000002"), "0").getOrderId();
        post("mobile/order/toDriver", "orderId", orderId, "driverOrderId", "-1", "userPhone", "13800000002");
        return orderId;
    }

    /** A cash-on-delivery order that a driver has brought (state 2, 待收货). */
    private static OrderInfo deliveredOrder(String phone) throws Exception {
        OrderInfo order = order(phone, "0");
        // Each call makes a new driving order for driver 13800000002, so every delivered order is
        // linked to a driver order of its own.
        post("mobile/order/toDriver", "orderId", order.getOrderId(), "driverOrderId", drivingOrder(), "userPhone", "");
        return order;
    }

    /** An order that was received and waits for its review (state 3, 待评价). */
    private static OrderInfo receivedOrder(String phone) throws Exception {
        OrderInfo order = deliveredOrder(phone);
        // setOrderState is keyed by orderCode, not orderId; state 3 is set directly, without the
        // receipt step on screen.
        post("mobile/order/setOrderState", "orderCode", order.getOrderCode(), "orderState", "3");
        return order;
    }

    private static MainActivity startLoggedIn(String phone) {
        // The app is started before the login here.
        MainActivity main = startApp();
        logIn(phone);
        return main;
    }

    private static RecyclerView orders(OrderActivity screen, int count) {
        // Waits until exactly count rows are listed; the tests also use it after an action to wait
        // for rows to go, e.g. 11 to 10 after a cancel.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Taps a tab of the orders screen (0 待付款 .. 5 退换货). */
    private static void tab(OrderActivity screen, int position) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tl_4)).getChildAt(0)).getChildAt(position).performClick();
        // The tab strip's first child holds one view per tab; idling runs the tab switch before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the dialog that the last tap showed. */
    private static String confirm() {
        // Resets toasts so the returned text is the one the confirmed action shows; the latest
        // dialog must be a support AlertDialog or the cast fails.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return toast();
    }

    /** A picture in the gallery, as the picker hands it on. */
    private static Uri picture() throws Exception {
        // createTempFile gives a new name each call, and REPLACE_EXISTING lets the copy overwrite
        // the empty file it just made; the bytes are red.png's, which the review test compares
        // against.
        File file = File.createTempFile("picked", ".png");
        Files.copy(Paths.get("stubs/server/www/upload/red.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return Uri.fromFile(file);
    }

    @Test
    public void payByBalance() throws Exception {
        String phone = newAccount();
        // A type 3 code is requested and then handed to modifyPayPassword along with the password.
        post("mobile/user/sendCode", "phone", phone, "type", "3");
        post("mobile/user/modifyPayPassword", "phone", phone, "code", ShopServer.lastCode(phone),
                "payPassword", PAY_PASSWORD, "userId", userId(phone));
        // payType 1 leaves the order unpaid, so it shows under the first orders tab with a pay
        // button.
        OrderInfo order = order(phone, "1");
        MainActivity main = startLoggedIn(phone);
        tap(main, R.id.ll_order_01);
        OrderActivity orders = next(OrderActivity.class);
        row(orders(orders, 1), 0).findViewById(R.id.tv_pay).performClick();
        CashierActivity cashier = next(CashierActivity.class);
        // A new account shows ￥100.00 here; the last check subtracts the order price from that
        // 100.
        waitFor(() -> text(cashier, R.id.tv_balance).equals("￥100.00"));

        tap(cashier, R.id.ll_pay_01);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(R.id.tv_comfirm);
        // An empty and then a wrong password each toast only and keep the dialog open; the link to
        // set a password opens the reset screen while the dialog stays.
        assertEquals("请输入支付密码", toastOf(ok));
        ((EditText) dialog.findViewById(R.id.et_pay_pwd)).setText("135790");
        assertEquals("支付密码错误", toastOf(ok));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_go_setpay).performClick();
        next(RetrievePayPassWordActivity.class);

        ((EditText) dialog.findViewById(R.id.et_pay_pwd)).setText(PAY_PASSWORD);
        // The right password pays, finishes the cashier and opens the driver choice, after which
        // the unpaid tab shows its empty view.
        assertEquals("支付成功", toastOf(ok));
        assertTrue(cashier.isFinishing());
        next(PinCheActivity.class);
        waitFor(() -> orders.findViewById(R.id.ll_null_order).getVisibility() == View.VISIBLE);
        tab(main, 3);
        // Expected balance in two decimals, e.g. a price of 12.5 gives 100 - 12.5 = 87.50;
        // setScale(2) without a rounding mode throws if the price has more than two decimals.
        String left = new BigDecimal(100).subtract(new BigDecimal(order.getOrderPrice())).setScale(2).toPlainString();
        waitFor(() -> text(main, R.id.tv_balance).equals(left));
    }

    @Test
    public void payByAlipayOrWeChat() throws Exception {
        String phone = newAccount();
        OrderInfo order = order(phone, "1");
        startLoggedIn(phone);
        // Builds the cashier directly with the order and its price as a double extra, bypassing
        // the orders screen.
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CashierActivity.class).putExtra("orderInfo", order).putExtra("price", Double.parseDouble(order.getOrderPrice()))).setup().get();
        // Before any package is installed, option 02 toasts a cancel and option 03 toasts that the
        // app is missing.
        assertEquals("支付取消!", toastOf(cashier.findViewById(R.id.ll_pay_02)));
        assertEquals("您的手机未安装微信", toastOf(cashier.findViewById(R.id.ll_pay_03)));

        // Registering a package under that name with the shadow package manager lets option 03 go
        // on to the payment entry screen.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        tap(cashier, R.id.ll_pay_03);
        Dialog opening = ShadowDialog.getLatestDialog();   // 正在打开微信中..
        assertTrue(opening.isShowing());
        ShadowToast.reset();
        // The entry screen finishes at once and reports a cancel, which closes the opening dialog
        // but leaves the cashier open; the backend state stays 0, unpaid.
        assertTrue(next(WXPayEntryActivity.class).isFinishing());
        assertEquals("支付取消", toast());
        assertFalse(opening.isShowing());
        assertFalse(cashier.isFinishing());
        assertEquals("0", data(post("mobile/order/showOrderDetails", "orderCode", order.getOrderCode(),   // 待付款
                "userId", userId(phone))).getString("orderState"));
    }

    @Test
    public void aDriverDeliversHisOwnOrder() throws Exception {
        // This phone belongs to a driver, so his own order offers the private-car choice, and the
        // share text then carries his phone for others to search.
        String phone = driver("13800000001");
        OrderInfo order = order(phone, "0");
        startLoggedIn(phone);
        PinCheActivity pinChe = Robolectric.buildActivity(PinCheActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PinCheActivity.class).putExtra("orderInfo", order)).setup().get();
        waitFor(() -> text(pinChe, R.id.tv_zhuanche_or_pinche).equals("开专车赢奖励"));
        assertEquals("约车成功", toastOf(pinChe.findViewById(R.id.tv_zhuanche_or_pinche)));
        MyOldDriverActivity mine = next(MyOldDriverActivity.class);
        tap(mine, R.id.ll_right);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent wraps the share intent in EXTRA_INTENT, the way a chooser does, and
        // the text sits in that inner intent.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("请在拼车界面搜索" + phone));
    }

    @Test
    public void anyoneElseRidesWithADriverNearby() throws Exception {
        // A driver order has to exist first for the customer's screen to offer carpooling.
        drivingOrder();
        String phone = newAccount();
        OrderInfo order = order(phone, "0");
        startLoggedIn(phone);
        PinCheActivity pinChe = Robolectric.buildActivity(PinCheActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PinCheActivity.class).putExtra("orderInfo", order)).setup().get();
        waitFor(() -> text(pinChe, R.id.tv_zhuanche_or_pinche).equals("去拼车赢奖励"));
        tap(pinChe, R.id.tv_zhuanche_or_pinche);
        SelectPinCheActivity select = next(SelectPinCheActivity.class);
        RecyclerView drivers = (RecyclerView) select.findViewById(R.id.recycler_view);
        waitFor(() -> drivers.getAdapter().getItemCount() > 0);

        EditText filter = (EditText) select.findViewById(R.id.et_phone);
        // The field gets focus before the enter key events are sent to it.
        shadowOf(select).setCurrentFocus(filter);
        filter.setText("13800000009");
        ShadowToast.reset();
        // Enter on an unknown phone toasts an error and empties the list; enter on 13800000002
        // then shows that driver as row 0.
        filter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("输入有误或该司机尚不具备开车条件", toast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, drivers.getChildCount());   // no driver matches: the list shows none
        filter.setText("13800000002");
        filter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("13800000002", ((TextView) row(drivers, 0).findViewById(R.id.tv_phone)).getText().toString());
        row(drivers, 0).findViewById(R.id.iv_cart_nor).performClick();
        assertEquals("约车成功", toastOf(select.findViewById(R.id.tv_wancheng)));
    }

    @Test
    public void ordersByStateWithTheirActions() throws Exception {
        String phone = newAccount();
        // Eleven unpaid orders fill one page of ten plus one more; with one delivered and two
        // received orders added, the all tab first shows 10.
        for (int i = 0; i < 11; i++) {
            order(phone, "1");
        }
        deliveredOrder(phone);
        receivedOrder(phone);
        receivedOrder(phone);
        MainActivity main = startLoggedIn(phone);
        tap(main, R.id.ll_all_order);
        OrderActivity screen = next(OrderActivity.class);
        RecyclerView list = orders(screen, 10);
        ((BGARefreshLayout) screen.findViewById(R.id.mRefreshLayout)).beginLoadingMore();
        orders(screen, 11);
        // Row 0 offers both pay and cancel; cancelling drops the total from 11 to 10.
        row(list, 0).findViewById(R.id.tv_pay).performClick();
        next(CashierActivity.class);
        row(list, 0).findViewById(R.id.tv_qx_order).performClick();
        assertEquals("订单已取消", confirm());
        orders(screen, 10);

        // Tab 2 lists the one delivered order; its look-driver button expands the driver container
        // on that row with one driver in it.
        tab(screen, 2);
        View delivered = row(orders(screen, 1), 0);
        delivered.findViewById(R.id.tv_look_old_d).performClick();
        ViewGroup drivers = (ViewGroup) row(list, 0).findViewById(R.id.ll_rongqi);
        assertEquals(View.VISIBLE, drivers.getVisibility());
        assertEquals(1, drivers.getChildCount());
        delivered.findViewById(R.id.tv_comfirm_shouhuo).performClick();
        assertEquals("确认收货成功", confirm());
        // Once it is received, tab 2 is empty and tab 3 lists three orders to review: the two
        // received earlier plus this one.
        orders(screen, 0);

        tab(screen, 3);
        View received = row(orders(screen, 3), 0);
        received.findViewById(R.id.tv_pl).performClick();
        next(PLShowGoodActivity.class);
        received.findViewById(R.id.tv_tuihuo).performClick();
        next(ApplyForArefundActivity.class);
        // Deleting the first of the three leaves two.
        received.findViewById(R.id.tv_del_order).performClick();
        assertEquals("订单已删除", confirm());
        orders(screen, 2);
    }

    @Test
    public void orderDetailWithTheSameActions() throws Exception {
        String phone = newAccount();
        order(phone, "1");
        OrderInfo delivered = deliveredOrder(phone);
        MainActivity main = startLoggedIn(phone);
        tap(main, R.id.ll_order_01);
        // ll_item opens the detail, whose pay button appears only once the detail data has loaded.
        row(orders(next(OrderActivity.class), 1), 0).findViewById(R.id.ll_item).performClick();
        OrderDescActivity detail = next(OrderDescActivity.class);
        waitFor(() -> detail.findViewById(R.id.tv_pay).getVisibility() == View.VISIBLE);
        tap(detail, R.id.tv_pay);
        next(CashierActivity.class);
        tap(detail, R.id.tv_qx_order);
        assertEquals("订单已取消", confirm());
        // Cancelling from the detail screen also finishes it.
        assertTrue(detail.isFinishing());

        // The delivered order's detail is opened by orderCode; after receipt the same screen
        // switches to the review state, and deleting finishes it as well.
        OrderDescActivity received = Robolectric.buildActivity(OrderDescActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderDescActivity.class).putExtra("orderCode", delivered.getOrderCode())).setup().get();
        waitFor(() -> received.findViewById(R.id.tv_comfirm_shouhuo).getVisibility() == View.VISIBLE);
        tap(received, R.id.tv_comfirm_shouhuo);
        assertEquals("确认收货成功", confirm());
        waitFor(() -> received.findViewById(R.id.tv_pl).getVisibility() == View.VISIBLE);
        tap(received, R.id.tv_pl);
        next(PLShowGoodActivity.class);
        tap(received, R.id.tv_tuihuo);
        next(ApplyForArefundActivity.class);
        tap(received, R.id.tv_del_order);
        assertEquals("订单已删除", confirm());
        assertTrue(received.isFinishing());
    }

    @Test
    public void reviewAReceivedProduct() throws Exception {
        String phone = newAccount();
        receivedOrder(phone);
        MainActivity main = startLoggedIn(phone);
        // ll_order_04 opens the tab of orders waiting for a review.
        tap(main, R.id.ll_order_04);
        OrderActivity orders = next(OrderActivity.class);
        row(orders(orders, 1), 0).findViewById(R.id.tv_pl).performClick();
        PLShowGoodActivity products = next(PLShowGoodActivity.class);
        row((RecyclerView) products.findViewById(R.id.recycler_view), 0).findViewById(R.id.tv_pl).performClick();
        PLActivity review = next(PLActivity.class);
        ((RatingBar) review.findViewById(R.id.room_ratingbar)).setRating(4);
        assertEquals("请输入评论内容", toastOf(review.findViewById(R.id.ll_right)));

        GridView grid = (GridView) review.findViewById(R.id.gview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_photo).performClick();
        ShadowActivity shadow = shadowOf(review);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The review screen's request targets SelectImageActivity, built here from that intent; it
        // starts its own picker, which is answered with three gallery URIs as ClipData, one from
        // newRawUri plus two added items.
        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, pick).setup().get();
        ShadowActivity pickerShadow = shadowOf(picker);
        ClipData pictures = ClipData.newRawUri("", picture());
        for (int i = 0; i < 2; i++) {
            pictures.addItem(new ClipData.Item(picture()));
        }
        Intent chosen = new Intent();
        chosen.setClipData(pictures);
        pickerShadow.receiveResult(pickerShadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
        // The picker's own result code and intent are handed back to the review screen as its
        // result.
        shadow.receiveResult(pick, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
        type(review, R.id.et_content, "很甜,下次还买");
        review.findViewById(R.id.ll_right).performClick();
        waitFor(review::isFinishing);
        assertEquals("订单已完成", toast());
        // The paths the picker handed on must still hold red.png's bytes.
        for (String picked : pickerShadow.getResultIntent().getStringArrayExtra("paths")) {   // uploaded as compressed copies
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/www/upload/red.png")), Files.readAllBytes(Paths.get(picked.replace("file://", ""))));
        }
        // Submitting also finishes the product screen and takes the order off the tab.
        assertTrue(products.isFinishing());
        orders(orders, 0);

        // Reviews of product 1, the bag of apples that every order holds; row 0 is this review,
        // and its first picture opens a viewer given all three URLs.
        ShowPLListActivity reviews = Robolectric.buildActivity(ShowPLListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShowPLListActivity.class).putExtra("targetId", "1")).setup().get();
        RecyclerView list = (RecyclerView) reviews.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        View mine = row(list, 0);
        assertEquals("很甜,下次还买", ((TextView) mine.findViewById(R.id.tv_content)).getText().toString());
        mine.findViewById(R.id.iv_01).performClick();
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringArrayExtra("image_urls").length);
    }

    @Test
    public void returnAReceivedOrder() throws Exception {
        String phone = newAccount();
        receivedOrder(phone);
        MainActivity main = startLoggedIn(phone);
        tap(main, R.id.ll_order_04);
        OrderActivity orders = next(OrderActivity.class);
        row(orders(orders, 1), 0).findViewById(R.id.tv_tuihuo).performClick();
        ApplyForArefundActivity refund = next(ApplyForArefundActivity.class);
        type(refund, R.id.et_content, "苹果坏了");
        // The return request empties the tab of orders to review and moves the order to tab 5.
        assertEquals("退货申请已提交", toastOf(refund.findViewById(R.id.ll_right)));
        orders(orders, 0);
        tab(orders, 5);
        orders(orders, 1);
    }

    @Test
    public void aRecycledOrderRowShowsOnlyItsOwnProducts() throws Exception {
        String phone = newAccount();
        // Orders with products 1, 3 and 10 and with product 1 alone; row 1 holds the three-product
        // order and row 0 the single one.
        order(phone, "1", "3", "10");
        order(phone, "1");
        MainActivity main = startLoggedIn(phone);
        tap(main, R.id.ll_order_01);
        RecyclerView list = orders(next(OrderActivity.class), 2);
        ImageView third = row(list, 1).findViewById(R.id.iv_03);
        // The third picture must have loaded before the rebind, otherwise its null afterwards
        // would prove nothing.
        waitFor(() -> third.getDrawable() != null);
        View one = rebind(list, 1, 0);   // the holder of the order of three, for the order of one
        // On the holder now showing one product, both the second and the third pictures are empty.
        assertNull(((ImageView) one.findViewById(R.id.iv_02)).getDrawable());
        assertNull(third.getDrawable());
    }
}
