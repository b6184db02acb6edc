/*
 * Follows the to-be-reviewed list, WaitToContentActivity, from its one entry through
 * LineReviewActivity and back. The review is submitted through the menu item; the field clearing
 * marks the server's acceptance. Opening the screen again must then show the empty message.
 */
package com.beltarex.tusheng.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.tusheng.LineReviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class WaitToContentTest extends MeScreenTest {

    @Test
    public void reviewingTheListedLineTakesItOffTheList() throws Exception {
        signInSeedUser();
        WaitToContentActivity screen = openFromUserCentre(R.id.ll_to_be_evaluated);
        View root = screen.findViewById(R.id.loading_data_layout);
        RecyclerView list = listOf(root);
        // The seed user travelled lines 1 and 2 and reviewed line 1.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("锦里美食线", text(list.getChildAt(0), R.id.tv_line_name));
        // The title carries the count of lines waiting for review.
        assertEquals("待评价(1)", String.valueOf(screen.getSupportActionBar().getTitle()));

        list.getChildAt(0).findViewById(R.id.iv_content).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LineReviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", ((LineInfo) intent.getSerializableExtra("lineInfo")).getLineid());

        LineReviewActivity review = Robolectric.buildActivity(LineReviewActivity.class, intent).setup().get();
        EditText edit = review.findViewById(R.id.edt_review);
        edit.setText("锦里的三大炮很好吃");
        // The submit action is driven through onOptionsItemSelected with a fake menu item.
        review.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
        // The test treats the cleared field as the sign that the review was accepted.
        waitFor(() -> edit.getText().length() == 0);

        // The reviewed line no longer appears, so a fresh screen shows the empty message.
        WaitToContentActivity again = openFromUserCentre(R.id.ll_to_be_evaluated);
        assertEquals("都没有参加过活动~\n快去图省首页里看看吧~",
                messageOf(again.findViewById(R.id.loading_data_layout)));
    }
}
