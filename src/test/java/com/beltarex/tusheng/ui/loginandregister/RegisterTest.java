/*
 * Drives the phone registration screen through Robolectric against the API server from ServerTest,
 * reaching it from the login screen as a user would. openRegister taps the login screen's register
 * link and builds the activity from the intent that tap started. requestCode types a phone, asks
 * for an SMS code and waits until the server has issued one; the tests then read that code back
 * from the server and type it in. One test walks a sign-up through to a later password login, and
 * the other checks when the register button enables and where each server error is shown.
 */
package com.beltarex.tusheng.ui.loginandregister;

import static com.beltarex.tusheng.ui.loginandregister.LoginTest.error;
import static com.beltarex.tusheng.ui.loginandregister.LoginTest.login;
import static com.beltarex.tusheng.ui.loginandregister.LoginTest.openLogin;
import static com.beltarex.tusheng.ui.loginandregister.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends ServerTest {

    /** Opens the register screen from the login screen. */
    private static RegisterActivity openRegister(LoginActivity login) {
        login.findViewById(R.id.btn_goto_register).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // Checks that the link targets RegisterActivity; the same intent is then handed to
        // buildActivity, so any extras it carries reach the new screen.
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    private void requestCode(Activity a, String phone) throws Exception {
        type(a, R.id.input_user, phone);
        a.findViewById(R.id.btn_get_code).performClick();
        // Polls the server rather than the UI, because the tests need the issued code's value and
        // not just the request.
        waitFor(() -> server.lastCode(phone) != null);
    }

    @Test
    public void registerWithSmsCodeSignsIn() throws Exception {
        LoginActivity login = openLogin();
        RegisterActivity a = openRegister(login);
        Button getCode = a.findViewById(R.id.btn_get_code);
        requestCode(a, "13912345678");
        // Once a code is out, the button turns off and counts down, so its text becomes a number
        // of seconds followed by the retry wording.
        waitFor(() -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("\\d+秒后重新获取"));

        type(a, R.id.input_code, server.lastCode("13912345678"));
        type(a, R.id.input_psd, "abcdef");
        a.findViewById(R.id.btn_register).performClick();
        waitFor(a::isFinishing);
        assertEquals("注册成功，已为您登录", ShadowToast.getTextOfLatestToast());
        assertEquals("13912345678", app().getUserInfo().getuName());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // back on the login screen, which closes too
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        // the server keeps the account: log in with it
        app().setUserInfo(null);
        LoginActivity again = login("13912345678", "abcdef");
        waitFor(again::isFinishing);
        assertEquals("13912345678", app().getUserInfo().getuName());
    }

    @Test
    public void registerRulesAndErrors() throws Exception {
        RegisterActivity a = openRegister(openLogin());
        Button register = a.findViewById(R.id.btn_register);
        Button getCode = a.findViewById(R.id.btn_get_code);
        type(a, R.id.input_code, "1234");
        type(a, R.id.input_psd, "abcdef");
        // Each field is typed one short of what the button accepts while the others stay valid: a
        // 10-digit phone, a 3-digit code or a 5-character password keeps it off, and 11, 4 and 6
        // turn it on.
        type(a, R.id.input_user, "1380000000");
        assertFalse(register.isEnabled());
        type(a, R.id.input_user, "13800000000");
        type(a, R.id.input_code, "123");
        type(a, R.id.input_psd, "abcdef");
        assertFalse(register.isEnabled());
        type(a, R.id.input_code, "1234");
        type(a, R.id.input_psd, "abcde");
        assertFalse(register.isEnabled());
        type(a, R.id.input_psd, "abcdef");
        assertTrue(register.isEnabled());

        // bad phone: no code is sent
        type(a, R.id.input_user, "10000000000");
        getCode.performClick();
        assertEquals("请输入正确的手机号码", error(a, R.id.input_user));

        // 1003: wrong code, on the code input
        requestCode(a, "13955555555");
        String code = server.lastCode("13955555555");
        // Picks a code that differs from the issued one: if the server sent 0000 the test types
        // 1111, and otherwise it types 0000.
        type(a, R.id.input_code, code.equals("0000") ? "1111" : "0000");
        register.performClick();
        waitFor(() -> "验证码错误".equals(error(a, R.id.input_code)));

        // 1000: phone already registered, on the phone input
        RegisterActivity b = openRegister(openLogin());
        requestCode(b, "13800000000");
        type(b, R.id.input_code, server.lastCode("13800000000"));
        type(b, R.id.input_psd, "abcdef");
        b.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "该手机号已注册".equals(error(b, R.id.input_user)));
        assertFalse(b.isFinishing());
        assertNull(app().getUserInfo());
    }
}
