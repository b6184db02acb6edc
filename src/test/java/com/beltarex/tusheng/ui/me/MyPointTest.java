/*
 * Checks that MyPointActivity, reached from the user centre's fl_my_tu_sheng entry, lists the seed
 * user's one submitted point with its name, time and state.
 */
package com.beltarex.tusheng.ui.me;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beltarex.tusheng.R;

import org.junit.Test;

public class MyPointTest extends MeScreenTest {

    @Test
    public void listsTheUsersPointsWithTheirState() throws Exception {
        signInSeedUser();
        MyPointActivity screen = openFromUserCentre(R.id.fl_my_tu_sheng);
        RecyclerView list = listOf(screen.findViewById(R.id.loading_data_layout));
        // Exactly one row is expected, so a second point on the server would break this count.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("奎星楼街小酒馆", text(row, R.id.tv_name));
        assertEquals("2024-05-25 18:30:00", text(row, R.id.tv_time));
        assertEquals("已采用", text(row, R.id.tv_state));
    }
}
