/*
 * Tests the footprint screen, which lists the signed-in user's trips grouped by month: one tab per
 * month, and each page a list of line names. month selects a page and returns its fragment's view
 * after the main looper has run. lines waits for that page's list, lays it out and joins the line
 * names. The tests cover the seed user's two months, the dialog shown to a user with no trips, a
 * network failure on a page's retry and on the month list itself, and leaving the screen before
 * the month list answers.
 */
package com.beltarex.tusheng.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FootprintTest extends ServerTest {

    private static View month(MyTuShengFootprintActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        pager.setCurrentItem(i);
        // Idling lets the pager create the selected page, so getView is not null.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        return f.getView();
    }

    /** The line names the month page lists, once its answer is in. */
    private static String lines(View page) throws Exception {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Layout is needed before getChildAt returns rows. Each name is followed by a semicolon,
        // so a page with one line reads as that name plus ";".
        laidOut(list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            b.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_line_name)).getText()).append(';');
        }
        return b.toString();
    }

    @Test
    public void monthsAsTabsEachListingItsLines() throws Exception {
        signInSeedUser();
        MyTuShengFootprintActivity a = Robolectric.buildActivity(MyTuShengFootprintActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.tabs);
        // Tabs appear only once the month list has come back, with the newest month first.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("2024-06", tabs.getTabAt(0).getText().toString());
        assertEquals("2024-05", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar3).getVisibility());
        assertEquals("锦里美食线;", lines(month(a, 0)));
        assertEquals("宽窄巷子慢游线;", lines(month(a, 1)));
    }

    @Test
    public void noTripsAndNetworkFailure() throws Exception {
        UserCentreFixture.signInFreshUser(server);
        MyTuShengFootprintActivity none = Robolectric.buildActivity(MyTuShengFootprintActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = d.findViewById(android.R.id.message);
        assertEquals("都没有参加过活动~\n快去图省首页里看看吧~", text.getText().toString());
        // The negative button finishes the screen, which has nothing to show.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isFinishing());

        signInSeedUser();
        MyTuShengFootprintActivity a = Robolectric.buildActivity(MyTuShengFootprintActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 2);
        View page = month(a, 0);
        // Waits for the first load to finish, so the retry below runs against the stopped server
        // rather than a live one.
        lines(page);
        server.stop();
        page.findViewById(R.id.btn).performClick(); // the page's retry, now without a server
        TextView message = page.findViewById(R.id.tv_loading_message);
        waitFor(message::isShown);
        assertEquals("因网络错误，获取足迹失败，请重试", message.getText().toString());
        assertTrue(page.findViewById(R.id.btn).isShown());
    }

    @Test
    public void monthListLeftEarlyOrFailing() throws Exception {
        UserCentreFixture.signInFreshUser(server);
        synchronized (server) { // the stand-in answers only once released, after the screen has closed
            Robolectric.buildActivity(MyTuShengFootprintActivity.class).setup().pause().stop().destroy();
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Because the screen closed first, the fresh user's empty-trips dialog is never shown.
        assertNull(ShadowDialog.getLatestDialog());

        server.stop();
        MyTuShengFootprintActivity a = Robolectric.buildActivity(MyTuShengFootprintActivity.class).setup().get();
        // With the server down, the month-list failure appears as a toast, and the progress bar is
        // hidden afterwards.
        waitFor(() -> "因网络错误，获取足迹失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar3).getVisibility());
    }
}
