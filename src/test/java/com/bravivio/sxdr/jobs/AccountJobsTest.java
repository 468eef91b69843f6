/*
 * Covers the account jobs through the app's own screens: register, log in by password or QQ, reset
 * and change passwords, set the pay password, edit the profile, bind a phone and log out. Each
 * test uses a fresh phone number and reads SMS codes straight from the backend with
 * ShopServer.lastCode. It moves between screens with the AppTest helpers tap, type, next and
 * toast. Accounts made with post calls skip the register screen when a test is about something
 * else.
 */
package com.bravivio.sxdr.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.bravivio.sxdr.AppTest;
import com.bravivio.sxdr.MainActivity;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.AccountManagementActivity;
import com.bravivio.sxdr.activity.BandPhoneActivity;
import com.bravivio.sxdr.activity.LoginActivity;
import com.bravivio.sxdr.activity.RegActivity;
import com.bravivio.sxdr.activity.RetrievePassWordActivity;
import com.bravivio.sxdr.activity.RetrievePayPassWordActivity;
import com.bravivio.sxdr.activity.UpdatePwdActivity;
import com.bravivio.sxdr.activity.UserCenterActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.backend.ShopServer;
import com.bravivio.sxdr.entity.UserInfo;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Issue 12: register, log in, passwords, profile and session, each from the app's start. */
public class AccountJobsTest extends AppTest {

    /** Types into the one-field dialog (nickname, community, birthday) and confirms it. */
    private static void answer(String value) {
        // This works on the latest dialog, so it must run right after the tap that opened it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_01)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the confirm posts before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through QQ as the ShareSDK stand-in's account named by the settings. */
    private static void qqLogIn(LoginActivity login, String openId, String nickname) {
        // The QQ login takes its account from these system properties. The finally block clears
        // them, sharesdk.icon included, so a failed wait leaves none behind for the next test.
        System.setProperty("sharesdk.userId", openId);
        System.setProperty("sharesdk.nickname", nickname);
        try {
            tap(login, R.id.iv_qq);
            waitFor(login::isFinishing);
        } finally {
            System.clearProperty("sharesdk.userId");
            System.clearProperty("sharesdk.nickname");
            System.clearProperty("sharesdk.icon");
        }
    }

    @Test
    public void registerWithTheSmsCode() {
        MainActivity main = startApp();
        tab(main, 3);
        tap(main, R.id.ll_user_center);
        tap(next(LoginActivity.class), R.id.tv_reg);
        RegActivity reg = next(RegActivity.class);

        // Each step corrects one field, so each toast checks one rule in turn: empty phone, bad
        // phone, short password.
        tap(reg, R.id.tv_reg);
        assertEquals("请输入手机号码", toast());
        type(reg, R.id.et_phone, "2390001");
        tap(reg, R.id.tv_send_code);
        assertEquals("手机号码格式不正确", toast());

        String phone = newPhone();
        type(reg, R.id.et_phone, phone);
        tap(reg, R.id.tv_send_code);
        // The countdown label shows the code was sent, so lastCode has a code to return.
        waitFor(() -> text(reg, R.id.tv_send_code).equals("重新发送(59)"));
        type(reg, R.id.et_code, ShopServer.lastCode(phone));
        // Five characters is one below the six-character minimum named in the toast.
        type(reg, R.id.et_pwd, "12345");
        tap(reg, R.id.tv_reg);
        assertEquals("密码必须在6~18位之间", toast());
        type(reg, R.id.et_pwd, PASSWORD);
        tap(reg, R.id.tv_reg);
        waitFor(reg::isFinishing);
        assertEquals("注册成功", toast());

        // Logging in through the login screen proves the new account works and saves its user.
        logIn(phone);
        assertEquals(phone, AppContext.getInstance().getUserInfo().getUserPhone());
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        // The account is made over HTTP before the app starts, so only the login screen is under
        // test.
        String phone = newAccount();
        MainActivity main = startApp();
        tab(main, 2);
        LoginActivity login = next(LoginActivity.class);

        tap(login, R.id.tvLogin);
        assertEquals("请输入手机号", toast());
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "654321");
        tap(login, R.id.tvLogin);
        // The wrong-password toast appears only after the backend answers, so the check is retried
        // until it does.
        waitFor(() -> "密码错误".equals(toast()));
        type(login, R.id.et_pwd, PASSWORD);
        tap(login, R.id.tvLogin);
        waitFor(login::isFinishing);
        assertEquals("登录成功", toast());

        UserInfo user = AppContext.getInstance().getUserInfo();
        // A successful login also signs in to the chat client under the user's code.
        assertEquals(user.getUserCode(), EMClient.getInstance().getCurrentUser());
        tab(main, 3);
        assertEquals(user.getUserNickName(), text(main, R.id.tv_phone));
        // The balance is filled in by a later request, so the test waits for it instead of reading
        // it once.
        waitFor(() -> text(main, R.id.tv_balance).equals("100.00"));
    }

