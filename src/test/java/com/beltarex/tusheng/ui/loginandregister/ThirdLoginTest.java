/*
 * Covers sign-in through the three platform buttons on the login screen. A first sign-in with an
 * account the server does not know opens ThirdUserPhoneActivity, with the button's index as the
 * "type" extra, where a phone must be bound by SMS code. Binding signs the user in and closes both
 * screens. A later tap on the same button signs in straight away with the bound phone. firstLogin
 * and enterPhoneAndCode share these steps, and both expect nobody to be signed in when they start.
 */
package com.beltarex.tusheng.ui.loginandregister;

import static com.beltarex.tusheng.ui.loginandregister.LoginTest.error;
import static com.beltarex.tusheng.ui.loginandregister.LoginTest.openLogin;
import static com.beltarex.tusheng.ui.loginandregister.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ServerTest;
import com.beltarex.tusheng.bean.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ThirdLoginTest extends ServerTest {

    /** Taps a platform's button on the login screen; a new account is sent on to bind a phone. */
    private static ThirdUserPhoneActivity firstLogin(LoginActivity login, int button, int type) throws Exception {
        login.findViewById(button).performClick();
        // The platform sign-in answers later, so the test waits for the next activity before
        // taking it; getNextStartedActivity would otherwise find nothing.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ThirdUserPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra("type", -1));
        // Nobody is signed in until a phone is bound, which is why callers clear the user first.
        assertNull(app().getUserInfo());
        return Robolectric.buildActivity(ThirdUserPhoneActivity.class, next).setup().get();
    }

    private void enterPhoneAndCode(ThirdUserPhoneActivity a, String phone, boolean rightCode) throws Exception {
        type(a, R.id.input_user, phone);
        a.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> server.lastCode(phone) != null);
        String code = server.lastCode(phone);
        // With rightCode false, the typed code is 1111 if the issued one is 0000 and 0000
        // otherwise, so it is always wrong.
        type(a, R.id.input_code, rightCode ? code : code.equals("0000") ? "1111" : "0000");
        a.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void qqWechatWeiboLoginBindPhoneThenSignInDirectly() throws Exception {
        int[] buttons = {R.id.qq_login, R.id.wx_login, R.id.wb_login};
        UserInfo.LoginType[] kinds = {UserInfo.LoginType.QQ, UserInfo.LoginType.WEIXIN, UserInfo.LoginType.WEIBO};
        // Indexes 0, 1 and 2 pair each button with its LoginType and with the type extra that
        // firstLogin expects. Each phone ends in its index (13700000000, ...01 and ...02), which
        // keeps the three bindings apart.
        for (int type = 0; type < 3; type++) {
            String phone = "1370000000" + type;
            app().setUserInfo(null);
            LoginActivity login = openLogin();
            ThirdUserPhoneActivity bind = firstLogin(login, buttons[type], type);
            enterPhoneAndCode(bind, phone, true);
            waitFor(bind::isFinishing);
            assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
            UserInfo user = app().getUserInfo();
            assertEquals(phone, user.getuName());
            assertEquals(kinds[type], user.getLoginType());
            // back on the login screen, which closes with the user signed in
            shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            assertTrue(login.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

            // the same account again: signed in directly, with the phone the server keeps
            app().setUserInfo(null);
            LoginActivity again = openLogin();
            again.findViewById(buttons[type]).performClick();
            waitFor(again::isFinishing);
            // Nothing else was started, so a known account skips the bind screen.
            assertNull(shadowOf(again).getNextStartedActivity());
            // The uid must match the first sign-in, which shows that the same account was found
            // rather than a new one created.
            assertEquals(user.getUid(), app().getUserInfo().getUid());
            assertEquals(phone, app().getUserInfo().getuName());
            assertEquals(kinds[type], app().getUserInfo().getLoginType());
        }
    }

    @Test
    public void bindPhoneRulesAndErrors() throws Exception {
        ThirdUserPhoneActivity a = firstLogin(openLogin(), R.id.qq_login, 0);
        // button enabling: 11-char phone and a 4-char code
        type(a, R.id.input_user, "1370000000");
        type(a, R.id.input_code, "1234");
        assertFalse(a.findViewById(R.id.btn_register).isEnabled());
        type(a, R.id.input_user, "13700000000");
        type(a, R.id.input_code, "123");
        assertFalse(a.findViewById(R.id.btn_register).isEnabled());
        type(a, R.id.input_code, "1234");
        assertTrue(a.findViewById(R.id.btn_register).isEnabled());

        // bad phone: on the phone input, no code sent
        type(a, R.id.input_user, "11700000000");
        a.findViewById(R.id.btn_get_code).performClick();
        assertEquals("请输入正确的手机号码", error(a, R.id.input_user));

        // 1003: wrong code, on the code input
        enterPhoneAndCode(a, "13700000000", false);
        waitFor(() -> "验证码错误".equals(error(a, R.id.input_code)));

        // 1000: the phone belongs to another account, on the phone input
        ThirdUserPhoneActivity b = firstLogin(openLogin(), R.id.wx_login, 1);
        enterPhoneAndCode(b, "13800000000", true);
        waitFor(() -> "该手机号已绑定其他账号".equals(error(b, R.id.input_user)));
        assertFalse(b.isFinishing());
        assertNull(app().getUserInfo());
    }
}
