/*
 * Lets the user pick images from the media store in a three-column grid and returns their file
 * paths. The caller passes the limit as intent_max_num (default 1). Each tap toggles a path in
 * selected, up to that limit. The done item shows the count and returns the list as
 * intent_selected_picture with RESULT_OK. Loading needs read-storage permission: it runs at once
 * if granted, otherwise from the permission callback.
 */
package com.beltarex.tusheng.ui.tool;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltarex.tusheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：返回 intent_selected_picture（图片文件路径的 ArrayList）
 */
public class SelectPictureActivity extends AppCompatActivity {
    /**
     * Item id of the done entry, matched in onOptionsItemSelected.
     */
    private static final int MENU_DONE = Menu.FIRST;
    private int maxNum;
    /**
     * Every image path from the media store, newest first. The adapter reads this list directly.
     */
    private List<String> pictures = new ArrayList<>();
    /**
     * Chosen paths in tap order. Kept as an ArrayList because putExtra stores it as a
     * Serializable.
     */
    private ArrayList<String> selected = new ArrayList<>();
    private RecyclerView.Adapter<PictureViewHolder> adapter;
    private TextView emptyTextView;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
        // A default of 1 gives single selection when the caller passes no limit.
        maxNum = getIntent().getIntExtra("intent_max_num", 1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("选择图片");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyTextView = (TextView) findViewById(R.id.tv_empty);
        // Thumbnails are cached in memory and honour EXIF rotation. They decode as RGB_565, which
        // uses 2 bytes per pixel against 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_default)
                .showImageOnFail(R.drawable.pic_error)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new RecyclerView.Adapter<PictureViewHolder>() {
            @Override
            public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new PictureViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_select_picture, parent, false));
            }

            @Override
            public void onBindViewHolder(final PictureViewHolder holder, int position) {
                final String path = pictures.get(position);
                ImageLoader.getInstance().displayImage("file://" + path, holder.iv, options);
                // Holders are recycled, so every bind resets the check from selected.
                holder.cb.setChecked(selected.contains(path));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a chosen picture always removes it. A new one is added only
                        // while under maxNum: with maxNum 3 and three chosen, a fourth tap shows
                        // the limit toast and changes nothing.
                        if (selected.contains(path)) {
                            selected.remove(path);
                        } else if (selected.size() < maxNum) {
                            selected.add(path);
                        } else {
                            Toast.makeText(SelectPictureActivity.this, "最多只能选择" + maxNum + "张图片", Toast.LENGTH_SHORT).show();
                        }
                        // Re-synced from the list rather than toggled, so a refused tap leaves the
                        // box unchecked.
                        holder.cb.setChecked(selected.contains(path));
                        // Rebuilds the menu so the done title shows the new count.
                        supportInvalidateOptionsMenu();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return pictures.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // Request code 0. The callback does not check the code, so any permission result leads to
        // the load or the refusal message.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else {
            loadPictures();
        }
    }

    private void loadPictures() {
        // Cleared first, so a repeated call replaces the list instead of appending to it.
        pictures.clear();
        // Only the DATA column, the file path, is queried, ordered by DATE_ADDED descending.
        // getString(0) reads that column.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                pictures.add(cursor.getString(0));
            }
            cursor.close();
        }
        // The empty hint shows when the query found no images or returned no cursor.
        emptyTextView.setVisibility(pictures.size() == 0 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the dialog is dismissed, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPictures();
        } else {
            Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The title shows progress: 2 chosen with a limit of 9 reads 完成(2/9).
        menu.add(Menu.NONE, MENU_DONE, Menu.NONE, "完成(" + selected.size() + "/" + maxNum + ")")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE) {
            // With nothing chosen, done keeps the screen open with a hint instead of returning an
            // empty list.
            if (selected.size() == 0) {
                Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
            } else {
                Intent data = new Intent();
                data.putExtra("intent_selected_picture", selected);
                setResult(RESULT_OK, data);
                finish();
            }
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds one grid cell's image and checkbox, looked up once when the cell is inflated.
     */
    static class PictureViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        CheckBox cb;

        PictureViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            cb = (CheckBox) itemView.findViewById(R.id.cb);
        }
    }
}
