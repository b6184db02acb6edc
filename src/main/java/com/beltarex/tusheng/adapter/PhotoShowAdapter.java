/*
 * Shows local photo paths as image cells, followed by one extra "add photo" cell while fewer than
 * photoMax photos are held. Each constructor builds Universal Image Loader display options with
 * its own placeholder drawables. Each also stores one of two host activities and leaves the other
 * null. getItemCount and getItemViewType decide whether the trailing add cell exists,
 * onCreateViewHolder inflates a layout per type, and onBindViewHolder loads images and wires
 * clicks. Removing a photo edits the caller's list in place and refreshes the whole adapter, so
 * the add cell comes back once the count drops below the limit.
 */
package com.beltarex.tusheng.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ui.tusheng.FindNewPointActivity;
import com.beltarex.tusheng.ui.tusheng.LineReviewActivity;

import java.util.List;

public class PhotoShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so removals made here change the list the caller passed in; each entry is
     * used as a local file path.
     */
    List<String> photos;
    FindNewPointActivity findNewPointActivity=null;
    LineReviewActivity lineReviewActivity;
    /**
     * The default of 9 is replaced by whichever constructor runs.
     */
    int photoMax=9;
    private DisplayImageOptions options;

    public PhotoShowAdapter(FindNewPointActivity findNewPointActivity, List<String> photos, int photoMax) {
        // Images are cached in memory and on disk, EXIF rotation is applied, and they are scaled
        // exactly and decoded as RGB_565; only the placeholder drawables differ from the other
        // constructor.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_default)
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.findNewPointActivity=findNewPointActivity;
        this.photos = photos;
        this.photoMax = photoMax;
    }

    /**
     * Builds the same options with picture placeholders and keeps lineReviewActivity as the host
     * instead.
     */
    public PhotoShowAdapter(LineReviewActivity lineReviewActivity, List<String> photos, int photoMax) {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_default)
                .showImageForEmptyUri(R.drawable.pic_default)
                .showImageOnFail(R.drawable.pic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.lineReviewActivity=lineReviewActivity;
        this.photos = photos;
        this.photoMax = photoMax;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 is a photo cell; any other value, which is 1 from getItemViewType, becomes the
        // add cell.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
            holder = new PhotoViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_pic, parent, false);
            holder = new AddPhotoViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PhotoViewHolder) {
            // The stored paths are local files, so the file scheme is prefixed for the image
            // loader.
            ImageLoader.getInstance().displayImage("file://" + photos.get(position), ((PhotoViewHolder) holder).iv, options);
            ((PhotoViewHolder) holder).removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal shifts later photos down; notifyDataSetChanged rebinds every cell so
                    // listeners capture fresh positions and the add slot is recomputed.
                    photos.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        if (holder instanceof AddPhotoViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the host passed to the constructor is non-null, so one permisson call
                    // runs, with the add cell's position, which equals the photo count.
                    if(findNewPointActivity!=null){
                        findNewPointActivity.permisson(position);
                    }
                    if(lineReviewActivity!=null){
                        lineReviewActivity.permisson(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With photoMax 9, three photos give 4 items, the last being the add cell; nine photos
        // give 9 items and no add cell.
        return photos.size() < photoMax ? photos.size() + 1 : photos.size();
    }

    // 0 = photo, 1 = "add photo" slot after the last photo while below the limit
    @Override
    public int getItemViewType(int position) {
        // An empty list yields a single item, the add cell at position 0.
        if (photos.size() == 0) {
            return 1;
        } else if (photos.size() < photoMax) {
            return position == photos.size() ? 1 : 0;
        } else {
            return 0;
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        View removeView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            removeView = itemView.findViewById(R.id.iv_remove);
            // The remove button is forced visible whatever the layout's default.
            removeView.setVisibility(View.VISIBLE);
        }
    }

    class AddPhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;

        public AddPhotoViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
