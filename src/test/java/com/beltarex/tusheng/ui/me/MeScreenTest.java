package com.beltarex.tusheng.ui.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ServerTest;

import org.robolectric.Robolectric;

/** Screens of the user centre, opened the way the user centre opens them. */
public abstract class MeScreenTest extends ServerTest {

    /** Taps a row of the user centre and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openFromUserCentre(int rowId) throws Exception {
        MyTuShengActivity centre = Robolectric.buildActivity(MyTuShengActivity.class).setup().get();
        centre.findViewById(rowId).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the list under root shows rows (or its message view shows), then lays it out. */
    protected static RecyclerView listOf(View root) throws Exception {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        View message = root.findViewById(R.id.rl_message);
        waitFor(() -> list.getVisibility() == View.VISIBLE || message.getVisibility() == View.VISIBLE);
        return laidOut(list);
    }

    /** The text shown by the message view (empty or error), or null while it is hidden. */
    protected static String messageOf(View root) throws Exception {
        listOf(root);
        View message = root.findViewById(R.id.rl_message);
        return message.getVisibility() != View.VISIBLE ? null
                : ((TextView) root.findViewById(R.id.tv_loading_message)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
