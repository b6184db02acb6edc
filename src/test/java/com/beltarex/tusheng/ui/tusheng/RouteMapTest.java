/*
 * Robolectric tests for the two route map screens, TuNeoActivity and TuActivity, run against the
 * local API server held in the inherited server field. Each test opens a screen with the intent
 * the app itself produces: a tap in MainActivity's line list, or in WaiToTravelActivity's trip
 * list. It then waits for the asynchronous loads and reads the BaiduMap's overlays, info window
 * and status through the static helpers. The counts, names and prices asserted come from the seed
 * data the server loads. assertOpens pops one started intent per click, so the button checks must
 * run in sequence on the same activity.
 */
package com.beltarex.tusheng.ui.tusheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ServerTest;
import com.beltarex.tusheng.bean.CouponsPoint;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.loginandregister.LoginActivity;
import com.beltarex.tusheng.ui.me.MyTuShengActivity;
import com.beltarex.tusheng.ui.me.WaiToTravelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tusheng.server.ApiServer;

public class RouteMapTest extends ServerTest {

    /** The route map intent MainActivity starts when the route at this position is tapped. */
    static Intent routeIntent(int position) throws Exception {
        // setup() runs create, start and resume, which starts the line list's load; the activity
        // is only used to capture the intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Clicking before the three seed lines arrive would find no child view to click.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // getChildAt indexes attached rows, so position matches the adapter position only while
        // the list is unscrolled and the row is laid out.
        laidOut(list).getChildAt(position).performClick();
        // Pops the intent Robolectric recorded for the click; it gives null if the click started
        // nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    static BaiduMap map(android.app.Activity a) {
        return ((MapView) a.findViewById(R.id.map)).getMap();
    }