    @Test
    public void logInWithQqOrWechat() {
        MainActivity main = startApp();
        tab(main, 4);
        tap(main, R.id.ll_doLogin);
        LoginActivity login = next(LoginActivity.class);

        tap(login, R.id.iv_wx);
        // The WeChat attempt is cancelled: no dialog stays up, a cancel toast shows and the login
        // screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("取消登陆", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // The open id is unique for each run. The icon URL is the backend's address under https,
        // and it must come back unchanged as the head picture.
        String openId = "qq" + newPhone(), icon = server.replace("http:", "https:") + "qq/" + openId + ".png";
        System.setProperty("sharesdk.icon", icon);
        qqLogIn(login, openId, "QQ昵称");
        assertEquals("登录成功", toast());
        UserInfo user = AppContext.getInstance().getUserInfo();
        assertEquals("QQ昵称", user.getUserNickName());
        assertEquals(icon, user.getUserHeadImg());
        assertEquals(user.getUserCode(), EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        String phone = newAccount();
        MainActivity main = startApp();
        tab(main, 3);
        tap(main, R.id.ll_user_center);
        tap(next(LoginActivity.class), R.id.tv_zh_pwd);
        RetrievePassWordActivity retrieve = next(RetrievePassWordActivity.class);

        type(retrieve, R.id.et_phone, phone);
        tap(retrieve, R.id.tv_send_code);
        waitFor(() -> text(retrieve, R.id.tv_send_code).equals("重新发送(59)"));
        type(retrieve, R.id.et_code, ShopServer.lastCode(phone));
        type(retrieve, R.id.et_pwd, "abcdef");
        tap(retrieve, R.id.tv_sub);
        waitFor(retrieve::isFinishing);
        assertEquals("密码已重置,请重新登录", toast());

        // After the reset the user is logged out, so the user center entry opens the login screen
        // again.
        tap(main, R.id.ll_user_center);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "abcdef");
        tap(login, R.id.tvLogin);
        waitFor(login::isFinishing);
        assertEquals("登录成功", toast());
    }

    @Test
    public void changeThePassword() throws Exception {
        String phone = newAccount();
        // Logging in before startApp means the main screen starts with the session already in
        // place.
        logIn(phone);
        MainActivity main = startApp();
        tab(main, 3);
        tap(main, R.id.ll_set);
        tap(next(AccountManagementActivity.class), R.id.ll_update_pwd);
        UpdatePwdActivity update = next(UpdatePwdActivity.class);

        type(update, R.id.et_old_pwd, PASSWORD);
        type(update, R.id.et_new_pwd, "abcdef");
        type(update, R.id.et_two_new_pwd, "abcdef");
        tap(update, R.id.ll_right);
        waitFor(update::isFinishing);
        assertEquals("密码修改成功", toast());
        // The backend is asked directly, so the change is checked where it is stored, not only on
        // screen.
        assertTrue(post("mobile/user/login", "phone", phone, "password", "abcdef").contains("登录成功"));
    }

