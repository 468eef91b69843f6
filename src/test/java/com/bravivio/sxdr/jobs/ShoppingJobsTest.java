/*
 * Drives the shopping screens end to end under Robolectric. Each test seeds an account through
 * direct server posts (cart lines, addresses, orders, favourites), logs in, then clicks through
 * the real activities and checks toasts, labels, the cart badge and which screen starts next.
 * Screens are either built directly or reached from the main screen's tab bar tl_2, where child 4
 * is the cart and child 3 holds the grid of 我. The local click helper performs a click and then
 * calls awaitAnswers before returning, so each assertion reads the screen after that step. The
 * assertions depend on fixed catalogue data such as product ids, names, prices and coupons.
 */
package com.bravivio.sxdr.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.AppTest;
import com.bravivio.sxdr.MainActivity;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.AddAddressActivity;
import com.bravivio.sxdr.activity.AddressListActivity;
import com.bravivio.sxdr.activity.AmapActivity;
import com.bravivio.sxdr.activity.CashierActivity;
import com.bravivio.sxdr.activity.CollectionActviity;
import com.bravivio.sxdr.activity.ConfirmGoodListActivity;
import com.bravivio.sxdr.activity.ConfirmOrderActivity;
import com.bravivio.sxdr.activity.CouponActivity;
import com.bravivio.sxdr.activity.GoodDescActivity;
import com.bravivio.sxdr.activity.LoginActivity;
import com.bravivio.sxdr.activity.PinCheActivity;
import com.bravivio.sxdr.activity.ProductListActivity;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerUrl;
import com.flyco.tablayout.CommonTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 13: the cart, addresses, checkout, coupons and favourites. */
public class ShoppingJobsTest extends AppTest {

