package com.bravivio.sxdr.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The logged-in user stays logged in when the app is started again, until logout. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /** A new process: the preferences held in memory are gone, their files stay. */
    private static void restart() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
    }

    @Test
    public void theUserOutlivesARestartUntilLogout() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserId("7");
        user.setUserNickName("小明");
        user.setCountCar("3");
        AppContext.getInstance().saveUserInfo(user);
        restart();
        assertEquals("7", AppContext.getInstance().getUserInfo().getUserId());
        assertEquals("小明", AppContext.getInstance().getUserInfo().getUserNickName());
        assertEquals("3", AppContext.getInstance().getUserInfo().getCountCar());

        AppContext.getInstance().cleanUserInfo();
        restart();
        assertNull(Storage.GetUserInfo());
    }
}