    @Test
    public void setThePayPassword() throws Exception {
        String phone = newAccount();
        logIn(phone);
        MainActivity main = startApp();
        tab(main, 3);
        tap(main, R.id.ll_set);
        tap(next(AccountManagementActivity.class), R.id.ll_pay_pwd);
        RetrievePayPassWordActivity pay = next(RetrievePayPassWordActivity.class);

        // The pay password screen fills in the logged-in user's phone by itself.
        assertEquals(phone, text(pay, R.id.et_phone));
        tap(pay, R.id.tv_send_code);
        waitFor(() -> text(pay, R.id.tv_send_code).equals("重新发送(59)"));
        type(pay, R.id.et_code, ShopServer.lastCode(phone));
        type(pay, R.id.et_pwd, "147258");
        tap(pay, R.id.tv_sub);
        waitFor(pay::isFinishing);
        assertEquals("支付密码设置成功", toast());
    }

    @Test
    public void editTheProfileAndBindAPhone() {
        MainActivity main = startApp();
        tab(main, 3);
        tap(main, R.id.ll_user_center);
        // A social login has no phone, so the user center shows it as unbound.
        qqLogIn(next(LoginActivity.class), "wx" + newPhone(), "微信昵称");
        tap(main, R.id.ll_user_center);
        UserCenterActivity center = next(UserCenterActivity.class);
        assertEquals("未绑定", text(center, R.id.tv_phone));

        tap(center, R.id.ll_nickname);
        // An empty nickname is refused with a toast, and the next answer goes to the latest
        // dialog.
        answer("");
        assertEquals("请输入昵称", toast());
        answer("新昵称");
        waitFor(() -> text(center, R.id.tv_nickName).equals("新昵称"));
        tap(center, R.id.ll_diqu);
        answer("阳光小区");
        waitFor(() -> text(center, R.id.tv_diqu).equals("阳光小区"));
        tap(center, R.id.llBirthDay);
        // Month 13 is refused; 6-6 is accepted, shown as month and day, and saved as typed.
        answer("13-1");
        assertEquals("输入的格式不正确", toast());
        answer("6-6");
        waitFor(() -> text(center, R.id.tvBirthday).equals("6月6日"));
        UserInfo user = AppContext.getInstance().getUserInfo();
        assertEquals("新昵称", user.getUserNickName());
        assertEquals("阳光小区", user.getAddress());
        assertEquals("6-6", user.getUserBirthday());

        tap(center, R.id.ll_phone);
        BandPhoneActivity band = next(BandPhoneActivity.class);
        String phone = newPhone();
        type(band, R.id.et_phone, phone);
        tap(band, R.id.tv_send_code);
        waitFor(() -> text(band, R.id.tv_send_code).equals("重新发送(59)"));
        type(band, R.id.et_code, ShopServer.lastCode(phone));
        tap(band, R.id.tv_sub);
        waitFor(band::isFinishing);
        assertEquals("绑定成功", toast());
        tap(main, R.id.ll_user_center);
        // Reopening the user center shows the bound phone, so the binding reached the saved user.
        assertEquals(phone, text(next(UserCenterActivity.class), R.id.tv_phone));
    }

    @Test
    public void logOutAndPressBackToLeave() throws Exception {
        logIn(newAccount());
        MainActivity main = startApp();
        tab(main, 3);
        tap(main, R.id.ll_set);
        AccountManagementActivity account = next(AccountManagementActivity.class);
        tap(account, R.id.tv_logout);
        // Logging out finishes the account screen and puts the main screen back in its logged-out
        // state: placeholder name, zero balance, a login prompt on the cart tab and no chat user.
        waitFor(account::isFinishing);

        assertEquals("请登录", text(main, R.id.tv_phone));
        assertEquals("0.00", text(main, R.id.tv_balance));
        tab(main, 4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_doLogin).getVisibility());
        assertNull(EMClient.getInstance().getCurrentUser());

        // The second press within 800 ms would finish and System.exit the test's JVM: it is not made.
        main.onBackPressed();
        assertEquals("再按一次退出sxdr", toast());
        // At 790 ms the exit window is still open; 10 ms more reaches the limit, and the private
        // flag isCanExit turns false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(790));
        assertTrue(ReflectionHelpers.<Boolean>getField(main, "isCanExit"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertFalse(ReflectionHelpers.<Boolean>getField(main, "isCanExit"));
        assertFalse(main.isFinishing());
    }
}
