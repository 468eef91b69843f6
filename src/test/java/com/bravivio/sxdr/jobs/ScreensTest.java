/*
 * Opens screens through Robolectric with the extras a caller would pass, and fails if a screen
 * finishes at once or leaves a View field null. open turns key/value pairs into an Intent, starts
 * and shows the activity, and lets the main looper run. It then gathers the activity, its support
 * fragments and every view in the window whose class matches OWN. It walks each of these up its
 * class chain while the class still matches OWN, and checks each non-static View field. UNSET
 * exempts single fields, or a whole class within one named screen. The chat test also starts the
 * app and waits for the user's group before it opens the group screens.
 */
package com.bravivio.sxdr.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.bravivio.androidhxbase.activity.ChatActivity;
import com.bravivio.sxdr.AppTest;
import com.bravivio.sxdr.MainActivity;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.*;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.CartInfo;
import com.bravivio.sxdr.entity.GroupInfo;
import com.bravivio.sxdr.entity.OrderInfo;
import com.bravivio.sxdr.entity.ProductInfo;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.server.ServerUrl;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import self.androidbase.activity.CropImageActivity;
import self.androidbase.activity.ImagePagerActivity;
import self.androidbase.activity.SelectImageActivity;

/**
 * Every screen of the manifest opens with the extras its starters pass, and binds the views it looks
 * up: each View field of the screen, its fragments and the app's own views in it is set once it is
 * shown. Screens whose starters check the login get a logged-in user.
 */
public class ScreensTest extends AppTest {
    /**
     * Matched against fully qualified class names with String.matches, which needs the whole name
     * to match, so the trailing .* is required; framework and third-party classes fail it and are
     * neither collected as views nor searched for fields.
     */
    private static final String OWN = "(com.bravivio|self.androidbase).*";
    /** View fields that the screens declare and never set (ClassifiedGoodsListActivity has its own bar, no beginView). */
    private static final List<String> UNSET = Arrays.asList("AddUserActivity.tv_title", "AddUserActivity.tv_submit",
            "LoginActivity.tvLogin", "SystemInfoActivity.tv_hiht", "SystemInfoActivity.tv_title",
            "ClassifiedGoodsListActivity.ll_back", "ClassifiedGoodsListActivity.BaseActivity", "AutoScrollViewPagerView.ll_dian");

    /**
     * Runs with no login, so these screens must open for a guest; ProductListActivity is opened
     * three times, with isShowTab, with activityType, and with img, to cover its different extra
     * sets.
     */
    @Test
    public void guestScreensOpen() {
        open(MainActivity.class);
        open(LoginActivity.class);
        open(RegActivity.class);
        open(RetrievePassWordActivity.class);
        open(InviteFriendsActivity.class);
        open(WebActivity.class, "url", ServerUrl.question);
        open(ProductListActivity.class, "isShowTab", true, "title", "苹果", "searchKey", "苹果", "url", ServerUrl.searchProduct);
        open(ProductListActivity.class, "activityType", "1", "title", "今日特价", "url", ServerUrl.showActivity);
        open(ProductListActivity.class, "title", "苹果", "searchKey", "苹果", "img", "upload/red.png", "url", ServerUrl.searchProduct);
        open(ClassifiedGoodsListActivity.class, "typeName", "水果", "parentId", "1");
        open(GoodDescActivity.class, "productId", "1", "productPrice", "19.9");
        open(ShowPLListActivity.class, "targetId", "1");
        // The URL array goes through the String[] branch of open, so the screen receives a real
        // string-array extra.
        open(ImagePagerActivity.class, "image_index", 0, "image_urls", new String[]{server + "upload/red.png"});
    }

