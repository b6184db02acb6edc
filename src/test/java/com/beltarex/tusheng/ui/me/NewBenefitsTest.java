/*
 * Opens NewBenefitsActivity with the intent the user centre's ll_new_benefits entry starts, and
 * checks that it shows only the "no new benefits" message, with both the list and the progress bar
 * hidden.
 */
package com.beltarex.tusheng.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewBenefitsTest extends ServerTest {

    @Test
    public void openedFromTheUserCentreSaysThereAreNone() {
        signInSeedUser();
        MyTuShengActivity centre = Robolectric.buildActivity(MyTuShengActivity.class).setup().get();
        centre.findViewById(R.id.ll_new_benefits).performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        // Building the screen from the captured intent gives it the same extras the user centre
        // sent.
        NewBenefitsActivity a = Robolectric.buildActivity(NewBenefitsActivity.class, next).setup().get();
        TextView message = a.findViewById(R.id.tv_loading_message);
        assertTrue(message.isShown());
        assertEquals("对不起！\n暂时没有新增福利！", message.getText().toString());
        assertFalse(a.findViewById(R.id.recyclerView).isShown());
        assertFalse(a.findViewById(R.id.progressBar).isShown());
    }
}
