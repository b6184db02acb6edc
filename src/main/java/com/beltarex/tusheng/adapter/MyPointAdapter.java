/*
 * Lists the user's submitted points, each with an image, name, creation time and a colored
 * review-status label. Images load from a fixed upload base path plus getImgs() through the shared
 * ImageLoader, using options built once in the constructor. Status codes "0" to "3" each map to
 * one label text and one color.
 */
package com.beltarex.tusheng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.MyPoint;
import com.beltarex.tusheng.widget.CircleImageView;

import java.util.List;

public class MyPointAdapter extends RecyclerView.Adapter<MyPointAdapter.VH> {
    List<MyPoint> points;
    private final DisplayImageOptions options;

    public MyPointAdapter(List<MyPoint> points) {
        this.points = points;
        // Uses the head placeholder while loading or for an empty URI and the head error picture
        // on failure, with memory and disk caching and 2-byte RGB_565 bitmaps.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_default) // resource or drawable
                .showImageForEmptyUri(R.drawable.head_default) // resource or drawable
                .showImageOnFail(R.drawable.head_error) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_point, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Resources are resolved from the row's own context, so the adapter needs no Context
        // field.
        Context context = holder.itemView.getContext();
        MyPoint point = points.get(position);
        ImageLoader.getInstance()
                .displayImage("http://www.photo-host.example/TS/Api/Uploads/" + point.getImgs(), holder.civ, options);

        holder.name.setText(point.getName());
        holder.time.setText(point.getCreatetime());
        // TextUtils.equals treats null safely, so a null state simply matches no branch; a state
        // outside "0" to "3" sets neither text nor color.
        if (TextUtils.equals(point.getState(), "0")) {
            holder.state.setText("审核中……");
            // Codes map as: "0" grey, "1" pressed blue, "2" text blue, "3" red.
            holder.state.setTextColor(context.getResources().getColor(R.color.ts_text_color_grey));
        } else if (TextUtils.equals(point.getState(), "1")) {
            holder.state.setText("已通过");
            holder.state.setTextColor(context.getResources().getColor(R.color.ts_press_blue));
        } else if (TextUtils.equals(point.getState(), "2")) {
            holder.state.setText("已采用");
            holder.state.setTextColor(context.getResources().getColor(R.color.ts_text_color_blue));
        } else if (TextUtils.equals(point.getState(), "3")) {
            holder.state.setText("未通过");
            holder.state.setTextColor(context.getResources().getColor(R.color.ts_text_color_red));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return points == null ? 0 : points.size();
    }

    /**
     * Caches the image and three text views per inflated row.
     */
    class VH extends RecyclerView.ViewHolder {
        CircleImageView civ;
        TextView name;
        TextView state;
        TextView time;

        public VH(View itemView) {
            super(itemView);
            civ = (CircleImageView) itemView.findViewById(R.id.civ);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            state = (TextView) itemView.findViewById(R.id.tv_state);
            time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
