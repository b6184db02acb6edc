/*
 * Tests WishListActivity's two ways of making a wish: a dialog opened by the floating button when
 * wishes exist, and an inline form shown when the list is empty. The submitWish helper checks that
 * the button stays off for empty or blank text before it sends the wish. Each test ends by
 * reopening the screen to see what the server kept or how a load failure is shown. The second test
 * stops the server partway through, so the steps after that point rely on it staying down.
 */
package com.beltarex.tusheng.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WishListTest extends ServerTest {

    private static RecyclerView list(WishListActivity a) {
        // Each call looks up and lays out the list again, so the counts read after an asynchronous
        // update are current.
        return laidOut(a.findViewById(R.id.recyclerView));
    }

    private static String row(WishListActivity a, int i) {
        return ((TextView) list(a).getChildAt(i).findViewById(R.id.tv_wish)).getText().toString();
    }

    /** The submit button stays off while the wish is empty or blank, then sends it. */
    private static void submitWish(EditText field, View submit, String wish) {
        // The field must be empty when the helper starts; a field that already held text would
        // fail this first check.
        assertFalse(submit.isEnabled());
        // Text made only of spaces keeps the button disabled.
        field.setText("  ");
        assertFalse(submit.isEnabled());
        field.setText(wish);
        assertTrue(submit.isEnabled());
        submit.performClick();
    }

    @Test
    public void writeAWishAndItIsListed() throws Exception {
        signInSeedUser();
        WishListActivity a = loaded(WishListActivity.class);
        assertEquals(1, list(a).getAdapter().getItemCount());
        assertEquals("希望有一条青城山的路线", row(a, 0));
        // The inline form stays hidden while the list has wishes.
        assertEquals(View.GONE, a.findViewById(R.id.layout_write_wish).getVisibility());

        a.findViewById(R.id.fab_white_wish).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        submitWish(d.findViewById(R.id.edt_wish_list), d.findViewById(R.id.btn_submit), "想去都江堰");
        // The new wish goes to row 0, above the existing one.
        waitFor(() -> list(a).getAdapter().getItemCount() == 2);
        assertEquals("许愿成功", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertEquals("想去都江堰", row(a, 0));

        // The freshly opened screen shows two wishes, so the server has stored the new one.
        WishListActivity again = loaded(WishListActivity.class);
        assertEquals(2, list(again).getAdapter().getItemCount());
        assertEquals("想去都江堰", row(again, 0));
    }

    @Test
    public void emptyListInlineFormAndNetworkFailure() throws Exception {
        UserCentreFixture.signInFreshUser(server);
        WishListActivity a = loaded(WishListActivity.class);
        TextView message = a.findViewById(R.id.tv_loading_message);
        assertTrue(message.isShown());
        assertEquals("还没有心愿，快快添加吧", message.getText().toString());
        assertTrue(a.findViewById(R.id.layout_write_wish).isShown());
        // With no wishes, the inline form is shown and the floating button is invisible, not gone.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fab_white_wish).getVisibility());

        submitWish(a.findViewById(R.id.edt_wish_list), a.findViewById(R.id.btn_submit), "第一个心愿");
        waitFor(() -> list(a).getAdapter().getItemCount() == 1);
        assertEquals("第一个心愿", row(a, 0));
        assertTrue(list(a).isShown());
        // The first wish swaps them back: the form is hidden and the button shown.
        assertEquals(View.GONE, a.findViewById(R.id.layout_write_wish).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab_white_wish).getVisibility());

        server.stop();
        a.findViewById(R.id.fab_white_wish).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_wish_list)).setText("离线心愿");
        d.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "因网络错误，许愿失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed submit leaves the list as it was.
        assertEquals(1, list(a).getAdapter().getItemCount());

        WishListActivity offline = loaded(WishListActivity.class);
        TextView error = offline.findViewById(R.id.tv_loading_message);
        assertTrue(error.isShown());
        assertEquals("因网络错误，获取心愿单失败，请重试", error.getText().toString());
        // After a load failure the inline form stays hidden, even though no wishes are shown.
        assertEquals(View.GONE, offline.findViewById(R.id.layout_write_wish).getVisibility());
    }
}
