/*
 * Tests the coupon screen of the user centre, which shows one package's coupons in two tabs,
 * usable and used, against the server's seed data. seedPackageIntent signs in the seed user, opens
 * the package list through MeScreenTest's helpers, checks its single row and taps it, returning
 * the intent that tap started. openSeedPackage builds MyCouponsActivity from that intent and keeps
 * the controller so the screen can be recreated. tab selects a page and waits for its list to
 * fill. The tests cover the usable coupon's code dialog, the used tab, a shop confirmation after
 * rotation, and leaving while the load hangs.
 */
package com.beltarex.tusheng.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.CouponsPackage;
import com.beltarex.tusheng.ui.me.mycoupons.MyCouponsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class CouponsTest extends MeScreenTest {

    /**
     * Set by openSeedPackage; the rotation test recreates the activity through it.
     */
    private ActivityController<MyCouponsActivity> controller;

    /** Opens the seed user's one coupon package (line 1) from the package list. */
    private MyCouponsActivity openSeedPackage() throws Exception {
        controller = Robolectric.buildActivity(MyCouponsActivity.class, seedPackageIntent()).setup();
        return controller.get();
    }

    /** Taps the seed user's one coupon package in the package list; the intent it starts. */
    private Intent seedPackageIntent() throws Exception {
        signInSeedUser();
        CouponsPackageActivity packages = openFromUserCentre(R.id.fl_my_coupon_package);
        RecyclerView list = listOf(packages.findViewById(R.id.loading_data_layout));
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("宽窄巷子慢游线", text(row, R.id.tv_name));
        assertEquals("获券时间：2024-05-18 10:25:00", text(row, R.id.tv_time));
        row.performClick();
        Intent intent = shadowOf(packages).getNextStartedActivity();
        assertEquals(MyCouponsActivity.class.getName(), intent.getComponent().getClassName());
        // The package travels as a Serializable in the param extra; its line id of 1 is the seed
        // package that the later asserts rely on.
        assertEquals("1", ((CouponsPackage) intent.getSerializableExtra("param")).getLineid());
        return intent;
    }

    private static RecyclerView tab(MyCouponsActivity coupons, int position) throws Exception {
        ViewPager pager = coupons.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        // Running queued main-thread work lets the pager set up the selected page, so the page's
        // view exists when it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Requires at least one row, so this helper suits only tabs whose seed data is non-empty.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return listOf(page);
    }

    @Test
    public void packageListOpensItsCoupons() throws Exception {
        MyCouponsActivity coupons = openSeedPackage();
        TabLayout tabs = coupons.findViewById(R.id.tabs);
        assertEquals("可使用", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("已使用", String.valueOf(tabs.getTabAt(1).getText()));
        RecyclerView usable = tab(coupons, 0);
        assertEquals(1, usable.getAdapter().getItemCount());
        assertEquals("春熙路", text(usable.getChildAt(0), R.id.tv_name));
        assertEquals("使用", text(usable.getChildAt(0), R.id.tv_state));
    }

    @Test
    public void usableCouponShowsItsCodeUntilTheShopConfirms() throws Exception {
        MyCouponsActivity coupons = openSeedPackage();
        tab(coupons, 0).getChildAt(0).performClick();
        // codeDialog is read as a field of the activity; clicking a usable row is what shows it.
        assertTrue(coupons.codeDialog.isShowing());
        View code = coupons.codeDialog.findViewById(R.id.tv_code);
        assertEquals("优惠码:20240519", ((TextView) code).getText().toString());
        assertNotNull(((ImageView) coupons.codeDialog.findViewById(R.id.iv_qr_code)).getDrawable());

        // A long press on the code text copies the bare code, without its label, to the clipboard.
        code.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("20240519", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制优惠码", ShadowToast.getTextOfLatestToast());

        // The dismiss broadcast is delivered on the main looper, so the looper must be idled
        // before the dialog state and the toast can be checked.
        app().sendBroadcast(new Intent(MyCouponsActivity.DIALOG_DISMISS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(coupons.codeDialog.isShowing());
        assertEquals("验证通过,谢谢您使用图省!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usedCouponOffersNoCode() throws Exception {
        MyCouponsActivity coupons = openSeedPackage();
        RecyclerView used = tab(coupons, 1);
        assertEquals(1, used.getAdapter().getItemCount());
        View row = used.getChildAt(0);
        assertEquals("宽窄巷子", text(row, R.id.tv_name));
        assertEquals("已使用", text(row, R.id.tv_state));
        row.performClick();
        // A used coupon's row never builds the dialog, so the field stays null and no dialog of
        // any kind was shown.
        assertNull(coupons.codeDialog);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shopConfirmationAfterRotationRefreshesTheCoupons() throws Exception {
        MyCouponsActivity coupons = openSeedPackage();
        tab(coupons, 0).getChildAt(0).performClick();
        // recreate destroys the activity and builds a new one, as a rotation does. The broadcast
        // arrives only afterwards, so the new instance must handle it for the toast to appear.
        coupons = controller.recreate().get();
        app().sendBroadcast(new Intent(MyCouponsActivity.DIALOG_DISMISS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证通过,谢谢您使用图省!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tab(coupons, 1).getAdapter().getItemCount());
    }

    @Test
    public void leavingWhileTheCouponsLoadIsNoCrashWhenTheLoadFails() throws Exception {
        Intent intent = seedPackageIntent();
        // Port 0 picks a free port, and pointing http.proxyPort at it sends the app's HTTP
        // requests to that socket.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the requests and answers none
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            // The screen runs its whole life, through to destroy, while its load is still pending.
            Robolectric.buildActivity(MyCouponsActivity.class, intent).setup().pause().stop().destroy();
        }
        // After the socket closes, the wait and the idle let the failed load report back to the
        // destroyed screen; the test passes if that throws nothing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
