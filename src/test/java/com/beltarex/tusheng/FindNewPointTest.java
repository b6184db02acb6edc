/*
 * Robolectric tests of the new-point form, run against the superclass's test server with its
 * seeded user. One test fills in a point with a geocoded address, ratings and two photos, submits
 * it, checks the server stored both uploads, shares the line link and finds the point listed under
 * review. The other walks through the refusals: empty or blank name, no photo, no address, a
 * dismissed permission dialog, locating without permission, fix or address, and a server that is
 * down.
 */
package com.beltarex.tusheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.me.MyPointActivity;
import com.beltarex.tusheng.ui.tusheng.FindNewPointActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public class FindNewPointTest extends ServerTest {

    /** The device's geocoder: knows the address of one spot in Chengdu. */
    @Implements(Geocoder.class)
    public static class ChengduGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // A point more than 1e-4 degrees off in either coordinate gets no address. The second
            // test relies on this with 30.6, 104.1.
            if (Math.abs(lat - 30.6702) > 1e-4 || Math.abs(lng - 104.0556) > 1e-4) return List.of();
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "成都市青羊区窄巷子8号");
            return List.of(address);
        }
    }

    /**
     * Sets the GPS last known location, stamped with the current time, on the shadowed location
     * manager.
     */
    static void placeDevice(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static FindNewPointActivity open() {
        LineInfo line = LineReviewTest.line("1", "宽窄巷子慢游线");
        line.setLineurl("http://www.travel-share.example/?s=home/index/photos/lineid/1");
        Intent intent = new Intent(app(), FindNewPointActivity.class).putExtra("lineInfo", line);
        return Robolectric.buildActivity(FindNewPointActivity.class, intent).setup().get();
    }

    /**
     * Focuses the field before typing, then drains the main looper so any work the edit posted
     * runs before the next step.
     */
    static void type(FindNewPointActivity a, int id, String text) {
        EditText edit = a.findViewById(id);
        edit.requestFocus();
        edit.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(FindNewPointActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    @Config(shadows = ChengduGeocoder.class)
    public void newPointIsLocatedSubmittedAndShared() throws Exception {
        signInSeedUser();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        placeDevice(30.6702, 104.0556);

        FindNewPointActivity a = open();
        // the rules popup opens and closes
        a.findViewById(R.id.ll_active_rules).performClick();
        // The rules panel is a popup window, closed by its own close view.
        PopupWindow rules = shadowOf(app()).getLatestPopupWindow();
        assertTrue(rules.isShowing());
        rules.getContentView().findViewById(R.id.tv_close).performClick();
        assertFalse(rules.isShowing());

        type(a, R.id.edt_point_name, "窄巷子院落书店");
        type(a, R.id.edt_point_detail, "老院子里的独立书店，可以喝茶");
        a.findViewById(R.id.iv_local).performClick();
        // Progress shows while the lookup is pending. Idling the looper lets the geocoded address
        // arrive.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar2).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("成都市青羊区窄巷子8号", text(a, R.id.edt_point_address));
        // The locate icon is visible again after the lookup.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_local).getVisibility());
        ((RatingBar) a.findViewById(R.id.ratingBar_environmental_score)).setRating(4);
        ((RatingBar) a.findViewById(R.id.ratingBar_fun_score)).setRating(5);
        ((RadioButton) a.findViewById(R.id.radio_have)).setChecked(true);
        String photo = LineReviewTest.jpeg(); // picked again in a second round
        // The same photo picked twice still yields two uploads in the stored point, so duplicates
        // are not merged.
        LineReviewTest.pick(a, a.findViewById(R.id.recycler), photo);
        LineReviewTest.pick(a, a.findViewById(R.id.recycler), photo);

        a.findViewById(R.id.btn_submit).performClick();
        View success = a.findViewById(R.id.layout_success);
        // Submission completes asynchronously, hence waitFor. The progress dialog must already be
        // dismissed by then.
        waitFor(() -> success.getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String points = new String(new URL("http://www.newpoint.example/?s=api/line/getMyPoint&uid=1")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        // (?s) lets .* span newlines. The pattern needs exactly two photo names of the form up
        // followed by digits and .jpg.
        assertTrue(points, points.matches("(?s).*\"photos\":\\[\"up\\d+\\.jpg\",\"up\\d+\\.jpg\"].*"));

        // share to WeChat hands the line's link to the system chooser
        success.findViewById(R.id.iv_wx).performClick();
        // Sharing to WeChat starts a chooser that wraps a send intent carrying the line link.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("lineid/1"));
        success.findViewById(R.id.iv_close).performClick();
        // Closing the success panel finishes the form.
        assertTrue(a.isFinishing());

        // my discoveries now list the new point first, awaiting review
        MyPointActivity mine = Robolectric.buildActivity(MyPointActivity.class).setup().get();
        // Waits for two entries, then lays out the list and expects the new point first, in the
        // review state.
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        LineReviewTest.layout(list);
        assertEquals("窄巷子院落书店", LineReviewTest.text(list.getChildAt(0), R.id.tv_name));
        assertEquals("审核中……", LineReviewTest.text(list.getChildAt(0), R.id.tv_state));
    }

    @Test
    public void incompleteFormLocationFailuresAndServerDownAreRefused() throws Exception {
        signInSeedUser();
        FindNewPointActivity a = open();
        View submit = a.findViewById(R.id.btn_submit);
        submit.performClick(); // nothing entered, no field focused
        assertEquals("请输入新点的名称", ShadowToast.getTextOfLatestToast());
        // A name made only of spaces is refused like an empty one.
        type(a, R.id.edt_point_name, "  ");
        submit.performClick();
        assertEquals("请输入新点的名称", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edt_point_name, "玉林路小酒馆");
        submit.performClick();
        // Checks come in order: name first, then at least one photo, then the address.
        assertEquals("请上传至少1张图片", ShadowToast.getTextOfLatestToast());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LineReviewTest.pick(a, a.findViewById(R.id.recycler), LineReviewTest.jpeg());
        submit.performClick();
        assertEquals("请输入正确的新点地址", ShadowToast.getTextOfLatestToast());
        // Failed validation never opens the progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // the permission dialog dismissed: an empty answer is a refusal
        a.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[0]);
        // The refusal toast also appears for request code 2 when no result arrives.
        assertEquals("获取权限失败!", ShadowToast.getTextOfLatestToast());

        // locating: no permission, then no known location
        a.findViewById(R.id.iv_local).performClick();
        // Without location permission, the locate tap only shows this toast.
        assertEquals("因为你没有开启获取位置的权限，定位功能将无法使用。", ShadowToast.getTextOfLatestToast());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.findViewById(R.id.iv_local).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With permission but no known fix: a toast, an empty address and a progress bar set back
        // to INVISIBLE.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法获取有效定位依据"));
        assertEquals("", text(a, R.id.edt_point_address));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar2).getVisibility());
        placeDevice(30.6, 104.1); // located, but no address known for it: the field stays empty
        a.findViewById(R.id.iv_local).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(a, R.id.edt_point_address));
        submit.performClick();
        assertEquals("请输入正确的新点地址", ShadowToast.getTextOfLatestToast());

        // the server is down: the network error, and the form stays
        type(a, R.id.edt_point_address, "成都市武侯区玉林西路");
        // With the server stopped, the submit fails at the network level.
        server.stop();
        submit.performClick();
        waitFor(() -> "因网络错误，提交信息失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog closes and the success panel stays hidden, so the filled form remains for
        // another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.layout_success).getVisibility());
    }
}
