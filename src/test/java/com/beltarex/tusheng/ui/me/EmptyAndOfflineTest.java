/*
 * Checks what the user-centre screens show when there is nothing to list, and when the server
 * cannot be reached or answers with something other than its API. Each screen is opened from the
 * user centre through MeScreenTest, and messageOf reads the message view once the list or the
 * message is shown. The empty case restarts the server on a modified copy of the seed. The offline
 * cases stop the server, and one restarts it on the old port to test retry.
 */
package com.beltarex.tusheng.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.UserInfo;
import com.beltarex.tusheng.ui.me.mycoupons.MyCouponsActivity;
import com.beltarex.tusheng.ui.notification.NotificationActivity;
import com.beltarex.tusheng.ui.tusheng.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tusheng.server.ApiServer;

public class EmptyAndOfflineTest extends MeScreenTest {

    private static View listLayout(android.app.Activity screen) {
        return screen.findViewById(R.id.loading_data_layout);
    }

    @Test
    public void userWithNothingYetSeesEmptyLists() throws Exception {
        // The seed plus a second user who has no trips, coupons, points or messages.
        JsonObject seed = JsonParser.parseString(new String(
                Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject newcomer = new JsonObject();
        newcomer.addProperty("uid", "2");
        newcomer.addProperty("tel", "13900000000");
        seed.getAsJsonArray("users").add(newcomer);
        // The modified seed goes to a temporary file because the server is built from a file;
        // deleteOnExit removes it when the JVM ends.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        // Port 0 lets a free port be chosen, so the proxy port must be set again from getPort for
        // the app to reach the new server.
        server = new ApiServer(0, file);
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The user is signed in by setting UserInfo directly, with no login request.
        UserInfo user = new UserInfo();
        user.setUid("2");
        user.setuName("13900000000");
        app().setUserInfo(user);

        assertEquals("都没有参加过活动~\n快去图省首页里看看吧~",
                messageOf(listLayout(openFromUserCentre(R.id.ll_to_be_evaluated))));
        assertEquals("您还没领过优惠券", messageOf(listLayout(openFromUserCentre(R.id.fl_my_coupon_package))));
        assertEquals("还没有发现新点位，快去发现吧", messageOf(listLayout(openFromUserCentre(R.id.fl_my_tu_sheng))));
        assertEquals("暂无任何消息!", messageOf(listLayout(openFromUserCentre(R.id.ll_residual_offer))));
    }

    @Test
    public void serverDownShowsTheErrorViewWithRetry() throws Exception {
        signInSeedUser();
        // The package list is loaded while the server still runs, so its row can still be tapped
        // after the server is gone.
        CouponsPackageActivity packages = openFromUserCentre(R.id.fl_my_coupon_package);
        RecyclerView packageList = listOf(listLayout(packages));
        // The port is kept so the server can come back on it, since the app's proxy setting still
        // points there.
        int port = server.getPort();
        server.stop();

        assertEquals("因网络错误，获取数据失败，请重试", messageOf(listLayout(openFromUserCentre(R.id.ll_to_be_evaluated))));
        assertEquals("因网络错误，获取数据失败，请重试", messageOf(listLayout(openFromUserCentre(R.id.fl_my_coupon_package))));
        assertEquals("因网络错误，获取信息失败，请重试", messageOf(listLayout(openFromUserCentre(R.id.fl_my_tu_sheng))));

        packageList.getChildAt(0).performClick();
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class,
                shadowOf(packages).getNextStartedActivity()).setup().get();
        ViewPager pager = coupons.findViewById(R.id.viewpager);
        // Both coupon tabs load independently, and each must show its retry button along with the
        // coupon error text.
        for (int tab = 0; tab < 2; tab++) {
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
            waitFor(() -> page.findViewById(R.id.btn).getVisibility() == View.VISIBLE);
            assertEquals("因网络错误，获取优惠券数据失败，请重试", messageOf(page));
        }

        NotificationActivity messages = openFromUserCentre(R.id.ll_residual_offer);
        View layout = listLayout(messages);
        assertEquals("因网络错误，获取消息列表失败，请重试", messageOf(layout));
        assertEquals(View.VISIBLE, layout.findViewById(R.id.btn).getVisibility());
        // Restarts on the same port with the original seed, whose messages for the seed user come
        // to two entries.
        server = new ApiServer(port, new File("stubs/server/seed.json"));
        server.start();
        layout.findViewById(R.id.btn).performClick();
        waitFor(() -> layout.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        assertEquals(2, ((RecyclerView) layout.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void mainScreenListsLeftWhileOfflineOrGivenAPortalPage() throws Exception {
        signInSeedUser();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.stop();
        // Both menu lists start loading while the server is down.
        for (int id : new int[]{R.id.action_subscribe, R.id.action_remaining_offer}) {
            a.onOptionsItemSelected(new RoboMenuItem(id));
            a.getSupportFragmentManager().executePendingTransactions();
            a.onBackPressed(); // left before the failure is answered
        }
        // The sleep lets both failures arrive, and the idle delivers them to fragments that are no
        // longer shown; the test passes if nothing throws.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        // An HTML answer in place of the API's JSON must still end in the data error message shown
        // in the container.
        HttpServer portal = answeringWith("<html>请先登录本店 Wi-Fi</html>");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_subscribe));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("因网络错误，获取数据失败，请重试", messageOf(a.findViewById(R.id.container)));
        portal.stop(0);
    }
}
