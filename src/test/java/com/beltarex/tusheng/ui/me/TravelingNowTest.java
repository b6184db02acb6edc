/*
 * Checks WaiToTravelActivity, the list of lines a user is travelling on: the seed user's two lines
 * and the route map opened by tapping one, then the three messages for no trips, an unknown uid
 * and a stopped server. The stopped server comes last because it is not restarted.
 */
package com.beltarex.tusheng.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ServerTest;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.tusheng.TuActivity;

import org.junit.Test;

public class TravelingNowTest extends ServerTest {

    /**
     * The helper fails unless the loading message is on screen, then returns its text.
     */
    private static String message(WaiToTravelActivity a) {
        TextView m = a.findViewById(R.id.tv_loading_message);
        assertTrue(m.isShown());
        return m.getText().toString();
    }

    @Test
    public void linesOnTheWayOpenTheRouteMap() throws Exception {
        signInSeedUser();
        WaiToTravelActivity a = loaded(WaiToTravelActivity.class);
        RecyclerView list = laidOut(a.findViewById(R.id.recyclerView));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("锦里美食线", ((TextView) list.getChildAt(0).findViewById(R.id.tv_line_name)).getText().toString());
        assertEquals("宽窄巷子慢游线", ((TextView) list.getChildAt(1).findViewById(R.id.tv_line_name)).getText().toString());
        list.getChildAt(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((LineInfo) next.getSerializableExtra("lineInfo")).getLineid());
    }

    @Test
    public void emptyErrorCodeAndNetworkFailure() throws Exception {
        UserCentreFixture.signInFreshUser(server);
        assertEquals("都没有参加过活动~\n快去图省首页里看看吧~", message(loaded(WaiToTravelActivity.class)));
        UserCentreFixture.signIn("999"); // unknown to the server
        // The server rejects uid 999, and the screen shows that as a sign-in prompt.
        assertEquals("请先登录", message(loaded(WaiToTravelActivity.class)));
        server.stop();
        assertEquals("因网络错误，获取数据失败，请重试", message(loaded(WaiToTravelActivity.class)));
    }
}
