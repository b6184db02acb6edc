/*
 * Exercises the reset-password screen, opened through the login screen's forgot-password link,
 * against the API server from ServerTest. A successful reset requests a code, reads it back from
 * the server and sets a new password. Two logins then prove the change: the old password is
 * refused and the new one signs in the account with uid 1. The error test covers the local phone
 * check, an unregistered number reported by the server, and a wrong code, which this screen shows
 * as a snackbar rather than on the code field.
 */
package com.beltarex.tusheng.ui.loginandregister;

import static com.beltarex.tusheng.ui.loginandregister.LoginTest.error;
import static com.beltarex.tusheng.ui.loginandregister.LoginTest.login;
import static com.beltarex.tusheng.ui.loginandregister.LoginTest.openLogin;
import static com.beltarex.tusheng.ui.loginandregister.LoginTest.snackbar;
import static com.beltarex.tusheng.ui.loginandregister.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswordTest extends ServerTest {

    /** Opens the reset screen from the login screen's "forgot password". */
    private static ResetPasswordActivity openReset() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_forget_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
    }

    @Test
    public void resetPasswordThenLoginWithIt() throws Exception {
        ResetPasswordActivity a = openReset();
        type(a, R.id.input_user, "13800000000");
        a.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> server.lastCode("13800000000") != null);
        type(a, R.id.input_code, server.lastCode("13800000000"));
        type(a, R.id.input_psd, "654321");
        // The reset screen uses the btn_register id for its submit button.
        a.findViewById(R.id.btn_register).performClick();
        waitFor(a::isFinishing);
        assertEquals("密码已重置，请用新密码登录", ShadowToast.getTextOfLatestToast());

        // Both logins go through the real login screen, so they also check that the server kept
        // the new password and dropped the old one.
        LoginActivity old = login("13800000000", "123456");
        waitFor(() -> "密码错误".equals(snackbar(old)));
        LoginActivity fresh = login("13800000000", "654321");
        waitFor(fresh::isFinishing);
        assertEquals("1", app().getUserInfo().getUid());
    }

    @Test
    public void resetErrors() throws Exception {
        ResetPasswordActivity a = openReset();
        // a comma is no digit: refused before anything is sent
        type(a, R.id.input_user, "1,800000000");
        a.findViewById(R.id.btn_get_code).performClick();
        assertEquals("请输入正确的手机号码", error(a, R.id.input_user));
        // 19x (like 16x) is a mobile number: sent, and the server answers
        type(a, R.id.input_user, "19900000009");
        a.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> "该手机号尚未注册".equals(error(a, R.id.input_user)));

        // 1000: unknown phone, on the phone input, and no code sent
        type(a, R.id.input_user, "13900000009");
        a.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> "该手机号尚未注册".equals(error(a, R.id.input_user)));
        // No code was stored for the unknown number, so the server refused before issuing one.
        assertNull(server.lastCode("13900000009"));

        // 1003: wrong code, as a snackbar; the password stays
        type(a, R.id.input_user, "13800000000");
        a.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> server.lastCode("13800000000") != null);
        // Uses the same 0000/1111 choice as elsewhere, so the typed code always differs from the
        // issued one.
        type(a, R.id.input_code, server.lastCode("13800000000").equals("0000") ? "1111" : "0000");
        type(a, R.id.input_psd, "654321");
        a.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "验证码错误".equals(snackbar(a)));
        assertFalse(a.isFinishing());
        // A failed reset leaves the old password working.
        LoginActivity login = login("13800000000", "123456");
        waitFor(login::isFinishing);
    }
}