    /**
     * Overlays also hold the background and the polyline, which are skipped; markers keep overlay
     * order, so index i is checked against benefit point i below.
     */
    static List<Marker> markers(BaiduMap map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) markers.add((Marker) o);
        }
        return markers;
    }

    static View infoWindow(BaiduMap map) {
        // Reads the info window's field named view by reflection; call it only while a window is
        // open, since getInfoWindow gives null otherwise (see the map click check).
        return ReflectionHelpers.getField(map.getInfoWindow(), "view");
    }

    static String infoWindowName(BaiduMap map) {
        return ((TextView) infoWindow(map).findViewById(R.id.tv_point_name)).getText().toString();
    }

    /**
     * Depth-first search for the first shown TextView whose text matches exactly, or null; isShown
     * also requires every ancestor to be visible, so hidden copies are skipped. It finds snackbar
     * messages and their action button.
     */
    static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Grants the location permission and makes this the device's last known GPS location. */
    static void setLocation(double lat, double lng) {
        // The grant goes on the application shadow, so every activity built afterwards in the test
        // sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Asserts the map is centred on the average of the route's points. */
    static void assertCentred(BaiduMap map, LineInfo line) {
        // Expected centre is the plain mean, e.g. latitudes 30.0 and 30.2 give 30.1; a route with
        // no points would give NaN, so callers pass routes that have points.
        double lat = 0, lng = 0;
        for (CouponsPoint p : line.getBenefits()) {
            lat += Double.parseDouble(p.getLat());
            lng += Double.parseDouble(p.getLng());
        }
        assertEquals(lat / line.getBenefits().size(), map.getMapStatus().target.latitude, 1e-9);
        assertEquals(lng / line.getBenefits().size(), map.getMapStatus().target.longitude, 1e-9);
    }

    static void idle() {
        // Runs the tasks already queued on the main looper, so work posted by background loads is
        // delivered before an assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts the click starts the activity (with the route) or, when signed out, the login. */
    static void assertOpens(android.app.Activity a, int viewId, Class<?> target, boolean signedIn) {
        // Each click should leave exactly one started intent, so the next assertOpens call sees
        // only its own.
        a.findViewById(viewId).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // When signed out the target class is ignored and the login screen is expected instead.
        assertEquals((signedIn ? target : LoginActivity.class).getName(), next.getComponent().getClassName());
        if (signedIn) {
            // The route handed on must be the one this screen was opened with, compared by lineid
            // only.
            assertEquals(((LineInfo) a.getIntent().getSerializableExtra("lineInfo")).getLineid(),
                    ((LineInfo) next.getSerializableExtra("lineInfo")).getLineid());
        } else {
            // The default of -1 makes a missing tag extra fail rather than pass.
            assertEquals(0, next.getIntExtra("tag", -1));
        }
    }

    @Test
    public void routeMapDrawsPointsStoryOnceAndGatesButtons() throws Exception {
        Intent in = routeIntent(0);
        LineInfo line = (LineInfo) in.getSerializableExtra("lineInfo");
        TuNeoActivity a = Robolectric.buildActivity(TuNeoActivity.class, in).setup().get();
        BaiduMap map = map(a);
        // Six overlays means background, polyline and four markers; the story view is loaded
        // separately, so both conditions are awaited.
        waitFor(() -> map.getOverlays().size() == 6 && a.storyView != null);
        // The loading dialog has to be closed once the route is drawn.
        assertFalse(a.mapDialog.isShowing());
        // background, polyline, and one marker per point; the first point's window is open
        List<Marker> markers = markers(map);
        assertEquals(4, markers.size());
        for (int i = 0; i < 4; i++) {
            CouponsPoint p = line.getBenefits().get(i);
            assertEquals(Double.parseDouble(p.getLat()), markers.get(i).getPosition().latitude, 1e-9);
            assertEquals(Double.parseDouble(p.getLng()), markers.get(i).getPosition().longitude, 1e-9);
        }
        assertCentred(map, line);
        assertEquals("宽窄巷子", infoWindowName(map));
        assertEquals(View.VISIBLE, infoWindow(map).findViewById(R.id.btn_point_detail).getVisibility());
        // Calling the listener directly avoids simulating a touch on the map.
        a.onMarkerClick(markers.get(2));
        assertEquals("天府广场", infoWindowName(map));
        assertEquals(View.GONE, infoWindow(map).findViewById(R.id.btn_point_detail).getVisibility());
        // A tap on the map, even at a marker's position, closes the open info window.
        a.onMapClick(markers.get(2).getPosition());
        assertNull(map.getInfoWindow());
        // the points list
        RecyclerView points = a.findViewById(R.id.recycler);
        // The points list lives in no real window, so it is measured and laid out by hand; 4000
        // pixels of height lets all four rows attach.
        points.measure(0, 0);
        points.layout(0, 0, 1080, 4000);
        assertEquals(4, points.getChildCount());
        assertEquals("春熙路", ((TextView) points.getChildAt(3).findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals("图省价 ¥45", ((TextView) a.findViewById(R.id.tv_sheng_price)).getText().toString());
        // the line story, closable, and not shown the next time
        ViewGroup main = a.findViewById(R.id.main);
        // The story is shown by attaching storyView to the main layout; closing it detaches it.
        assertEquals(main, a.storyView.getParent());
        assertEquals(line.getLname(), ((TextView) a.storyView.findViewById(R.id.tv_line_title)).getText().toString());
        assertEquals("宽巷子、窄巷子、井巷子，三条老街藏着成都人的慢生活。",
                ((TextView) a.storyView.findViewById(R.id.tv_line_detail)).getText().toString());
        assertEquals(2, a.viewPager.getAdapter().getCount());
        a.storyView.findViewById(R.id.iv_close).performClick();
        assertNull(a.storyView.getParent());
        // A second screen for the same route must not show the story again.
        TuNeoActivity again = Robolectric.buildActivity(TuNeoActivity.class, in).setup().get();
        waitFor(() -> map(again).getOverlays().size() == 6);
        // The sleep lets a late story load finish, and idle delivers what it posted, so the null
        // check is not passed just by being too early.
        Thread.sleep(300);
        idle();
        assertNull(again.storyView);

        // signed out every button and the user menu lead to the login
        assertOpens(a, R.id.ll_review_num, LineReviewActivity.class, false);
        assertOpens(a, R.id.ll_find_new_point, FindNewPointActivity.class, false);
        assertOpens(a, R.id.tv_want_to_go, GoTravelActivity.class, false);
        // A RoboMenuItem carrying the id stands in for a tap on the toolbar's user item.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_user));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Signing in on the same activity changes where the buttons lead without rebuilding it.
        signInSeedUser();
        assertOpens(a, R.id.ll_review_num, LineReviewActivity.class, true);
        assertOpens(a, R.id.ll_find_new_point, FindNewPointActivity.class, true);
        assertOpens(a, R.id.tv_want_to_go, GoTravelActivity.class, true);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_user));
        assertEquals(MyTuShengActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void travelingNowOpensTheOlderRouteMap() throws Exception {
        signInSeedUser();
        WaiToTravelActivity w = Robolectric.buildActivity(WaiToTravelActivity.class).setup().get();
        RecyclerView list = w.findViewById(R.id.recyclerView);
        // The seed user has two trips; row 0 supplies the intent TuActivity is opened with.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        laidOut(list).getChildAt(0).performClick();
        Intent in = shadowOf(w).getNextStartedActivity();
        LineInfo line = (LineInfo) in.getSerializableExtra("lineInfo");

        // the location permission is asked for; refused, a toast says my location stays off the map
        TuActivity refused = Robolectric.buildActivity(TuActivity.class, in).setup().get();
        // TuActivity asks for fine location during setup.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED; request code 1 matches the request the screen
        // made.
        refused.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        assertEquals("没有定位权限，将不会在地图上显示您的位置", ShadowToast.getTextOfLatestToast());
        // granted, my location is on the map
        TuActivity t = Robolectric.buildActivity(TuActivity.class, in).setup().get();
        // The location is set before the grant result arrives, so the screen finds it when it
        // reacts to the grant.
        setLocation(30.65, 104.06);
        // 0 is PackageManager.PERMISSION_GRANTED.
        t.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        BaiduMap map = map(t);
        waitFor(() -> map.getOverlays().size() == 6);
        List<Marker> markers = markers(map);
        assertEquals(Double.parseDouble(line.getBenefits().get(3).getLat()), markers.get(3).getPosition().latitude, 1e-9);
        assertCentred(map, line);
        assertEquals("武侯祠", infoWindowName(map));
        t.onMarkerClick(markers.get(1));
        assertEquals("锦里古街", infoWindowName(map));
        assertEquals(line.getLname(), t.getSupportActionBar().getTitle().toString());
        // The location dot is set asynchronously, after the route overlays.
        waitFor(() -> map.getLocationData() != null);
        assertEquals(30.65, map.getLocationData().latitude, 1e-9);
        assertEquals(104.06, map.getLocationData().longitude, 1e-9);

        assertOpens(t, R.id.ll_review_num, LineReviewActivity.class, true);
        assertOpens(t, R.id.ll_find_new_point, FindNewPointActivity.class, true);
        assertOpens(t, R.id.tv_want_to_go, GoTravelActivity.class, true);
        // Clearing the user on the application makes the next click behave as signed out, with no
        // reload of the screen.
        app().setUserInfo(null);
        assertOpens(t, R.id.tv_want_to_go, GoTravelActivity.class, false);
    }

    @Test
    public void routePointsFailureShowsRetrySnackbar() throws Exception {
        Intent in = routeIntent(2);
        // The port is kept so the restarted server listens where the app already sends its
        // requests.
        int port = server.getPort();
        // Stopping before the screen opens makes its first points load fail.
        server.stop();
        TuNeoActivity a = Robolectric.buildActivity(TuNeoActivity.class, in).setup().get();
        waitFor(() -> findText(a.getWindow().getDecorView(), "获取路线信息失败，因网络错误") != null);
        assertFalse(a.mapDialog.isShowing());
        // A failed load leaves the map with no overlays at all.
        assertTrue(map(a).getOverlays().isEmpty());
        // the server is back: retry draws the route
        server = new ApiServer(port, new File("stubs/server/seed.json"));
        server.start();
        // The retry action is found by its label among the snackbar's views.
        findText(a.getWindow().getDecorView(), "重试").performClick();
        // Route 2 draws background, polyline and three markers.
        waitFor(() -> map(a).getOverlays().size() == 5);
        assertEquals("大熊猫繁育研究基地", infoWindowName(map(a)));

        // a route the server does not know: its message on the snackbar
        LineInfo gone = (LineInfo) in.getSerializableExtra("lineInfo");
        gone.setLineid("99");
        TuNeoActivity b = Robolectric.buildActivity(TuNeoActivity.class,
                new Intent(a, TuNeoActivity.class).putExtra("lineInfo", gone)).setup().get();
        // The server's own message for an unknown route appears on the snackbar.
        waitFor(() -> findText(b.getWindow().getDecorView(), "没有这条路线") != null);
        assertFalse(b.mapDialog.isShowing());
    }

    @Test
    public void routeWithoutBenefitPointsStillDrawsItsLine() throws Exception {
        LineInfo line = (LineInfo) routeIntent(1).getSerializableExtra("lineInfo");
        // Points are removed from the route before either screen receives it.
        line.getBenefits().clear();
        Intent in = new Intent(app(), TuNeoActivity.class).putExtra("lineInfo", line);
        TuNeoActivity a = Robolectric.buildActivity(TuNeoActivity.class, in).setup().get();
        waitFor(() -> !a.mapDialog.isShowing());
        // Without points only the background and the polyline remain, so no marker is added.
        assertEquals(2, map(a).getOverlays().size()); // background and polyline
        // TuActivity has to handle a route with no points in the same way.
        TuActivity t = Robolectric.buildActivity(TuActivity.class, in).setup().get();
        waitFor(() -> !t.mapDialog.isShowing());
        assertEquals(2, map(t).getOverlays().size());
    }
}
