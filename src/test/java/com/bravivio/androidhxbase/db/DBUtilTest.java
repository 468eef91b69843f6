/*
 * Checks under Robolectric that DBUtil stores a message's nickName attribute under the logged-in
 * user's name. It reports a change only when a later message carries a different nickname from the
 * one already stored.
 */
package com.bravivio.androidhxbase.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravivio.androidhxbase.HXBaseAppContext;
import com.bravivio.sxdr.AppTest;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each message's sender name is cached; a change is reported so the chat list is redrawn. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HXBaseAppContext.class)
public class DBUtilTest {

    /** A message that the logged-in peer sends under the nickname. */
    private static EMMessage from(String nickName) {
        EMMessage message = EMMessage.createTxtSendMessage("你好", "me");
        message.setAttribute("nickName", nickName);
        return message;
    }

    @Test
    public void senderIsSavedThenOnlyANewNicknameCountsAsAChange() {
        // Logs in as peer first, and the test then reads the saved user back under that name.
        EMClient.getInstance().login("peer", "123456", AppTest.done);
        // The first sighting stores the nickname but returns false, since there was nothing to
        // change from.
        assertFalse(DBUtil.updateUserInfoReturnBool(from("老王")));
        assertEquals("老王", DBUtil.getUserInfo("peer").getNickName());

        // A different nickname counts as a change and replaces the stored value.
        assertTrue(DBUtil.updateUserInfoReturnBool(from("小王")));
        assertEquals("小王", DBUtil.getUserInfo("peer").getNickName());

        // Repeating the same nickname returns false and leaves the stored value as it is.
        assertFalse(DBUtil.updateUserInfoReturnBool(from("小王")));
        assertEquals("小王", DBUtil.getUserInfo("peer").getNickName());
    }
}