    @Test
    public void addToCartFromTheListAndTheDetail() throws Exception {
        ProductListActivity list = search("鸡蛋");
        assertEquals(View.GONE, list.findViewById(R.id.ll_go_cart).getVisibility());
        // While logged out, the cart shortcut stays hidden, and adding from a row opens the login
        // screen instead of adding.
        click(row(list.findViewById(R.id.recycler_view), 0).findViewById(R.id.ll_cart));
        next(LoginActivity.class);

        // After logging in with a new, empty account, the same list shows the cart shortcut. One
        // add from the list plus one from the detail screen gives the tab badge 2.
        logIn(newAccount());
        MainActivity main = startApp();
        list = search("鸡蛋");
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_go_cart).getVisibility());
        View row = row(list.findViewById(R.id.recycler_view), 0);
        assertEquals("加入购物车成功", toastOf(row.findViewById(R.id.ll_cart)));
        assertEquals(View.VISIBLE, list.findViewById(R.id.cart_num).getVisibility());
        click(row.findViewById(R.id.ll_item));
        GoodDescActivity detail = next(GoodDescActivity.class);
        assertEquals("加入购物车成功", toastOf(detail.findViewById(R.id.tv_add_cart)));
        assertEquals("2", badge(main));
    }

    @Test
    public void editTheCart() throws Exception {
        UserInfo me = account();
        addToCart(me, "9", "2");
        addToCart(me, "5", "1");
        logIn(me.getUserPhone());
        View cart = cartTab(startApp().getSupportFragmentManager());
        RecyclerView rows = cart.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        TextView total = cart.findViewById(R.id.rl_jiesuan).findViewById(R.id.tv_price);

        // Row 1 holds the single piece of product 5, so minus is refused at one. Row 0 holds the
        // two pieces of product 9 and drops to 1.
        assertEquals("不能再减啦", toastOf(row(rows, 1).findViewById(R.id.ll_jian)));
        click(row(rows, 0).findViewById(R.id.ll_jian));
        waitFor(() -> "1".equals(text(row(rows, 0), R.id.tv_goodnum)));
        click(row(rows, 1).findViewById(R.id.ll_jia));
        waitFor(() -> "2".equals(text(row(rows, 1), R.id.tv_goodnum)));
        // Select-all then totals 1 × product 9 and 2 × product 5. With product 5 at 5.50 (the
        // 11.50 total in the freight test less its 6.0 freight), the total is 16.92 + 11.00 =
        // 27.92, and the badge counts pieces: 1 + 2 = 3.
        click(cart.findViewById(R.id.ll_check));
        assertEquals("￥27.92", total.getText().toString());
        assertEquals("3", badge((MainActivity) cart.getContext()));

        // After tv_right, the earlier select-all no longer counts: deleting straight away is
        // refused, so row 1 is ticked before tv_del.
        click(cart.findViewById(R.id.tv_right));
        assertEquals("没有可以删除的商品", toastOf(cart.findViewById(R.id.tv_del)));
        click(row(rows, 1).findViewById(R.id.iv_cart_nor));
        click(cart.findViewById(R.id.tv_del));
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // Only product 9 is left, with its one piece, so the badge falls to 1.
        assertEquals("土鸡蛋", text(row(rows, 0), R.id.tv_title));
        assertEquals("1", badge((MainActivity) cart.getContext()));
    }

    @Test
    public void addPickAndDeleteAddresses() throws Exception {
        UserInfo me = account();
        addAddress(me, "张三", "北京市朝阳区建国路1号");
        addAddress(me, "李四", "北京市海淀区中关村2号");
        logIn(me.getUserPhone());
        // Kept as a controller so the main screen can later be paused, resumed and destroyed.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        View cart = cartTab(app.get().getSupportFragmentManager());
        // The cart shows the first seeded address as its delivery address once it has loaded.
        waitFor(() -> "张三".contentEquals(((TextView) cart.findViewById(R.id.tv_userName)).getText()));
        click(cart.findViewById(R.id.ll_address));
        AddressListActivity addresses = next(AddressListActivity.class);
        RecyclerView rows = addresses.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);

        tap(addresses, R.id.tv_addAddress);
        AddAddressActivity add = next(AddAddressActivity.class);
        // Saving checks the name, then the phone format, then the area, and each toast names the
        // first rule that still fails.
        assertEquals("请输入收货人姓名", toastOf(add.ll_right));
        type(add, R.id.et_name, "王五");
        type(add, R.id.et_phone, "12345");
        assertEquals("输入的手机号码格式不正确", toastOf(add.ll_right));
        type(add, R.id.et_phone, "13912345678");
        assertEquals("请选择区域", toastOf(add.ll_right));
        // The area comes from the map screen. Searching yields one place, and picking it finishes
        // the map screen and fills in the address.
        tap(add, R.id.ll_select_address);
        AmapActivity map = next(AmapActivity.class);
        type(map, R.id.et_soso, "西湖文化广场");
        tap(map, R.id.tv_soso);
        ListView places = map.findViewById(R.id.list_view);
        waitFor(() -> places.getAdapter().getCount() == 1);
        click(places.getAdapter().getView(0, null, places).findViewById(R.id.ll_item));
        assertTrue(map.isFinishing());
        type(add, R.id.et_address_desc, "3号楼");
        tap(add, R.id.ll_check);
        assertEquals("添加成功", toastOf(add.ll_right));
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        // The new address is appended as row 2. Its text joins the picked place with the typed
        // detail, and its default mark is shown.
        assertEquals("浙江省杭州市下城区中山北路588号西湖文化广场3号楼", text(row(rows, 2), R.id.tv_address));
        assertEquals(View.VISIBLE, row(rows, 2).findViewById(R.id.tv_def).getVisibility());

        // Deleting asks for confirmation in a support AlertDialog. Only its positive button
        // removes the first address, leaving the second as row 0.
        click(row(rows, 0).findViewById(R.id.ll_del));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);

        // Tapping a row picks it and closes the list. The cart shows the pick only after the main
        // screen resumes.
        click(row(rows, 0).findViewById(R.id.ll_item));
        waitFor(addresses::isFinishing);
        app.pause().resume();
        waitFor(() -> "李四".contentEquals(((TextView) cart.findViewById(R.id.tv_userName)).getText()));

        // The receiver is read by reflection, through the cart fragment's shopCartView field,
        // before the screen is destroyed. This lets it be looked for among the registered
        // receivers afterwards.
        BroadcastReceiver receiver = ReflectionHelpers.getField(ReflectionHelpers.getField(
                app.get().getSupportFragmentManager().findFragmentById(R.id.fragment_05), "shopCartView"), "mBroadcastReceiver");
        app.pause().stop().destroy();   // the cart's view leaves with its screen, and so does its receiver
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(registered -> registered.broadcastReceiver == receiver));
    }

    @Test
    public void checkOut() throws Exception {
        UserInfo me = account();
        addToCart(me, "9", "1");
        addToCart(me, "8", "1");
        logIn(me.getUserPhone());
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        View cart = cartTab(app.get().getSupportFragmentManager());
        RecyclerView rows = cart.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Nothing is ticked yet, so 结算 is refused. After select-all it is refused again because
        // there is no address.
        assertEquals("没有商品可以结算", toastOf(cart.findViewById(R.id.ll_jiesuan)));
        click(cart.findViewById(R.id.ll_check));
        assertEquals("请选择收货地址", toastOf(cart.findViewById(R.id.ll_jiesuan)));

        // The address exists only on the server until the pause and resume make the cart reload.
        addAddress(me, "张三", "北京市朝阳区建国路1号");
        app.pause().resume();
        awaitAnswers(); // the address, then the cart again
        waitFor(() -> cart.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        click(cart.findViewById(R.id.ll_check));
        // Both lines, one piece each, reach the confirmation screen together with the seeded
        // address.
        ConfirmOrderActivity order = checkout(cart);
        assertEquals("共2件", text(order, R.id.tv_goodnum));
        waitFor(() -> "张三".equals(text(order, R.id.tv_userName)));
        tap(order, R.id.ll_address);
        assertTrue(next(AddressListActivity.class).getIntent().getBooleanExtra("isIntent", false));   // a tapped address is picked
        // The goods row opens a list of the same two lines.
        tap(order, R.id.ll_move_good);
        RecyclerView goods = next(ConfirmGoodListActivity.class).findViewById(R.id.recycler_view);
        assertEquals(2, goods.getAdapter().getItemCount());

        // Submitting checks the delivery time first. Confirming the time dialog keeps its
        // preselected slot, which ends in 09:00-11:00.
        assertEquals("请选择配送时间", toastOf(order.findViewById(R.id.tv_submitOrder)));
        tap(order, R.id.rl_time);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertTrue(text(order, R.id.tv_time).endsWith("09:00-11:00"));
        // Judging by its toast, menu item 1 is payment on delivery, which this cart refuses, so
        // item 0 is chosen.
        payType(order, 1);
        assertEquals("购物车里包含了不支持货到付款的商品, 请选择在线支付", toastOf(order.findViewById(R.id.tv_submitOrder)));
        payType(order, 0);
        tap(order, R.id.iv_swich);

        tap(order, R.id.rl_coupon);
        CouponActivity coupons = next(CouponActivity.class);
        RecyclerView list = coupons.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The coupon in row 1 needs an order of 100 and is refused. Row 0 applies a 5 yuan
        // deduction, and the sum shown is after it.
        assertEquals("金额未满100,不能使用此抵扣券", toastOf(row(list, 1).findViewById(R.id.tv_shiyong)));
        click(row(list, 0).findViewById(R.id.tv_shiyong));
        assertEquals("抵扣券:5元", text(order, R.id.tv_coupon));
        assertEquals("￥43.92", text(order, R.id.tv_sum_price));

        // A successful submit starts the cashier with the same total as its price extra, empties
        // the cart and hides the cart tab's badge.
        assertEquals("订单提交成功", toastOf(order.findViewById(R.id.tv_submitOrder)));
        Intent cashier = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals(43.92, cashier.getDoubleExtra("price", 0), 0.001);
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, ((CommonTabLayout) app.get().findViewById(R.id.tl_2)).getMsgView(4).getVisibility());
    }

    @Test
    public void theOrderTotalCountsTheFreight() throws Exception {
        UserInfo me = account();
        addToCart(me, "5", "1");
        addAddress(me, "张三", "北京市朝阳区建国路1号");
        logIn(me.getUserPhone());
        View cart = cartTab(startApp().getSupportFragmentManager());
        RecyclerView rows = cart.findViewById(R.id.recycler_view);
        // Both the cart line and the address must have loaded before select-all, or 结算 would be
        // refused for a missing address.
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && cart.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE);
        click(cart.findViewById(R.id.ll_check));
        ConfirmOrderActivity order = checkout(cart);
        // One product 5 plus 6.0 freight makes 11.50.
        assertEquals("￥6.0", text(order, R.id.tv_yunfei));
        assertEquals("￥11.50", text(order, R.id.tv_sum_price));
        tap(order, R.id.rl_time);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        // Pay type 1 is accepted for product 5. Submitting closes the confirmation and opens
        // PinCheActivity, which prints the amount without its trailing zero.
        payType(order, 1);
        tap(order, R.id.tv_submitOrder);
        waitFor(order::isFinishing);
        assertEquals("订单金额:￥11.5", text(next(PinCheActivity.class), R.id.tv_price));
    }

    @Test
    public void couponsByState() throws Exception {
        UserInfo me = account();
        // Takes the first coupon listed with takeState 0 and spends it on an order placed straight
        // through the server, before any screen is opened.
        String takeId = JSON.parseObject(post("mobile/coupon/showCoupon", "userId", me.getUserId(), "takeState", "0"))
                .getJSONArray("resultObject").getJSONObject(0).getString("takeId");
        addToCart(me, "10", "1");
        String address = JSON.parseObject(addAddress(me, "张三", "北京市朝阳区建国路1号")).getJSONObject("resultObject").getString("addressId");
        String carId = JSON.parseObject(post("mobile/shopcar/showShopCar", "userId", me.getUserId()))
                .getJSONArray("resultObject").getJSONObject(0).getString("carId");
        post("mobile/order/addOrder", "userId", me.getUserId(), "addressId", address, "carId[0]", carId,
                "orderPayType", "1", "orderBill", "0", "orderSendTime", "今天", "takeId", takeId);
        logIn(me.getUserPhone());
        // Grid cell 1 of 我 opens the coupons screen. Its first tab then holds one coupon, whose
        // use button is hidden.
        CouponActivity coupons = myItem(1, CouponActivity.class);
        RecyclerView list = coupons.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_shiyong).getVisibility());
        assertEquals("满100元使用", text(row(list, 0), R.id.tv_title));
        // Tapping the second tab of tl_4 reloads the list. It then shows the coupon spent on the
        // order, with its state mark visible.
        click(((ViewGroup) ((ViewGroup) coupons.findViewById(R.id.tl_4)).getChildAt(0)).getChildAt(1));
        waitFor(() -> list.getAdapter().getItemCount() == 1 && "满30元使用".equals(text(row(list, 0), R.id.tv_title)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_state).getVisibility());
    }

    @Test
    public void favourites() throws Exception {
        UserInfo me = account();
        logIn(me.getUserPhone());
        for (int product = 1; product <= 11; product++) {   // the rest of the catalogue: more than a page
            // Product 3 is left out so it can be favourited from its detail screen, bringing the
            // total to 11.
            if (product != 3) {
                post("mobile/collection/addCollection", "userId", me.getUserId(), "productId", String.valueOf(product));
            }
        }
        GoodDescActivity detail = Robolectric.buildActivity(GoodDescActivity.class, new Intent()
                .putExtra("productId", "3").putExtra("productPrice", "29.9")).setup().get();
        // The detail screen loads its favourite state first. Only after that does the toggle add a
        // favourite.
        waitFor(() -> "收藏".equals(text(detail, R.id.tv_collection)));
        assertEquals("收藏成功", toastOf(detail.findViewById(R.id.ll_collection)));
        assertEquals("已收藏", text(detail, R.id.tv_collection));

        CollectionActviity favourites = myItem(2, CollectionActviity.class);
        RecyclerView list = favourites.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // Row 0 is product 3, the favourite added last. Its row adds to the cart and opens that
        // product's detail screen.
        assertEquals("赣南脐橙", text(row(list, 0), R.id.tv_title));
        assertEquals("加入购物车成功", toastOf(row(list, 0).findViewById(R.id.ll_add_cart)));
        click(row(list, 0).findViewById(R.id.ll_item));
        assertEquals("3", next(GoodDescActivity.class).getIntent().getStringExtra("productId"));
    }

    /** The list that the search overlay opens for a keyword. */
    private static ProductListActivity search(String keyword) {
        // Builds the list directly with the extras it expects and waits until at least one row has
        // loaded.
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, new Intent()
                .putExtra("title", keyword).putExtra("searchKey", keyword).putExtra("url", ServerUrl.searchProduct)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Opens the cart tab and returns the cart view. */
    private static View cartTab(android.support.v4.app.FragmentManager fragments) {
        // The returned view belongs to fragment_05. Clicking child 4 of the bar selects the cart
        // tab, so that page is the one shown.
        View page = fragments.findFragmentById(R.id.fragment_05).getView();
        MainActivity main = (MainActivity) page.getContext();
        click(((ViewGroup) ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(0)).getChildAt(4));
        return page;
    }

    /** Starts the app and opens the cell of the grid of 我. */
    private static <T extends android.app.Activity> T myItem(int position, Class<T> screen) {
        // Child 3 of the bar shows fragment_04. performItemClick passes position as both the
        // position and the id, with no view, and the screen that starts is returned.
        MainActivity main = startApp();
        click(((ViewGroup) ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(0)).getChildAt(3));
        GridView grid = main.getSupportFragmentManager().findFragmentById(R.id.fragment_04).getView().findViewById(R.id.my_gridview);
        grid.performItemClick(null, position, position);
        return next(screen);
    }

    /** 结算 with the selected lines; the confirmation screen that it opens. */
    private static ConfirmOrderActivity checkout(View cart) {
        click(cart.findViewById(R.id.ll_jiesuan));
        // Waits until an activity start is queued before next reads it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(ConfirmOrderActivity.class);
    }

    private static void payType(ConfirmOrderActivity order, int item) {
        tap(order, R.id.rl_pay_type);
        // The pay-type choice is the latest AlertDialog, whose view is a group of rows; item picks
        // a row by its index.
        ViewGroup menu = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        click(menu.getChildAt(item));
    }

    private static String badge(MainActivity main) {
        // Tab 4 is the cart. A hidden badge reads as the empty string.
        TextView msg = ((CommonTabLayout) main.findViewById(R.id.tl_2)).getMsgView(4);
        return msg.getVisibility() == View.VISIBLE ? msg.getText().toString() : "";
    }

    private static void addToCart(UserInfo me, String productId, String count) throws Exception {
        // Seeds the cart on the server only; the running app sees the line when a screen next
        // loads the cart.
        post("mobile/shopcar/addShopCar", "userId", me.getUserId(), "productId", productId, "productCount", count, "standardId", "-1");
    }

    private static String addAddress(UserInfo me, String name, String details) throws Exception {
        // Every seeded address shares one phone number and area, and only the name and details
        // vary. The raw response is returned so callers can read resultObject.addressId.
        return post("mobile/address/addAddress", "userId", me.getUserId(), "userName", name, "userPhone", "13900000000",
                "province", "北京市", "city", "北京市", "area", "朝阳区", "details", details, "addressState", "0");
    }

    private static void click(View view) {
        // awaitAnswers runs before returning, since every caller reads the screen straight after
        // the click.
        view.performClick();
        awaitAnswers();
    }
}
