/*
 * Follows the path from the route list to a map point's shop page. The first route is opened on
 * the map screen, and the detail button in the shown info window is tapped. The test then checks
 * the web screen it starts: the URL it loads for that shop, its title, JavaScript being on, and
 * that Up closes it.
 */
package com.beltarex.tusheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.beltarex.tusheng.ui.about.ShopWebActivity;
import com.beltarex.tusheng.ui.tusheng.MainActivity;
import com.beltarex.tusheng.ui.tusheng.TuNeoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

public class ShopWebTest extends ServerTest {

    @Test
    public void couponPointOpensItsShopPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView routes = main.findViewById(R.id.recyclerView);
        // The adapter is set only once the routes arrive, so the null check comes before the count
        // of 3 seeded routes.
        waitFor(() -> routes.getAdapter() != null && routes.getAdapter().getItemCount() == 3);
        LineReviewTest.layout(routes);
        routes.getChildAt(0).performClick();
        // The map screen is built from the exact intent the route click started, so it gets the
        // same line extra.
        TuNeoActivity map = Robolectric.buildActivity(TuNeoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // the first point's info window (宽窄巷子, a shop) is shown on the map; tap its detail button
        InfoWindow window = ((MapView) map.findViewById(R.id.map)).getMap().getInfoWindow();
        // InfoWindow's field named "view" holds the inflated window layout with the detail button.
        // setAccessible lets the test read it whatever its access.
        Field field = InfoWindow.class.getDeclaredField("view");
        field.setAccessible(true);
        View detail = ((View) field.get(window)).findViewById(R.id.btn_point_detail);
        assertEquals(View.VISIBLE, detail.getVisibility());
        detail.performClick();
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(ShopWebActivity.class.getName(), intent.getComponent().getClassName());

        ShopWebActivity shop = Robolectric.buildActivity(ShopWebActivity.class, intent).setup().get();
        WebView web = shop.findViewById(R.id.webView);
        // The page URL carries the point's shop id, 1 here, as a query parameter.
        assertEquals("http://www.travel-guide.example/?s=home/index/photo/shopid/1", shadowOf(web).getLastLoadedUrl());
        assertEquals("宽窄巷子", ((Toolbar) shop.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // android.R.id.home is the Up button, which finishes the web screen.
        shop.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(shop.isFinishing());
    }
}
