/*
 * Tests the picture picker on its own and as reached from the review screen, with MediaStore
 * replaced by an in-memory provider that lists inserted image paths newest first. Each test
 * inserts real JPEG files through the ContentResolver, opens the picker with the intent it would
 * receive, taps grid rows and checks the selection it returns in "intent_selected_picture". The
 * second test covers the selection limit, an empty confirm and a denied storage permission.
 */
package com.beltarex.tusheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import com.beltarex.tusheng.ui.tool.SelectPictureActivity;
import com.beltarex.tusheng.ui.tusheng.LineReviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SelectPictureTest extends ServerTest {

    /** The device's MediaStore: the image rows inserted through the ContentResolver. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Only the path column (DATA) is stored, one entry per insert, in insertion order.
         */
        private final List<String> data = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Selection and sort order are ignored. Each row holds a single value, so this only works
         * when the picker asks for a one-column projection.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = data.size() - 1; i >= 0; i--) cursor.addRow(new Object[]{data.get(i)}); // newest first
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            data.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The row id is the 1-based count after the insert, so the first image gets id 1.
            return Uri.withAppendedPath(uri, String.valueOf(data.size()));
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void registerMediaStore() {
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore queries and inserts to
        // this provider for the test.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
    }

    static String addImage() throws Exception {
        String path = LineReviewTest.jpeg();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return path;
    }

    static void tap(RecyclerView grid, int i) {
        LineReviewTest.layout(grid);
        grid.getChildAt(i).performClick();
    }

    @Test
    public void picturesPickedForAReviewShowOnTheReview() throws Exception {
        signInSeedUser();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The older image is inserted first, so the newest-first grid shows newer at row 0 and
        // older at row 1.
        String older = addImage();
        String newer = addImage();
        LineReviewActivity review = LineReviewTest.open(LineReviewTest.line("1", "宽窄巷子慢游线"));
        RecyclerView photos = review.findViewById(R.id.recycler_photo);
        LineReviewTest.layout(photos);
        // With nothing picked yet, the add slot is the only row, so child 0 opens the picker.
        photos.getChildAt(0).performClick();
        Intent request = shadowOf(review).getNextStartedActivity();
        // Five is the most the review screen lets the picker select when no photos are attached
        // yet.
        assertEquals(5, request.getIntExtra("intent_max_num", 0));

        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, request).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, picker.findViewById(R.id.tv_empty).getVisibility());
        tap(grid, 0);
        tap(grid, 1);
        assertTrue(((CheckBox) grid.getChildAt(1).findViewById(R.id.cb)).isChecked());
        // Menu.FIRST is the id of the picker's confirm item. Confirming with a selection finishes
        // the picker.
        picker.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // Row 0 (newer) was tapped before row 1 (older), so the result lists newer then older.
        assertEquals(List.of(newer, older), result.getSerializableExtra("intent_selected_picture"));

        shadowOf(review).receiveResult(request, shadowOf(picker).getResultCode(), result);
        assertEquals(3, photos.getAdapter().getItemCount()); // two pictures and the add slot
        LineReviewTest.layout(photos);
        // A picked photo row shows its remove icon, unlike the add slot.
        assertEquals(View.VISIBLE, photos.getChildAt(0).findViewById(R.id.iv_remove).getVisibility());
    }

    @Test
    public void pickerRefusesBeyondItsLimitAnEmptyChoiceAndAMissingPermission() throws Exception {
        String first = addImage();
        addImage();
        // The limit of 1 drives the refusals checked below.
        Intent request = new Intent(app(), SelectPictureActivity.class).putExtra("intent_max_num", 1);

        // no permission: nothing listed, the empty view and a toast
        SelectPictureActivity denied = Robolectric.buildActivity(SelectPictureActivity.class, request).setup().get();
        assertEquals(0, ((RecyclerView) denied.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The denial is delivered by hand, as the system would deliver it after the permission
        // prompt.
        denied.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有读取图片的权限", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, denied.findViewById(R.id.tv_empty).getVisibility());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, request).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        picker.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        // Confirming with nothing selected only shows a toast and keeps the picker open.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        tap(grid, 0);
        // Row 0 already fills the limit of 1, so tapping row 1 is refused and its box stays
        // unchecked.
        tap(grid, 1);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) grid.getChildAt(1).findViewById(R.id.cb)).isChecked());
        tap(grid, 0); // a second tap takes the first back, so another fits
        // Row 1 is the image inserted first (newest first puts it second), so the final selection
        // is exactly `first`.
        tap(grid, 1);
        picker.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(List.of(first), shadowOf(picker).getResultIntent().getSerializableExtra("intent_selected_picture"));
    }
}
