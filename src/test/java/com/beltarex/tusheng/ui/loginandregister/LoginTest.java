/*
 * Drives the login screen against the local server. A correct login finishes the screen, stores
 * the user and keeps an encoded password for automatic sign-in on the next start. Other tests
 * check how the login button's enabling and each kind of failure are shown. Helpers type into
 * TextInputLayouts, read an input's error, and find snackbar text by searching the window's view
 * tree, so every outcome can be checked with plain views.
 */
package com.beltarex.tusheng.ui.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.tusheng.Des3;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ServerTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTest {

    /** The login screen as the main screen's menu opens it. */
    static LoginActivity openLogin() {
        // Tag 0 is the value the main menu sends when it opens login.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("tag", 0);
        return Robolectric.buildActivity(LoginActivity.class, in).setup().get();
    }

    static void type(Activity a, int inputLayout, String text) {
        ((TextInputLayout) a.findViewById(inputLayout)).getEditText().setText(text);
    }

    static String error(Activity a, int inputLayout) {
        TextInputLayout l = a.findViewById(inputLayout);
        // Returns null both when errors are disabled on the layout and when no error text is set,
        // so a cleared error and no error read the same.
        return l.isErrorEnabled() && l.getError() != null ? l.getError().toString() : null;
    }

    /** Text of the snackbar the screen shows, or null. */
    static String snackbar(Activity a) {
        TextView t = find(a.getWindow().getDecorView());
        return t == null ? null : t.getText().toString();
    }

    private static TextView find(View v) {
        // Depth-first search from the decor view. The first view with the snackbar text id wins,
        // and null means no snackbar is attached.
        if (v.getId() == R.id.snackbar_text) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Opens the login screen, enters phone and password and taps login. */
    static LoginActivity login(String phone, String password) {
        LoginActivity a = openLogin();
        type(a, R.id.input_user, phone);
        type(a, R.id.input_psd, password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void loginSignsInAndIsRestoredOnNextStart() throws Exception {
        LoginActivity a = login("13800000000", "123456");
        // The screen finishes only after a successful answer, so waiting for that also waits for
        // the request.
        waitFor(a::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("1", app().getUserInfo().getUid());
        assertEquals("13800000000", app().getUserInfo().getuName());

        SharedPreferences pref = app().getSharedPreferences("auto_sign_in", Context.MODE_PRIVATE);
        assertTrue(pref.getBoolean("auto_sign_in", false));
        // the password is kept only as the login sends it, never as typed
        assertEquals(Des3.encode("123456"), pref.getString("psd", null));
        // the next start of the app restores the user from the preferences
        app().setUserInfo(null);
        app().onCreate();
        assertEquals("1", app().getUserInfo().getUid());
        assertEquals("小图", app().getUserInfo().getNikeName());
    }

    @Test
    public void loginRulesAndErrors() throws Exception {
        LoginActivity a = openLogin();
        View button = a.findViewById(R.id.btn_login);
        assertFalse(button.isEnabled());
        // Ten digits keep the button off, and so does a five-character password below. Only eleven
        // digits together with six characters enable it.
        type(a, R.id.input_user, "1380000000");
        type(a, R.id.input_psd, "123456");
        assertFalse(button.isEnabled());
        type(a, R.id.input_user, "13800000000");
        type(a, R.id.input_psd, "12345");
        assertFalse(button.isEnabled());
        type(a, R.id.input_psd, "123456");
        assertTrue(button.isEnabled());

        // not a mobile number: shown on the phone input, nothing sent
        type(a, R.id.input_user, "12800000000");
        button.performClick();
        assertEquals("请输入正确的手机号码", error(a, R.id.input_user));
        assertFalse(a.isFinishing());
        assertNull(app().getUserInfo());

        // 1000: unknown phone, on the phone input
        type(a, R.id.input_user, "13900000009");
        button.performClick();
        waitFor(() -> "该手机号尚未注册".equals(error(a, R.id.input_user)));

        // 1001: wrong password, as a snackbar
        LoginActivity b = login("13800000000", "654321");
        waitFor(() -> "密码错误".equals(snackbar(b)));
        assertFalse(b.isFinishing());
        assertNull(app().getUserInfo());

        // server down: network failure snackbar
        server.stop();
        LoginActivity c = login("13800000000", "123456");
        waitFor(() -> "登录失败，因网络错误".equals(snackbar(c)));
        assertFalse(c.isFinishing());
        assertNull(app().getUserInfo());

        // any other result: the progress closes and the server's message shows
        HttpServer other = answeringWith("{\"ret\":1002,\"msg\":\"账号已冻结\"}");
        LoginActivity d = login("13800000000", "123456");
        waitFor(() -> "账号已冻结".equals(snackbar(d)));
        // dialog is read straight from the screen, which this same-package test can reach. The
        // progress must be closed once the message shows.
        assertFalse(d.dialog.isShowing());
        // stop(0) closes the extra server at once. The main server is stopped after the test.
        other.stop(0);
    }
}