    @Test
    public void memberScreensOpen() throws Exception {
        // A fresh account is logged in first, so screens that check the login find a user in
        // AppContext.
        logIn(newAccount());
        UserInfo me = AppContext.getInstance().getUserInfo();
        // fastjson accepts the unquoted keys and single-quoted values here; these objects are
        // passed as Serializable extras below.
        ProductInfo product = JSON.parseObject("{productId:'1',productName:'红富士苹果',productPrice:'19.9',productCount:'1'}", ProductInfo.class);
        OrderInfo order = JSON.parseObject("{orderId:'1',orderCode:'SX1',orderPrice:'19.9',orderState:'3'}", OrderInfo.class);
        List<CartInfo> carts = JSON.parseArray("[{productId:'1',productName:'红富士苹果',productPrice:'19.9',productCount:'1'}]", CartInfo.class);
        open(CouponActivity.class);
        open(CouponActivity.class, "price", 19.9, "isShow", true);
        open(CollectionActviity.class);
        open(AccountManagementActivity.class);
        open(WebActivity.class, "url", ServerUrl.member);
        open(JoinUsActivity.class);
        open(OpenInvoiceActviity.class);
        open(SystemInfoActivity.class);
        open(UserCenterActivity.class);
        open(BandPhoneActivity.class, "userInfo", me);
        open(PriceDescActivity.class);
        open(TXActivity.class);
        open(TXRecordActivity.class);
        open(OrderActivity.class);
        open(OrderActivity.class, "index", 3);
        open(OrderDescActivity.class, "orderCode", order.getOrderCode());
        // The order falls through to the Serializable branch of open and the price to the Double
        // branch, so the screen gets a serialized object and a primitive double.
        open(CashierActivity.class, "orderInfo", order, "price", 19.9);
        open(PinCheActivity.class, "orderInfo", order);
        open(SelectPinCheActivity.class, "orderId", "1");
        open(MyOldDriverActivity.class, "userPhone", me.getUserPhone());
        open(PLShowGoodActivity.class, "orderId", "1", "ProductInfos", new ArrayList<>(Arrays.asList(product)));
        open(PLActivity.class, "orderId", "1", "productInfo", product);
        open(ApplyForArefundActivity.class, "orderId", "1");
        open(ShopCartActivity.class);
        open(ConfirmOrderActivity.class, "activityStr", "", "freight", "0", "goods", (Serializable) carts);
        open(ConfirmGoodListActivity.class, "carts", (Serializable) carts);
        open(AddressListActivity.class, "isIntent", true);
        open(AddAddressActivity.class);
        open(AmapActivity.class);
        open(UpdatePwdActivity.class);
        open(RetrievePayPassWordActivity.class);
        open(FeedbackActivity.class);
        open(CustomerServiceCenterActivity.class);
    }

    @Test
    public void chatScreensOpen() throws Exception {
        logIn(newAccount());
        UserInfo me = AppContext.getInstance().getUserInfo();
        open(MailListActivity.class, "isShow", false);
        open(MailListActivity.class, "isShow", true);
        open(NewUserActivity.class);
        open(AddUserActivity.class);
        open(FriendVerificationActivity.class, "nickName", "朋友", "userId", me.getUserId());
        open(UserInfoActivity.class, "userId", me.getUserId());
        open(ManCircleActivity.class, "isShowAdd", true, "title", "达人圈", "userId", me.getUserId(), "url", ServerUrl.showDynamic);
        open(ManCircleActivity.class, "isShowAdd", false, "title", "个人动态", "userId", me.getUserId(), "url", ServerUrl.showDynamicByUser);
        open(SendManCircleActivity.class, "type", "normal");
        open(SendManCircleActivity.class, "type", "video");
        startApp(); // the home tab puts the user into the city's group
        // Polls until the user's GroupInfo is set and the EMClient group manager also knows a
        // group with that code; the group screens below read both, and would open without them.
        waitFor(() -> AppContext.getInstance().getUserInfo().getGroupInfo() != null && EMClient.getInstance().groupManager()
                .getGroup(AppContext.getInstance().getUserInfo().getGroupInfo().getGroupCode()) != null);
        GroupInfo group = AppContext.getInstance().getUserInfo().getGroupInfo();
        open(FQGroupChatActivity.class);
        open(GroupListActivity.class);
        open(GroupUserListActivity.class, "groupId", group.getGroupCode());
        open(GroupUserListForHXActivity.class, "groupId", group.getGroupCode());
        // The resource id and the colors are Integers, so they arrive as int extras; toUserId is
        // the group's code because isGroup is true.
        open(ChatActivity.class, "imgBackRes", R.mipmap.img_back, "titleText", group.getGroupName(), "chatTextColor", Color.BLACK,
                "chatToolBarColor", Color.WHITE, "packName", "com.bravivio.sxdr", "nickName", me.getMarkName(),
                "headUrl", me.getUserHeadImg(), "isGroup", true, "currentUserId", me.getUserCode(), "toUserId", group.getGroupCode());
        open(ShowLocationActivity.class, "lng", 116.4, "lat", 39.9);
        open(SelectImageActivity.class, "count", 9);
        open(CropImageActivity.class, "image_path", "file:///sdcard/a.jpg");
    }

