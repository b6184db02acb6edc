package com.beltarex.tusheng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.tusheng.MainActivity;
import com.beltarex.tusheng.ui.tusheng.TuNeoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ServerTest {

    @Test
    public void mainListsRoutesAndOpensTheMap() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TuNeoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((LineInfo) next.getSerializableExtra("lineInfo")).getLineid());
    }
}
