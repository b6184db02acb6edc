/*
 * Exercises MyTuShengActivity, the user centre, against the test server: the nickname dialog, the
 * avatar picker, sign-out, and the buttons that open the other screens. Two private helpers drive
 * the shared flows: one opens the nickname dialog, the other answers the picture screen with one
 * temporary file. The tests cover a known user, a uid the server rejects, a stopped server and a
 * QQ user, who can change neither name nor avatar and signs out without the server. Most results
 * arrive asynchronously, so the tests wait on the text, toast or state they expect.
 */
package com.beltarex.tusheng.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ServerTest;
import com.beltarex.tusheng.bean.UserInfo;
import com.beltarex.tusheng.ui.me.mycoupons.MyCouponsActivity;
import com.beltarex.tusheng.ui.notification.NotificationActivity;
import com.beltarex.tusheng.ui.tool.SelectPictureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

public class MyTuShengTest extends ServerTest {

    /**
     * setup() takes the activity through create, start, resume and being made visible, so its
     * views and listeners exist before any click.
     */
    private static MyTuShengActivity open() {
        return Robolectric.buildActivity(MyTuShengActivity.class).setup().get();
    }

    /** Taps the name and returns the nickname dialog with its field. */
    private static AlertDialog nicknameDialog(MyTuShengActivity a) {
        a.findViewById(R.id.tv_user_name).performClick();
        // Tapping the name is expected to show an AlertDialog as the latest dialog; the cast fails
        // if it shows some other dialog type.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the avatar and answers the picture screen it starts with one picture. */
    private static void pickAvatar(MyTuShengActivity a) throws Exception {
        a.findViewById(R.id.civ_user).performClick();
        // This removes the recorded request, so a later call sees only requests started after it.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectPictureActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is asked for at most one picture.
        assertEquals(1, pick.intent.getIntExtra("intent_max_num", 0));
        // The file gets a ".jpg" suffix, and the nickname-and-avatar test checks that the uploaded
        // image URL keeps it.
        File photo = File.createTempFile("face", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The result is delivered to the activity's onActivityResult with the picked paths as a
        // string list under "intent_selected_picture".
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("intent_selected_picture", picked));
    }

    @Test
    public void nicknameAvatarAndSignOut() throws Exception {
        signInSeedUser();
        // Without this grant, tapping the avatar asks for storage permission instead of starting
        // the picker; nicknameAndAvatarRules covers that path.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final MyTuShengActivity a = open();
        final TextView name = a.findViewById(R.id.tv_user_name);
        assertEquals("图省旅客", name.getText().toString());

        AlertDialog d = nicknameDialog(a);
        EditText field = d.findViewById(R.id.edt);
        assertEquals("图省旅客", field.getText().toString());
        field.setText("新昵称");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "新昵称".equals(name.getText().toString()));
        // The change is checked on the server too, by posting for user 1's info directly.
        assertTrue(UserCentreFixture.post("s=api/user/userinfo&uid=1").contains("\"nickname\":\"新昵称\""));

        pickAvatar(a);
        waitFor(() -> app().getUserInfo().getHeadImgUrl() != null);
        String img = app().getUserInfo().getHeadImgUrl();
        assertTrue(img, img.endsWith(".jpg"));
        assertTrue(UserCentreFixture.post("s=api/user/userinfo&uid=1").contains("\"userimg\":\"" + img + "\""));
        // The stored auto sign-in user must hold the new image URL as well, or the next automatic
        // sign-in would bring back the old avatar.
        assertTrue(a.getSharedPreferences("auto_sign_in", 0).getString("user", "").contains(img));

        // A successful sign-out finishes the screen, shows a toast, clears the app's user, stops
        // push and removes the stored auto sign-in user.
        a.findViewById(R.id.fl_sign_out).performClick();
        waitFor(a::isFinishing);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertNull(app().getUserInfo());
        assertTrue(JPushInterface.isPushStopped(a));
        assertNull(a.getSharedPreferences("auto_sign_in", 0).getString("user", null));
    }

