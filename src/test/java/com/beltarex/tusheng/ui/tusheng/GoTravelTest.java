package com.beltarex.tusheng.ui.tusheng;

import static com.beltarex.tusheng.ui.tusheng.RouteMapTest.idle;
import static com.beltarex.tusheng.ui.tusheng.RouteMapTest.routeIntent;
import static com.beltarex.tusheng.ui.tusheng.RouteMapTest.setLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ServerTest;
import com.beltarex.tusheng.bean.CouponsPackage;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.me.mycoupons.MyCouponsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GoTravelTest extends ServerTest {

    /** Signs in and taps "want to go" on the route map of the route at this position of the list. */
    private Intent goTravelIntent(int position) throws Exception {
        signInSeedUser();
        TuNeoActivity map = Robolectric.buildActivity(TuNeoActivity.class, routeIntent(position)).setup().get();
        map.findViewById(R.id.tv_want_to_go).performClick();
        // The returned intent is consumed from the map activity, so a test must call this only
        // once.
        return shadowOf(map).getNextStartedActivity();
    }

    private static String text(GoTravelActivity g, int id) {
        return ((TextView) g.findViewById(id)).getText().toString();
    }

    @Test
    public void likeStartGetCouponsShareAndNavigate() throws Exception {
        Intent in = goTravelIntent(2);
        GoTravelActivity g = Robolectric.buildActivity(GoTravelActivity.class, in).setup().get();
        // Waiting for both the like count and the hidden loading dialog makes sure the screen's
        // loading has finished before any tap.
        waitFor(() -> text(g, R.id.tv_enjoy_num).equals("302") && !g.loadingDialog.isShowing());
        assertEquals("2", text(g, R.id.tv_coupon_package_number));
        // The coupon count stays invisible until coupons are taken.
        assertEquals(View.INVISIBLE, g.couponsNumTextView.getVisibility());
        View enjoy = g.findViewById(R.id.iv_enjoy);
        View go = g.findViewById(R.id.ll_action_go);
        assertTrue(enjoy.isEnabled());
        assertTrue(go.isEnabled());

        enjoy.performClick();
        waitFor(() -> text(g, R.id.tv_enjoy_num).equals("303"));
        // After a like, the like button is disabled.
        assertFalse(enjoy.isEnabled());
        // get the coupons: they fly to the package, then My coupons opens
        g.findViewById(R.id.ll_get_coupons).performClick();
        // Taking coupons plays an animation first, so MyCouponsActivity starts only later; the
        // test waits for it.
        waitFor(() -> shadowOf(g).peekNextStartedActivity() != null);
        Intent coupons = shadowOf(g).getNextStartedActivity();
        assertEquals(MyCouponsActivity.class.getName(), coupons.getComponent().getClassName());
        assertEquals("3", ((CouponsPackage) coupons.getSerializableExtra("param")).getLineid());
        assertEquals(View.VISIBLE, g.couponsNumTextView.getVisibility());
        // start travelling
        go.performClick();
        waitFor(() -> !go.isEnabled());

        // the server keeps it all: the screen opened again shows liked, travelling, coupons taken
        GoTravelActivity again = Robolectric.buildActivity(GoTravelActivity.class, in).setup().get();
        waitFor(() -> text(again, R.id.tv_enjoy_num).equals("303") && !again.findViewById(R.id.ll_action_go).isEnabled()
                && again.couponsNumTextView.getVisibility() == View.VISIBLE);
        assertFalse(again.findViewById(R.id.iv_enjoy).isEnabled());
        again.findViewById(R.id.ll_get_coupons).performClick();
        // With the coupons already taken, the tap opens My coupons at once, without waiting.
        assertEquals(MyCouponsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // share: Android's chooser with the route's link
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        g.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("熊猫生态线", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text links to the route's page by its line id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("?s=home/index/photos/lineid/3"));

        // navigate to a point with no map app: the web navigation from my location
        setLocation(30.70, 104.10);
        g.onOptionsItemSelected(new RoboMenuItem(R.id.action_navigation));
        ListView points = g.couponPointDialog.getListView();
        // The route has three points, and item 1 is "东郊记忆".
        assertEquals(3, points.getAdapter().getCount());
        assertEquals("东郊记忆", points.getAdapter().getItem(1));
        // The click passes a null view, with position 1 and id 1.
        points.performItemClick(null, 1, 1);
        assertFalse(g.couponPointDialog.isShowing());
        waitFor(() -> shadowOf(g).peekNextStartedActivity() != null);
        Intent nav = shadowOf(g).getNextStartedActivity();
        assertEquals(MapNavigationActivity.class.getName(), nav.getComponent().getClassName());
        String url = nav.getStringExtra("url");
        // The origin is the set location printed as a double, so 30.70 becomes "30.7"; the
        // destination carries the point's coordinates and its URI-encoded name.
        assertTrue(url, url.contains("origin=latlng:30.7,104.1|") && url.contains("destination=latlng:30.6762,104.1318|name:" + Uri.encode("东郊记忆") + "&"));
        MapNavigationActivity web = Robolectric.buildActivity(MapNavigationActivity.class, nav).setup().get();
        // The web screen loads the "url" extra exactly as given.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void likingTwiceAndServerDown() throws Exception {
        Intent in = goTravelIntent(2);
        GoTravelActivity g = Robolectric.buildActivity(GoTravelActivity.class, in).setup().get();
        waitFor(() -> text(g, R.id.tv_enjoy_num).equals("302"));
        // a second tap before the first answer: liked once, then told so
        g.findViewById(R.id.iv_enjoy).performClick();
        g.findViewById(R.id.iv_enjoy).performClick();
        waitFor(() -> "您已喜欢过这条路线了".equals(ShadowToast.getTextOfLatestToast()) && text(g, R.id.tv_enjoy_num).equals("303"));
        // Only one toast is shown in all, and the count goes up once, so the second tap only
        // reports the earlier like.
        assertEquals(1, ShadowToast.shownToastCount());

        server.stop();
        GoTravelActivity down = Robolectric.buildActivity(GoTravelActivity.class, in).setup().get();
        // The loading dialog is dismissed even when loading fails.
        waitFor(() -> !down.loadingDialog.isShowing());
        // With nothing loaded, the like button stays enabled.
        assertTrue(down.findViewById(R.id.iv_enjoy).isEnabled());
        down.findViewById(R.id.iv_enjoy).performClick();
        waitFor(() -> "因网络问题，与服务器通信失败。请重试！".equals(ShadowToast.getTextOfLatestToast()));
        down.findViewById(R.id.ll_action_go).performClick();
        waitFor(() -> "因网络错误，出行路线失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(down.loadingDialog.isShowing());
        // A failed start leaves the go button enabled so the user can retry.
        assertTrue(down.findViewById(R.id.ll_action_go).isEnabled());
        down.findViewById(R.id.ll_get_coupons).performClick();
        waitFor(() -> "因网络错误，领取优惠券失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(down.loadingDialog.isShowing());
        assertEquals(View.INVISIBLE, down.couponsNumTextView.getVisibility());
        // Failed coupons show no count and start no screen.
        assertEquals(null, shadowOf(down).getNextStartedActivity());
    }

    @Test
    public void navigationWithoutLocationOrWithMapAppsAndShareWithoutPermission() throws Exception {
        // Position 0's route is used here; its first point is passed to startNavigation directly.
        Intent in = goTravelIntent(0);
        GoTravelActivity g = Robolectric.buildActivity(GoTravelActivity.class, in).setup().get();
        // started before the points dialog was ever shown: located all the same
        g.startNavigation(((LineInfo) in.getSerializableExtra("lineInfo")).getBenefits().get(0));
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法获取有效定位依据导致定位失败"));
        // The toasts are reset so the next check reads only the new toast.
        ShadowToast.reset();
        // no location known
        g.onOptionsItemSelected(new RoboMenuItem(R.id.action_navigation));
        g.couponPointDialog.getListView().performItemClick(null, 0, 0);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法获取有效定位依据导致定位失败"));
        assertEquals(null, shadowOf(g).getNextStartedActivity());

        // map apps installed: choose among them; AMap gets the point's coordinates
        shadowOf(g.getPackageManager()).addPackage("com.autonavi.minimap");
        shadowOf(g.getPackageManager()).addPackage("com.baidu.BaiduMap");
        shadowOf(g.getPackageManager()).addPackage("com.google.android.apps.maps");
        setLocation(30.66, 104.07);
        g.onOptionsItemSelected(new RoboMenuItem(R.id.action_navigation));
        g.couponPointDialog.getListView().performItemClick(null, 2, 2);
        // The app chooser is the first dialog after the points dialog, and the test waits for it
        // to show.
        waitFor(() -> ShadowDialog.getLatestDialog() != g.couponPointDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, apps.getAdapter().getCount());
        // Each row's own view is clicked, so each row must carry its own click handler.
        apps.getAdapter().getView(0, null, apps).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent amap = shadowOf(g).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertEquals(Intent.ACTION_VIEW, amap.getAction());
        // AMap gets point 2's coordinates, not the user's location.
        assertTrue(amap.getDataString(), amap.getDataString().contains("lat=30.6574&lon=104.0658"));
        // Baidu and Google maps get the point's name, encoded
        String name = Uri.encode("天府广场");
        // Rows keep working after the chooser is dismissed, so the Baidu and Google intents can be
        // taken from the same adapter.
        apps.getAdapter().getView(1, null, apps).performClick();
        String baidu = shadowOf(g).getNextStartedActivity().getDataString();
        assertTrue(baidu, baidu.contains("|name:" + name + "&region="));
        apps.getAdapter().getView(2, null, apps).performClick();
        // The Google URI ends with the encoded name in brackets, followed by its zoom and language
        // settings.
        assertTrue(shadowOf(g).getNextStartedActivity().getDataString().endsWith("(" + name + ")&z=17&hl=en"));

        // share without the storage permission: asked; refused, a toast, and the chooser all the same
        g.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(g).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(g).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED.
        g.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("没有获取相应权限，部分分享功能无法使用。", ShadowToast.getTextOfLatestToast());
        // Even after the refusal, the share chooser still opens.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(g).getNextStartedActivity().getAction());
    }
}
