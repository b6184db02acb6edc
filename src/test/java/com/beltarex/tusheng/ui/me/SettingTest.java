/*
 * Exercises SettingActivity, reached from the user centre's fl_setting entry: the push switch, the
 * cache size and its clearing, and the update check. The update test follows the whole chain: the
 * server offers version 1.1, a dialog confirms, UpdataService is started and run by hand, and the
 * downloaded file is handed to the package installer through a content URI. The last test sets the
 * app's own version to 1.1, so the check finds nothing newer.
 */
package com.beltarex.tusheng.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.service.UpdataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

public class SettingTest extends MeScreenTest {

    @Test
    public void pushSwitchStopsAndResumesPush() throws Exception {
        signInSeedUser();
        SettingActivity settings = openFromUserCentre(R.id.fl_setting);
        SwitchCompat push = settings.findViewById(R.id.switch_compat);
        // The switch starts checked while push is running.
        assertTrue(push.isChecked());
        push.performClick();
        assertTrue(JPushInterface.isPushStopped(app()));
        // The second screen reads the switch state left by the first, so it must open unchecked.
        SettingActivity again = openFromUserCentre(R.id.fl_setting);
        SwitchCompat pushAgain = again.findViewById(R.id.switch_compat);
        assertFalse(pushAgain.isChecked());
        pushAgain.performClick();
        assertFalse(JPushInterface.isPushStopped(app()));
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        File cached = new File(app().getCacheDir(), "img/cached.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // This writes 3 × 512 × 1024 = 1,572,864 bytes, exactly 1.5 × 1,048,576, which the
            // screen shows as "1.5MB".
            out.write(new byte[3 * 512 * 1024]);
        }
        signInSeedUser();
        SettingActivity settings = openFromUserCentre(R.id.fl_setting);
        TextView size = settings.findViewById(R.id.tv_cache);
        assertEquals("1.5MB", size.getText().toString());
        settings.findViewById(R.id.fl_clear_cache).performClick();
        // After clearing, the size reads "0.0KB" and the file is gone.
        assertEquals("0.0KB", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        signInSeedUser();
        SettingActivity settings = openFromUserCentre(R.id.fl_setting);
        settings.findViewById(R.id.fl_update).performClick();
        // The version check answers asynchronously, so the test waits for the dialog, whose title
        // carries the server's version.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本!(1.1)", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending work lets the "更新中" toast appear before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("更新中，请稍后", ShadowToast.getTextOfLatestToast());

        Intent start = shadowOf(settings).getNextStartedService();
        assertEquals(UpdataService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records a started service, so the test builds UpdataService with that
        // intent and runs its start command itself.
        Robolectric.buildService(UpdataService.class, start).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK reaches the installer through a content URI with a read grant, not a file path.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File downloaded = new File(app().getExternalFilesDir(null), "tusheng_update.apk");
        // Querying the URI must give the downloaded file's name and size, which ties the URI to
        // that file.
        try (Cursor file = app().getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(downloaded.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(downloaded.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        String apk = new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8);
        assertTrue(apk, apk.contains("version 1.1"));
    }

    @Test
    public void sameVersionIsTheNewest() throws Exception {
        // Setting the installed version to the server's 1.1 makes the check report the newest
        // version and show no dialog.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.1";
        signInSeedUser();
        SettingActivity settings = openFromUserCentre(R.id.fl_setting);
        TextView update = settings.findViewById(R.id.tv_update);
        settings.findViewById(R.id.fl_update).performClick();
        waitFor(() -> update.getText().toString().equals("已是最新版本"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
