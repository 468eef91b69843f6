/*
 * Drives the guest's browsing screens under Robolectric and checks what they show: the home feed
 * and its city, search and its history, categories, promotion lists, product detail and the review
 * list. Several helpers serve the tests. shown and find walk the view tree for visible text.
 * tapText taps a text by climbing to the nearest click listener or list item. enter types into a
 * box and presses Enter, and rows counts a RecyclerView's adapter items. review seeds the backend
 * through post calls, so a product already has a review when a test opens its pages. Tests that
 * change the located city through system properties clear them in finally, so later tests see the
 * default city again.
 */
package com.bravivio.sxdr.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravivio.sxdr.AppTest;
import com.bravivio.sxdr.MainActivity;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.ClassifiedGoodsListActivity;
import com.bravivio.sxdr.activity.GoodDescActivity;
import com.bravivio.sxdr.activity.ProductListActivity;
import com.bravivio.sxdr.activity.ShowPLListActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.backend.ShopServer;
import com.bravivio.sxdr.storage.Preference;
import com.bravivio.sxdr.view.GoodDescView02;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.stream.Stream;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/** A guest's jobs: the home page, its city, search, categories, promotion lists, product detail, reviews. */
public class BrowseJobsTest extends AppTest {

    /** The texts shown under a view, one per line. */
    static String shown(View view) {
        // Walks the tree depth first, parent before children, so the lines come in on-screen
        // order. A layout with visible TextViews "A" then "B" gives "A\nB\n". EditTexts and
        // buttons count because they are TextViews.
        StringBuilder out = new StringBuilder();
        // isShown is false when any ancestor is hidden, so text inside a hidden panel is left out
        // even though its children are still visited.
        if (view.isShown() && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Returns the first visible TextView, depth first, whose whole text equals the given text. A
     * partial match does not count, and null means no such view is shown.
     */
    static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text: its own listener, its row's, or its list's item listener. */
    static void tapText(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs until a view has its own click listener. The AdapterView check looks at the
        // parent before climbing, so the view handed to getPositionForView is the list's direct
        // child.
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            // ListView and GridView rows get item clicks from their list rather than listeners of
            // their own, so the list's item click is fired for that row's position instead.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                // Runs the work the click posted to the main thread before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            view = (View) parent;
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The decor view is the window's root, so searches from it cover the whole activity, though
     * not dialogs, which have windows of their own.
     */
    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static int rows(Activity activity, int id) {
        // Counts adapter items, not laid-out children, so rows scrolled out of view still count.
        // The id must name a RecyclerView, or the cast fails.
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    static void enter(Activity activity, int id, String text) {
        EditText box = activity.findViewById(id);
        box.setText(text);
        box.requestFocus();
        // The shadow activity tracks focus by itself, so it is set explicitly for code that reads
        // getCurrentFocus.
        shadowOf(activity).setCurrentFocus(box);
        // Only the key-down event is sent, so the screen must act on ACTION_DOWN of Enter to run
        // its search.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity home() {
        MainActivity main = startApp();
        // More than one row is required before the home page counts as loaded.
        waitFor(() -> rows(main, R.id.recycler_view_01) > 1);
        return main;
    }

    static JSONObject answer(String json) {
        // Every answer wraps its payload under "resultObject". fastjson returns null when that key
        // is missing, and the caller's getString then fails.
        return JSON.parseObject(json).getJSONObject("resultObject");
    }

    /**
     * A review as a buyer writes it: a driver orders the product cash on delivery, delivers it
     * himself, confirms receipt and reviews it.
     */
    static void review(String productId, String level, String text, String... images) throws Exception {
        String phone = "13800000002";
        // A login reply containing "未注册" means the phone has no account yet, so it is registered
        // with the last code the test server sent. Later calls reuse the account.
        if (post("mobile/user/login", "phone", phone, "password", PASSWORD).contains("未注册")) {
            post("mobile/user/sendCode", "phone", phone, "type", "0");
            post("mobile/user/register", "phone", phone, "password", PASSWORD, "code", ShopServer.lastCode(phone));
        }
        // Logs in again, since only a successful login reply carries the userId used by every
        // later call.
        String userId = answer(post("mobile/user/login", "phone", phone, "password", PASSWORD)).getString("userId");
        String addressId = answer(post("mobile/address/addAddress", "userId", userId, "userName", "张师傅",
                "userPhone", phone, "details", "杭州市西湖区文三路1号")).getString("addressId");
        String carId = answer(post("mobile/shopcar/addShopCar", "userId", userId, "productId", productId,
                "productCount", "1")).getString("carId");
        JSONObject order = answer(post("mobile/order/addOrder", "userId", userId, "addressId", addressId,
                "carId[0]", carId, "orderPayType", "0"));
        post("mobile/order/toDriver", "orderId", order.getString("orderId"), "driverOrderId", "-1");
        post("mobile/order/setOrderState", "orderCode", order.getString("orderCode"), "orderState", "3");
        // Arguments are key, value pairs. Images follow as more pairs such as "image[0]" and a
        // path, so the varargs must come in an even count.
        String[] fields = {"userId", userId, "commentContent", text, "targetType", "0",
                "targetId", productId, "orderId", order.getString("orderId"), "commentLevel", level};
        // Joins the fixed pairs and the image pairs into one array for post's varargs.
        post("mobile/comment/addComment", Stream.concat(Arrays.stream(fields), Arrays.stream(images)).toArray(String[]::new));
    }

    @Test
    public void homePageShowsTheLocatedCityAndItsFeed() {
        MainActivity main = home();
        assertEquals("杭州市西湖区", ((TextView) main.findViewById(R.id.tv_fragment01_city)).getText().toString());
        String seen = shown(screen(main));
        // The assertion passes the whole shown text as its message, so a failure prints what the
        // screen actually showed.
        assertTrue(seen, seen.contains("热卖") && seen.contains("红富士苹果"));
        int rows = rows(main, R.id.recycler_view_01);

        BGARefreshLayout pull = main.findViewById(R.id.mRefreshLayout_01);
        // Pull to refresh. Once the layout is IDLE again, the same row count shows that refreshing
        // replaced the feed rather than appending to it.
        pull.beginRefreshing();
        waitFor(() -> pull.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        assertEquals(rows, rows(main, R.id.recycler_view_01));
        assertFalse(main.findViewById(R.id.ll_no_city).isShown());
    }

    @Test
    public void aCityWithoutShopsShowsTheNoCityPanel() {
        // The located city follows these properties. With a city that has no shops, the no-city
        // panel replaces the feed.
        System.setProperty("amap.city", "成都市");
        System.setProperty("amap.district", "武侯区");
        try {
            MainActivity main = startApp();
            waitFor(() -> main.findViewById(R.id.ll_no_city).isShown());
            assertEquals("成都市武侯区", ((TextView) main.findViewById(R.id.tv_fragment01_city)).getText().toString());
            assertFalse(main.findViewById(R.id.mRefreshLayout_01).isShown());
        } finally {
            System.clearProperty("amap.city");
            System.clearProperty("amap.district");
        }
    }

    @Test
    public void changingTheCityRelabelsReloadsAndSwitchesTheGroup() throws Exception {
        logIn(newAccount());
        MainActivity main = home();
        waitFor(() -> AppContext.getInstance().getUserInfo().getGroupInfo() != null
                && "达人邦·杭州".equals(AppContext.getInstance().getUserInfo().getGroupInfo().getGroupName()));

        tap(main, R.id.ll_city);
        Dialog cities = ShadowDialog.getLatestDialog();
        assertTrue(cities.isShowing());
        cities.findViewById(R.id.tv_confirm).performClick();   // the wheels' first place: 北京市 东城区
        TextView city = main.findViewById(R.id.tv_fragment01_city);
        waitFor(() -> "北京市东城区".equals(city.getText().toString()));
        // The stored latitude follows the chosen city, not the located one.
        assertEquals("39.928353", Preference.getStringPreferences(main, "lat", ""));
        waitFor(() -> "达人邦·北京".equals(AppContext.getInstance().getUserInfo().getGroupInfo().getGroupName()));
        waitFor(() -> rows(main, R.id.recycler_view_01) > 1);
    }

    @Test
    public void searchOpensTheResultsAndKeepsTheHistory() {
        MainActivity main = home();
        tap(main, R.id.rl_soso);
        assertTrue(main.findViewById(R.id.ll_homepage_soso).isShown());
        // A suggested word appearing marks the search panel's data as loaded.
        waitFor(() -> find(screen(main), "车厘子") != null);

        enter(main, R.id.et_soso, "");
        assertEquals("请输入您要搜索的关键字", toast());
        // Empty input starts no activity, and the toast is the only reaction.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A keyword with no products still opens the list. It shows the empty panel, hides the
        // sort tabs, and is saved as the search history.
        enter(main, R.id.et_soso, "榴莲");
        ProductListActivity nothing = next(ProductListActivity.class);
        waitFor(() -> nothing.findViewById(R.id.ll_null_data).isShown());
        assertFalse(nothing.findViewById(R.id.rl_tab).isShown());
        assertEquals("榴莲", Preference.getStringPreferences(main, "oldStr", ""));

        // Reopening the search panel shows the saved keyword in the history grid.
        tap(main, R.id.rl_soso);
        waitFor(() -> find(screen(main), "车厘子") != null);
        assertNotNull(find(main.findViewById(R.id.my_gridview_jilu), "榴莲"));
        // A word in the suggestion grid opens its results, and this time the sort tabs show.
        tapText(main.findViewById(R.id.my_gridview_youlike), "苹果");
        ProductListActivity apples = next(ProductListActivity.class);
        waitFor(() -> rows(apples, R.id.recycler_view) > 0);
        assertTrue(apples.findViewById(R.id.rl_tab).isShown());
        assertTrue(shown(screen(apples)).contains("红富士苹果"));

        // The confirm dialog's positive button clears the history panel and the stored preference.
        tap(main, R.id.img_qingkong);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.findViewById(R.id.rl_oldstr).isShown());
        assertEquals("", Preference.getStringPreferences(main, "oldStr", ""));
    }

    @Test
    public void aCategoryListsItsTypesAndProducts() {
        MainActivity main = startApp();
        // TabLayout keeps its tab views inside its first child, so getChildAt(1) is the second
        // tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        waitFor(() -> find(screen(main), "水果") != null);
        tapText(main.findViewById(R.id.recycler_view_02), "水果");

        ClassifiedGoodsListActivity fruit = next(ClassifiedGoodsListActivity.class);
        waitFor(() -> rows(fruit, R.id.good_rec) > 1);
        assertEquals("水果", ((TextView) fruit.findViewById(R.id.tv_typename)).getText().toString());
        assertEquals(1 + 6, rows(fruit, R.id.good_rec));   // the type strip, then the fruit

        // Opens the type drop-down. Choosing a subtype narrows the list to 2 products below the
        // strip.
        fruit.findViewById(R.id.ll_xiala_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapText(fruit.findViewById(R.id.recycler_view_good_type), "柑橘");
        waitFor(() -> rows(fruit, R.id.good_rec) == 1 + 2);

        ViewGroup sorts = (ViewGroup) ((ViewGroup) fruit.findViewById(R.id.tl_4)).getChildAt(0);
        sorts.getChildAt(2).performClick();   // 价格, low to high
        // (?s) lets .* cross line breaks, so the regex checks that one product name shows before
        // the other in the shown text.
        waitFor(() -> shown(screen(fruit)).matches("(?s).*砂糖橘.*赣南脐橙.*"));

        // Switches to the grid layout. The strip's chosen subtype must keep its highlight colour
        // after the switch.
        tap(fruit, R.id.ll_layout);
        assertTrue(((RecyclerView) fruit.findViewById(R.id.good_rec)).getLayoutManager() instanceof GridLayoutManager);
        TextView chosen = (TextView) find(row(fruit.findViewById(R.id.good_rec), 0), "柑橘");
        assertEquals(Color.parseColor("#E64340"), chosen.getCurrentTextColor());   // the grid's strip keeps the choice
        // A keyword search inside the category narrows the list to a single product.
        enter(fruit, R.id.et_soso, "橙");
        waitFor(() -> rows(fruit, R.id.good_rec) == 1 + 1);
        // An empty keyword toasts and brings back the 2 products of the chosen subtype.
        enter(fruit, R.id.et_soso, "");
        assertEquals("请输入您要搜索的关键字", toast());
        waitFor(() -> rows(fruit, R.id.good_rec) == 1 + 2);
    }

    @Test
    public void promotionShortcutsAndTilesOpenTheirLists() {
        MainActivity main = home();
        tapText(screen(main), "热卖");
        ProductListActivity hot = next(ProductListActivity.class);
        // The first page shows 10 products. Loading more adds the one remaining product, giving
        // 11.
        waitFor(() -> rows(hot, R.id.recycler_view) == 10);
        ((BGARefreshLayout) hot.findViewById(R.id.mRefreshLayout)).beginLoadingMore();
        waitFor(() -> rows(hot, R.id.recycler_view) == 11);
        tap(hot, R.id.ivQieHuan);
        assertTrue(((RecyclerView) hot.findViewById(R.id.recycler_view)).getLayoutManager() instanceof GridLayoutManager);

        RecyclerView feed = main.findViewById(R.id.recycler_view_01);
        // A RecyclerView creates views only for rows near the visible area, so the feed is
        // scrolled and idled before tapText can find a tile's text.
        feed.scrollToPosition(rows(main, R.id.recycler_view_01) - 2);
        shadowOf(Looper.getMainLooper()).idle();
        tapText(feed, "水果满30减5");
        ProductListActivity fullCut = next(ProductListActivity.class);
        waitFor(() -> rows(fullCut, R.id.recycler_view) == 2);
        assertTrue(shown(screen(fullCut)).contains("满30减5元"));
        feed.scrollToPosition(rows(main, R.id.recycler_view_01) - 1);
        shadowOf(Looper.getMainLooper()).idle();
        tapText(feed, "草莓8折");
        ProductListActivity discount = next(ProductListActivity.class);
        waitFor(() -> rows(discount, R.id.recycler_view) == 1);
        assertTrue(shown(screen(discount)).contains("8折"));
    }

    @Test
    public void productDetailShowsPriceSalesReviewsShareAndFavourite() throws Exception {
        // nanoTime makes the text unique, so reviews left by earlier runs cannot satisfy the wait.
        String text = "很甜,下次还买 " + System.nanoTime();
        review("1", "5", text);
        logIn(newAccount());
        MainActivity main = home();
        tapText(main.findViewById(R.id.recycler_view_01), "红富士苹果");

        GoodDescActivity detail = next(GoodDescActivity.class);
        waitFor(() -> shown(screen(detail)).contains(text));
        awaitAnswers(); // the review count comes in its own answer
        String seen = shown(screen(detail));
        assertTrue(seen, seen.contains("19.90") && seen.contains("月销") && seen.contains("商品评价 (")
                && seen.contains("满39元包邮"));

        // Choosing a spec inside the masked spec panel changes the shown price.
        tap(detail, R.id.ll_gg);
        assertTrue(detail.findViewById(R.id.ll_zhezhaoceng).isShown());
        tapText(detail.findViewById(R.id.recycler_view_gg), "10斤装");
        assertTrue(shown(screen(detail)).contains("75.00"));
        tap(detail, R.id.tv_gg_ok);

        // The HTML detail title is absent until the page is scrolled to its bottom and released
        // twice.
        assertNull(find(screen(detail), "详情"));
        ScrollView page = detail.findViewById(R.id.my_scrollview_01);
        // Scrolls by the content's full measured height, which clamps to the bottom.
        page.scrollTo(0, page.getChildAt(0).getMeasuredHeight());
        for (int i = 0; i < 2; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(screen(detail), "详情"));   // the title of the HTML page
        WebView html = detail.findViewById(R.id.webView);
        // The HTML page is loaded as data, and the shadow records the last such load.
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("烟台红富士"));

        // Sharing starts a system chooser.
        tap(detail, R.id.ll_share);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        // Each tap toggles the favourite, and the label follows the server's answer.
        tap(detail, R.id.ll_collection);
        TextView favourite = detail.findViewById(R.id.tv_collection);
        waitFor(() -> "已收藏".equals(favourite.getText().toString()));
        tap(detail, R.id.ll_collection);
        waitFor(() -> "收藏".equals(favourite.getText().toString()));
    }

    @Test
    public void reviewsAreListedAndFilteredByKind() throws Exception {
        String text = "新鲜,个头大 " + System.nanoTime();
        // The first review carries one image as an extra key, value pair.
        review("9", "1", "一张图", "image[0]", "upload/red.png");
        review("9", "5", text);
        // Built directly with the extras the page reads, and the controller is kept so the test
        // can drive the page's teardown at the end.
        ActivityController<GoodDescActivity> product = Robolectric.buildActivity(GoodDescActivity.class,
                new Intent().putExtra("productId", "9").putExtra("productPrice", "18.8")).setup();
        GoodDescActivity detail = product.get();
        waitFor(() -> shown(screen(detail)).contains(text));
        tap(detail, R.id.ll_pl);

        ShowPLListActivity reviews = next(ShowPLListActivity.class);
        waitFor(() -> shown(screen(reviews)).contains(text));
        TextView all = reviews.findViewById(R.id.tv_num_01), bad = reviews.findViewById(R.id.tv_num_04);
        // Waits until the total is a number without leading zeros and above zero.
        waitFor(() -> all.getText().toString().matches("[1-9]\\d*"));
        RecyclerView list = reviews.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_02).getVisibility());   // one picture, one slot
        RatingBar stars = rebind(list, 1, 0).findViewById(R.id.room_ratingbar);   // its holder, for the review without pictures
        // A delta of 0 means the rating must be exactly 5.
        assertEquals(5, stars.getRating(), 0);

        tap(reviews, R.id.ll_04);   // 差评
        waitFor(() -> !shown(screen(reviews)).contains(text));
        // The list is hidden exactly when the bad-review count reads "0", which holds whatever
        // reviews the shared backend already has.
        assertEquals("0".equals(bad.getText().toString()), !reviews.findViewById(R.id.mRefreshLayout).isShown());

        product.pause().stop().destroy();   // the closed product page turns its reviews no more and is let go
        // Reads private fields by name, so renaming goLdDescView01 or plHandler makes this line
        // fail rather than pass.
        assertFalse(((Handler) ReflectionHelpers.getField(ReflectionHelpers.getField(detail, "goodDescView01"), "plHandler")).hasMessages(0));
        assertNull(ReflectionHelpers.getStaticField(GoodDescView02.class, "webView"));
    }

    @Test
    public void leavingTheHomeScreenBeforeItsAnswersCome() throws Exception {
        logIn(newAccount());
        // Runs the whole lifecycle at once. The test has no assertion and fails only if a late
        // answer throws.
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
        awaitAnswers();   // the location fix and the city group's answer reach a detached page
    }
}