    /** The app's own views (a cart, a product page) in the tree: they bind views too. */
    private static void addOwnViews(View view, List<Object> parts) {
        // The view is collected when its own class is one of the app's, and the children are
        // searched either way, so a framework layout still yields the app views nested inside it.
        if (view.getClass().getName().matches(OWN)) parts.add(view);
        // The instanceof test sits in the loop condition, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            addOwnViews(((ViewGroup) view).getChildAt(i), parts);
        }
    }

    /** Builds the screen with the given extras (key, value pairs), shows it and checks its views. */
    private static void open(Class<? extends Activity> type, Object... extras) {
        // AppContext serves as the Context, and the Intent names the screen class directly.
        Intent intent = new Intent(AppContext.getInstance(), type);
        // extras must have an even length with a String at each even index; an odd length throws
        // ArrayIndexOutOfBoundsException on extras[i + 1], and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            Object value = extras[i + 1];
            // Boxed numbers and booleans are unboxed so they are stored as primitive extras, which
            // getIntExtra and similar calls read back; anything else must be Serializable, and a
            // null value reaches the last branch and is stored as a null Serializable.
            if (value instanceof String) intent.putExtra(key, (String) value);
            else if (value instanceof Integer) intent.putExtra(key, (int) (Integer) value);
            else if (value instanceof Boolean) intent.putExtra(key, (boolean) (Boolean) value);
            else if (value instanceof Double) intent.putExtra(key, (double) (Double) value);
            else if (value instanceof String[]) intent.putExtra(key, (String[]) value);
            else intent.putExtra(key, (Serializable) value);
        }
        // setup() takes the activity through create, start, resume and visible in order, as a real
        // launch would.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Drains tasks posted during startup, so a finish() or a view bind queued there takes
        // effect before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Catches screens that finish in onCreate, for example when a required extra is missing or
        // the login check fails.
        assertFalse(type.getSimpleName() + " closed at once", activity.isFinishing());
        List<Object> parts = new ArrayList<>();
        parts.add(activity);
        // Only support-library fragments are collected; their View fields are checked with the
        // same rules as the activity's.
        if (activity instanceof FragmentActivity) {
            parts.addAll(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        }
        // The decor view covers the whole window, so app views inside fragments are found as well.
        addOwnViews(activity.getWindow().getDecorView(), parts);
        for (Object part : parts) {
            // Climbs the superclasses while they still match OWN. For a screen extending an app
            // base class that extends FragmentActivity, the screen's class and the base class are
            // checked, and the walk stops at FragmentActivity.
            for (Class<?> c = part.getClass(); c.getName().matches(OWN); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    String screen = type.getSimpleName();
                    // Keys use the declaring class c, not the runtime class. "Class.field" skips
                    // one field on every screen. "Screen.Class" skips all fields that Class
                    // declares, but only when the open screen is Screen; for example, BaseActivity
                    // fields are skipped only on ClassifiedGoodsListActivity.
                    if (View.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())
                            && !UNSET.contains(c.getSimpleName() + "." + field.getName()) && !UNSET.contains(screen + "." + c.getSimpleName())) {
                        // Needed because the view fields are usually private.
                        field.setAccessible(true);
                        try {
                            assertNotNull(screen + ": " + c.getSimpleName() + "." + field.getName(), field.get(part));
                        } catch (IllegalAccessException e) {
                            // Rethrown as AssertionError so a reflection failure fails the test
                            // without open having to declare a checked exception.
                            throw new AssertionError(e);
                        }
                    }
                }
            }
        }
    }
}
