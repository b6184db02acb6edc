/*
 * Exercises the line review screen end to end against the local API server: loading a line's
 * reviews, writing a text review with a rating and photos, and the messages shown when the list or
 * the submit fails. The static helpers build the screen from a bare LineInfo, write a real JPEG to
 * disk and feed picked paths back through the activity result that the picture picker would
 * deliver. SelectPictureTest and ShopWebTest reuse these helpers. Each test waits on the main
 * looper through waitFor, because server answers arrive on other threads.
 */
package com.beltarex.tusheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.tool.SelectPictureActivity;
import com.beltarex.tusheng.ui.tusheng.LineReviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LineReviewTest extends ServerTest {

    /** A small real JPEG file, as a camera leaves one. */
    static String jpeg() throws Exception {
        // The temp file gets a unique name, so every call yields a separate path, even when called
        // twice in one test.
        File file = File.createTempFile("photo", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Try-with-resources closes the stream before the path is returned, so the JPEG bytes are
        // complete on disk when the screen reads the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * Only the id and the name are set. The id picks which seeded line the server answers for, for
     * example "1" with one review, "3" with none and "99" unknown.
     */
    static LineInfo line(String id, String name) {
        LineInfo line = new LineInfo();
        line.setLineid(id);
        line.setLname(name);
        return line;
    }

    static LineReviewActivity open(LineInfo line) {
        // The line travels under the "lineInfo" extra, and setup() runs the activity through
        // create, start and resume, so its first list request is already sent when this returns.
        Intent intent = new Intent(app(), LineReviewActivity.class).putExtra("lineInfo", line);
        return Robolectric.buildActivity(LineReviewActivity.class, intent).setup().get();
    }

    static void layout(RecyclerView list) {
        // The width is exact at 1080 and the height spec is 0 (unspecified), so the list may grow
        // to hold its rows. The layout call then creates the row views, and without it getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 1920);
    }

    /** Taps the "add photo" slot and hands the picker's answer back, as SelectPictureActivity does. */
    static Intent pick(Activity activity, RecyclerView photos, String... paths) {
        layout(photos);
        // The add slot is always the last row, after any photos already picked, so tapping the
        // last child opens the picker.
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), request.getComponent().getClassName());
        // The paths go back as an ArrayList, which is Serializable, under
        // "intent_selected_picture". That is the extra the screen reads in onActivityResult.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("intent_selected_picture", new ArrayList<>(List.of(paths))));
        return request;
    }

    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void reviewWithTextRatingAndPhotoIsUploadedAndListed() throws Exception {
        signInSeedUser();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LineReviewActivity a = open(line("1", "宽窄巷子慢游线"));
        RecyclerView list = a.findViewById(R.id.recycler);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("茶馆很地道，春熙路的甜品也好吃。", text(list.getChildAt(0), R.id.tv_user_content));

        ((EditText) a.findViewById(R.id.edt_review)).setText("巷子里的盖碗茶值得一坐");
        ((RatingBar) a.findViewById(R.id.ratingbar_level)).setRating(4);
        RecyclerView photos = a.findViewById(R.id.recycler_photo);
        String photo = jpeg(); // picked again in a second round
        pick(a, photos, photo);
        // The same path is picked twice to show that duplicates are not merged: each pick adds one
        // photo, giving two photos plus the add slot.
        pick(a, photos, photo);
        assertEquals(3, photos.getAdapter().getItemCount()); // the photos and the add slot

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
        // The progress dialog is checked straight after the tap, before any looper idle, so it
        // must be shown before the upload answer arrives.
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
        // Two reviews means the list was fetched again after the upload. Waiting for visibility as
        // well avoids reading rows while the list is still hidden for reloading.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getVisibility() == View.VISIBLE);
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((EditText) a.findViewById(R.id.edt_review)).getText().toString());
        // After a successful submit the form resets, with the text emptied and only the add slot
        // left in the photo list.
        assertEquals(1, photos.getAdapter().getItemCount());

        // the server now lists the new review first, with its stored photo
        layout(list);
        View item = list.getChildAt(0);
        assertEquals("巷子里的盖碗茶值得一坐", text(item, R.id.tv_user_content));
        // The tolerance of 0.01 absorbs float rounding in the rating that the server sends back.
        assertEquals(4f, ((RatingBar) item.findViewById(R.id.rb_user_score)).getRating(), 0.01);
        RecyclerView pics = item.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, pics.getVisibility());
        // Both copies of the picked file were uploaded and stored, so the review's own picture
        // list has 2 entries.
        assertEquals(2, pics.getAdapter().getItemCount());
    }

    @Test
    public void emptyReviewIsRefusedAndEmptyListOffersTheSofa() throws Exception {
        signInSeedUser();
        LineReviewActivity a = open(line("3", "熊猫生态线"));
        TextView info = a.findViewById(R.id.tv_toast);
        waitFor(() -> a.findViewById(R.id.rl_review_list_info).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.no_line_review_sofa), info.getText().toString());
        // The retry button is INVISIBLE, not GONE, for an empty but successful answer. It only
        // becomes visible on errors.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_retry).getVisibility());

        ((EditText) a.findViewById(R.id.edt_review)).setText("   ");
        ((RatingBar) a.findViewById(R.id.ratingbar_level)).setRating(5);
        // The text is only spaces and no photo is attached, so the screen treats the review as
        // empty and refuses it locally.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
        assertEquals("请输入有效的评论内容或添加图片！", ShadowToast.getTextOfLatestToast());
        // No dialog was ever created, which shows the refusal happens before any request is
        // started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverRefusalAndNetworkFailureAreShown() throws Exception {
        signInSeedUser();
        // a line the server does not know: the list offers a retry, the submit fails
        LineReviewActivity a = open(line("99", "不存在的线路"));
        waitFor(() -> a.findViewById(R.id.rl_review_list_info).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_retry).getVisibility());
        ((EditText) a.findViewById(R.id.edt_review)).setText("不错");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
        // The expected toast is built from the same string resources the screen formats, so the
        // check holds for any locale.
        String refused = a.getString(R.string.fail_please_retry, a.getString(R.string.commit_line));
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        // A refused submit keeps the typed text so the user can send it again.
        assertEquals("不错", ((EditText) a.findViewById(R.id.edt_review)).getText().toString());

        // server down: the list shows the network error with a retry, the submit reports the network
        server.stop();
        // With the server stopped, the retry makes a new request, which now fails at the network
        // level instead of being refused.
        a.findViewById(R.id.btn_retry).performClick();
        TextView info = a.findViewById(R.id.tv_toast);
        waitFor(() -> a.getString(R.string.get_line_review_wrong_net).equals(info.getText().toString()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_retry).getVisibility());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
        String down = a.getString(R.string.wrong_net_please_retry, a.getString(R.string.commit_line));
        // This time the toast uses the network-error template, not the refusal template, so the
        // two failures are told apart.
        waitFor(() -> down.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("不错", ((EditText) a.findViewById(R.id.edt_review)).getText().toString());
    }
}
