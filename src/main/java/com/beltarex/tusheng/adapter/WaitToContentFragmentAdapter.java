/*
 * Lists LineInfo routes in item_my_all rows, one per list element. Each row shows the route's
 * name, description, date value, like and assessment counts, and an author image loaded over the
 * network. Display options are built once in the constructor and shared by every bind. Tapping a
 * row's content icon hands that row's LineInfo to the activity's intentLineReviewActivity. The
 * activity also supplies the string and color resources.
 */
package com.beltarex.tusheng.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.me.WaitToContentActivity;
import com.beltarex.tusheng.widget.CircleImageView;

import java.util.List;

public class WaitToContentFragmentAdapter extends RecyclerView.Adapter<WaitToContentFragmentAdapter.MyALlViewHolder> {
    /**
     * May be null, in which case no rows are shown.
     */
    List<LineInfo> objects;
    WaitToContentActivity activity;
    private final DisplayImageOptions options;

    public WaitToContentFragmentAdapter(List<LineInfo> objects, WaitToContentActivity activity) {
        this.objects = objects;
        this.activity = activity;
        // One default drawable stands in while loading, for an empty image name and on failure;
        // loaded images are cached in memory and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_line_review_default)
                .showImageForEmptyUri(R.drawable.ic_line_review_default)
                .showImageOnFail(R.drawable.ic_line_review_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public MyALlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_all, parent, false);
        return new MyALlViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyALlViewHolder holder, int position) {
        // Final so the click listener below captures this row's LineInfo.
        final LineInfo lineInfo = objects.get(position);
        holder.lineNameTextView.setText(lineInfo.getLname());
        holder.lineInfoTextView.setText(lineInfo.getLinedesc());
        holder.travelTimeTextView.setText(lineInfo.getValdata());
        // Both counts are formatted through the ts_like_num string resource with the count as its
        // argument.
        holder.lineLikeNumTextView.setText(activity.getString(R.string.ts_like_num, lineInfo.getLoves()));
        holder.lineContentNumTextView.setText(activity.getString(R.string.ts_like_num, lineInfo.getAssess()));
        // Color, icon visibility and state visibility are set on every bind, so a recycled row
        // never keeps another row's look.
        holder.travelTimeTextView.setTextColor(activity.getResources().getColor(R.color.ts_text_color_grey));
        holder.contentImageView.setVisibility(View.VISIBLE);
        holder.lineStateTextView.setVisibility(View.GONE);
        holder.contentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.intentLineReviewActivity(lineInfo);
            }
        });
        // The author image is fetched from a fixed upload base address followed by the image name,
        // using the options built in the constructor.
        ImageLoader.getInstance().displayImage("http://www.photo-guide.example/TS/Api/Uploads/" + lineInfo.getAuimg(), holder.lineCircleImageView, options);
    }

    @Override
    public int getItemCount() {
        return objects == null ? 0 : objects.size();
    }

    /**
     * Same view lookups as the other item_my_all holder; an id missing from the layout leaves its
     * field null.
     */
    class MyALlViewHolder extends RecyclerView.ViewHolder {
        CircleImageView lineCircleImageView;
        FrameLayout stateLayout;
        ImageView contentImageView;
        TextView lineNameTextView;
        TextView lineInfoTextView;
        TextView lineLikeNumTextView;
        TextView lineContentNumTextView;
        TextView lineStateTextView;
        TextView travelTimeTextView;

        public MyALlViewHolder(View itemView) {
            super(itemView);
            lineCircleImageView = (CircleImageView) itemView.findViewById(R.id.civ);
            stateLayout = (FrameLayout) itemView.findViewById(R.id.fl_state);
            contentImageView = (ImageView) itemView.findViewById(R.id.iv_content);
            lineNameTextView = (TextView) itemView.findViewById(R.id.tv_line_name);
            lineInfoTextView = (TextView) itemView.findViewById(R.id.tv_line_info);
            lineLikeNumTextView = (TextView) itemView.findViewById(R.id.tv_like_num);
            lineContentNumTextView = (TextView) itemView.findViewById(R.id.tv_content_num);
            lineStateTextView = (TextView) itemView.findViewById(R.id.tv_line_state);
            travelTimeTextView = (TextView) itemView.findViewById(R.id.tv_travel_time);
        }
    }
}
