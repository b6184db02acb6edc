/*
 * Shows the thumbnails of one review's pictures, loaded with Universal Image Loader from names
 * joined to a fixed uploads URL. Row i stands for one picture in two parallel lists, thumbnails
 * and full-size images. Tapping a row loads the full-size image at the same index into a new
 * ImageView and shows it in a dialog.
 */
package com.beltarex.tusheng.adapter;

import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ui.tusheng.LineReviewActivity;

import java.util.List;

/**
 * 评论里的图片：显示缩略图，点击查看大图
 */
public class PicNumAdapter extends RecyclerView.Adapter<PicNumAdapter.VH> {
    /**
     * Both lists' entries are appended to this prefix by plain concatenation, with no separator
     * added.
     */
    private static final String UPLOADS = "http://www.tour-images.example/TS/Api/Uploads/";
    private List<String> imgs;
    private List<String> thumbimgs;
    private LineReviewActivity activity;
    private DisplayImageOptions options;

    public PicNumAdapter(List<String> imgs, List<String> thumbimgs, LineReviewActivity activity) {
        this.imgs = imgs;
        this.thumbimgs = thumbimgs;
        this.activity = activity;
        // Thumbnails and full images share these options: a default picture while loading or for
        // an empty URI, an error picture on failure, memory and disk caching, exact scaling, and
        // RGB_565 for half the memory of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_default)
                .showImageForEmptyUri(R.drawable.pic_default)
                .showImageOnFail(R.drawable.pic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_num, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        ImageLoader.getInstance().displayImage(UPLOADS + thumbimgs.get(position), holder.iv, options);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row count comes from thumbimgs, so when imgs is null or shorter, a tap on a
                // row with no full image does nothing.
                if (imgs == null || position >= imgs.size()) {
                    return;
                }
                ImageView imageView = new ImageView(activity);
                imageView.setAdjustViewBounds(true);
                ImageLoader.getInstance().displayImage(UPLOADS + imgs.get(position), imageView, options);
                new AlertDialog.Builder(activity).setView(imageView).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts thumbnails only, even when imgs holds a different number of entries.
        return thumbimgs == null ? 0 : thumbimgs.size();
    }

    class VH extends RecyclerView.ViewHolder {
        ImageView iv;

        public VH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
