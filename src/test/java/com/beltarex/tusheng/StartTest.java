/*
 * Checks the main screen: the route list opens the map for the tapped line, and the menu either
 * opens login or the user centre, depending on whether a user is signed in. It also checks that
 * three menu items swap a fragment into the container, each retitling both toolbars, and that Up
 * removes it again. The fragments load from the local server, and their results are read after
 * waitFor.
 */
package com.beltarex.tusheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.loginandregister.LoginActivity;
import com.beltarex.tusheng.ui.me.MyTuShengActivity;
import com.beltarex.tusheng.ui.tusheng.MainActivity;
import com.beltarex.tusheng.ui.tusheng.TuNeoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class StartTest extends ServerTest {

    @Test
    public void mainListsRoutesAndOpensTheMap() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The server seeds three routes. The adapter stays null until they arrive.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        laidOut(list).getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TuNeoActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row's LineInfo is passed whole as a Serializable extra, and the seed's first
        // route has id "1".
        assertEquals("1", ((LineInfo) next.getSerializableExtra("lineInfo")).getLineid());
    }

    @Test
    public void menuOpensUserCentreOrLoginAndTheThreeFragments() throws Exception {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.action_user, R.id.action_subscribe}) {
            a.onOptionsItemSelected(new RoboMenuItem(id));
            // getNextStartedActivity removes the intent it returns, so each loop pass sees the
            // intent from its own menu tap.
            Intent login = shadowOf(a).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // Tag 0 marks login as opened from the main menu. The -1 default shows the extra is
            // really present.
            assertEquals(0, login.getIntExtra("tag", -1));
        }
        signInSeedUser();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_user));
        // Once a user is set, the same user item goes to the user centre instead of login.
        assertEquals(MyTuShengActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        final View container = a.findViewById(R.id.container);
        Toolbar main = a.findViewById(R.id.toolbar);
        int[] items = {R.id.action_subscribe, R.id.action_notification, R.id.action_remaining_offer};
        String[] titles = {"我的订阅", "消息", "剩余优惠"};
        for (int i = 0; i < 3; i++) {
            RoboMenuItem item = new RoboMenuItem(items[i]);
            // The title is set on the fake item because both the action bar and the fragment's own
            // toolbar are expected to show it.
            item.setTitle(titles[i]);
            a.onOptionsItemSelected(item);
            // Idling runs the pending fragment transaction, so the fragment's views exist before
            // they are looked up.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, container.getVisibility());
            Toolbar own = container.findViewById(R.id.toolbar);
            assertEquals(titles[i], String.valueOf(a.getSupportActionBar().getTitle()));
            assertEquals(titles[i], String.valueOf(own.getTitle()));
            final View list = container.findViewById(R.id.recyclerView);
            final TextView message = container.findViewById(R.id.tv_loading_message);
            if (i == 0) {
                // the seed user's trips, from the server
                waitFor(() -> list.getVisibility() == View.VISIBLE);
                // The seed user has two trips, so the subscription list is filled from the server.
                assertEquals(2, ((RecyclerView) list).getAdapter().getItemCount());
            } else {
                waitFor(() -> message.isShown());
                // Index 1 is messages and index 2 is remaining offers. Both come back empty and
                // show their own text.
                assertEquals(i == 1 ? "暂时没有任何消息！" : "都没有参加过活动~\n快去图省首页里看看吧~", message.getText().toString());
            }
            // up leaves the fragment and brings back the main menu
            shadowOf(a).clickMenuItem(android.R.id.home);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, container.getVisibility());
            // Up pops the fragment, leaving an empty back stack, and the main menu is inflated
            // again on the main toolbar.
            assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
            assertNotNull(main.getMenu().findItem(R.id.action_subscribe));
        }
    }
}
