/*
 * Logs in through the launcher against a freshly seeded server, checking one success and two
 * refusals. On success it reads what the app kept: a cookie holding the REMEMBERME value in
 * App.aCache and the province and district codes in App fields, and it checks that the login was
 * not sent over plain HTTP.
 */
package com.galvibex.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void server() {
        // Only reseeds; each test types and submits its own login.
        Flow.startServer();
    }

    @Test
    public void rightPasswordReachesMainTabsAndKeepsTheSession() throws Exception {
        LoginActivity login = Flow.typeLogin("zhangsan", "123456");
        login.findViewById(R.id.head_right_bt).performClick();
        // peek leaves the intent queued, so the next line can take and check it.
        Flow.await(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(App.aCache.getAsString("cookie").contains("REMEMBERME="));
        assertEquals(440000, App.PRO_ID);
        assertEquals(440305, App.AERO_ID);
        assertFalse(Flow.sentPlain("/login_check"));
    }

    @Test
    public void unknownUserAndWrongPasswordAreRefused() {
        LoginActivity unknown = Flow.typeLogin("nobody", "123456");
        unknown.findViewById(R.id.head_right_bt).performClick();
        // The unknown user and the wrong password each end in their own toast, awaited because the
        // answer comes from the server.
        Flow.await(() -> "用户名不存在，请核对后提交!".equals(ShadowToast.getTextOfLatestToast()));

        LoginActivity wrong = Flow.typeLogin("zhangsan", "badpass");
        wrong.findViewById(R.id.head_right_bt).performClick();
        Flow.await(() -> "密码错误，请核对后提交!".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no activity.
        assertEquals(null, shadowOf(wrong).peekNextStartedActivity());
    }
}