    @Test
    public void entriesStartTheirScreens() {
        signInSeedUser();
        MyTuShengActivity a = open();
        // The two arrays are parallel: ids[i] must start screens[i], so an entry added to one
        // needs its match at the same index in the other.
        int[] ids = {R.id.fl_my_footprint, R.id.ll_wish_list, R.id.ll_new_benefits, R.id.ll_all, R.id.ll_wait_to_travel,
                R.id.ll_to_be_evaluated, R.id.ll_residual_offer, R.id.fl_my_coupon_package, R.id.fl_my_tu_sheng, R.id.fl_setting};
        Class<?>[] screens = {MyTuShengFootprintActivity.class, WishListActivity.class, NewBenefitsActivity.class,
                MyAllActivity.class, WaiToTravelActivity.class, WaitToContentActivity.class, NotificationActivity.class,
                CouponsPackageActivity.class, MyPointActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            // Each click's intent is consumed here, so every pass checks only the activity its own
            // click started.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void nicknameAndAvatarRules() throws Exception {
        // The server rejects uid 999, so both the nickname change and the avatar upload fail.
        UserCentreFixture.signIn("999"); // no such user on the server
        MyTuShengActivity a = open();
        TextView name = a.findViewById(R.id.tv_user_name);

        AlertDialog d = nicknameDialog(a);
        EditText field = d.findViewById(R.id.edt);
        field.setText("");
        // An empty nickname disables the positive button.
        assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        field.setText("一二三四五六七八九");
        // The field keeps at most seven characters, so the nine-character input is cut to its
        // first seven.
        assertEquals("一二三四五六七", field.getText().toString());
        assertTrue(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "修改昵称失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The failed change leaves the name at its previous text, which is empty for this user.
        assertEquals("", name.getText().toString());

        // no storage permission: asked for, and a refusal is told
        a.findViewById(R.id.civ_user).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The request code is passed as 1 here; the activity has to accept that code for the
        // refusal toast to appear.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有权限，无法设置头像!", ShadowToast.getTextOfLatestToast());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pickAvatar(a);
        waitFor(() -> "修改头像失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed upload, the user's head image stays null.
        assertNull(app().getUserInfo().getHeadImgUrl());
    }

    @Test
    public void serverDown() throws Exception {
        signInSeedUser();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final MyTuShengActivity a = open();
        // The server stops only after the screen has opened, so the seed user's name is already
        // shown when the changes are tried.
        server.stop();

        AlertDialog d = nicknameDialog(a);
        ((EditText) d.findViewById(R.id.edt)).setText("离线");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "因网络错误，修改昵称失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("图省旅客", ((TextView) a.findViewById(R.id.tv_user_name)).getText().toString());

        pickAvatar(a);
        waitFor(() -> "因网络错误，修改头像失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.fl_sign_out).performClick();
        waitFor(() -> "因网络错误，退出登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed sign-out keeps the screen open and the user signed in.
        assertFalse(a.isFinishing());
        assertNotNull(app().getUserInfo());
    }

    @Test
    public void thirdPartyUser() {
        UserInfo qq = signInSeedUser();
        // Setting the login type to QQ on the signed-in user is enough to change the screen's
        // behaviour.
        qq.setLoginType(UserInfo.LoginType.QQ);
        MyTuShengActivity a = open();
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.tv_user_name).performClick();
        a.findViewById(R.id.civ_user).performClick();
        // Neither tap opened a dialog or started the picker.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(a).getNextStartedActivity());

        // No wait is needed, because this sign-out finishes at once, even with the server stopped.
        server.stop(); // a QQ sign-out needs no server
        a.findViewById(R.id.fl_sign_out).performClick();
        assertTrue(a.isFinishing());
        assertNull(app().getUserInfo());
        assertTrue(JPushInterface.isPushStopped(a));
    }
}
