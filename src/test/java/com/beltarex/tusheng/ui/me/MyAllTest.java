/*
 * Checks MyAllActivity, the screen that lists all of a user's trips, against the test server. One
 * test signs in the seed user and checks the title count, the row order and each row's review
 * state, then taps the review icon of the unreviewed row. The other walks through the three
 * messages the screen shows: for a user with no trips, for a uid the server does not know, and for
 * a stopped server. Those three steps must run in this order, because stopping the server comes
 * last and is not undone.
 */
package com.beltarex.tusheng.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ServerTest;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.tusheng.LineReviewActivity;

import org.junit.Test;

public class MyAllTest extends ServerTest {

    @Test
    public void allMyLinesAndReviewTheUnreviewed() throws Exception {
        signInSeedUser();
        MyAllActivity a = loaded(MyAllActivity.class);
        // The number in the title is the trip count, which is two for the seed user.
        assertEquals("全部(2)", a.getSupportActionBar().getTitle().toString());
        RecyclerView list = laidOut(a.findViewById(R.id.recyclerView));
        View second = list.getChildAt(0); // the latest trip, line 2, not reviewed yet
        View first = list.getChildAt(1);  // line 1, reviewed
        assertEquals("锦里美食线", ((TextView) second.findViewById(R.id.tv_line_name)).getText().toString());
        assertEquals("2024-06-02", ((TextView) second.findViewById(R.id.tv_travel_time)).getText().toString());
        // An unreviewed row hides its state label and keeps its review icon, while a reviewed row
        // hides the icon and shows "已评价".
        assertEquals(View.GONE, second.findViewById(R.id.tv_line_state).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.iv_content).getVisibility());
        TextView state = first.findViewById(R.id.tv_line_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("已评价", state.getText().toString());

        second.findViewById(R.id.iv_content).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LineReviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", ((LineInfo) next.getSerializableExtra("lineInfo")).getLineid());
    }

    @Test
    public void emptyErrorCodeAndNetworkFailure() throws Exception {
        UserCentreFixture.signInFreshUser(server);
        TextView message = loaded(MyAllActivity.class).findViewById(R.id.tv_loading_message);
        assertTrue(message.isShown());
        assertEquals("都没有参加过活动~\n快去图省首页里看看吧~", message.getText().toString());

        // The server answers an unknown uid with an error, which the screen shows as a sign-in
        // prompt plus a button.
        UserCentreFixture.signIn("999"); // unknown to the server
        MyAllActivity a = loaded(MyAllActivity.class);
        assertEquals("请先登录", ((TextView) a.findViewById(R.id.tv_loading_message)).getText().toString());
        assertTrue(a.findViewById(R.id.btn).isShown());

        server.stop();
        message = loaded(MyAllActivity.class).findViewById(R.id.tv_loading_message);
        assertTrue(message.isShown());
        assertEquals("因网络错误，获取数据失败，请重试", message.getText().toString());
    }
}
