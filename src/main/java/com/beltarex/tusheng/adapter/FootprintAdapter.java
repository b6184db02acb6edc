/*
 * Shows Line records as expandable rows, each headed by a date block that appears only where the
 * date changes from the row above. onBindViewHolder reads the first LineInfo of each Line for the
 * name, description and avatar. It hands the Line's benefit list to a nested point adapter and
 * wires the arrow to expand or collapse that list. The open state is stored on the Line itself, so
 * it survives holder recycling and is reapplied at the end of every bind. Two LayoutParams objects
 * and two animations, built once in the constructor, are shared by every row.
 */
package com.beltarex.tusheng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.Line;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.widget.CircleImageView;
import com.beltarex.tusheng.widget.WrapContentLinearLayoutManager;

import java.util.List;

public class FootprintAdapter extends RecyclerView.Adapter<FootprintAdapter.FootprintViewHolder>{
    List<Line> lines;
    /**
     * Avatar options: a default head while loading or for an empty URI, an error head on failure,
     * caching in memory and on disk, and RGB_565 decoding, which uses half the memory per pixel of
     * ARGB_8888.
     */
    private final DisplayImageOptions options;
    /**
     * Full width with wrap-content height, so an expanded point list takes the height its rows
     * need.
     */
    LinearLayout.LayoutParams paramsShow;
    /**
     * Full width with zero height. The click handler tests for this zero height to tell a
     * collapsed row from an open one.
     */
    LinearLayout.LayoutParams paramsHide;
    private final Animation gone;
    private final Animation visible;

    public FootprintAdapter(List<Line> lines ,Context context) {
        this.lines = lines;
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
        paramsShow = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsHide = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        // Both animations are loaded once, so a click starts the same Animation instance on
        // whichever detail layout was tapped.
        gone = AnimationUtils.loadAnimation(context, R.anim.scale_visible_to_gone);
        visible = AnimationUtils.loadAnimation(context, R.anim.scale_gone_to_visible);

    }

    @Override
    public FootprintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footprint_detail, parent, false);
        return new FootprintViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FootprintViewHolder holder, int position) {
        final Line line = lines.get(position);
        // Only the first LineInfo of the Line feeds the name, description and avatar. An empty
        // inner list would throw here.
        final LineInfo lineInfo = line.getLine().get(0);

        Line lineBefore = null;
        // At position 0 the lookup of index -1 throws, the exception is swallowed, and lineBefore
        // stays null, which marks the first row.
        try{
            lineBefore = lines.get(position - 1);
        }catch (Exception e){

        }

        // The date block is shown for the first row and wherever the YMD string differs from the
        // row above. For example, rows dated A, A, B show the block at positions 0 and 2 and hide
        // it at 1. Every branch sets visibility because a recycled holder keeps its last value.
        if (lineBefore == null){
            holder.dateLayout.setVisibility(View.VISIBLE);
        }
        else if (!TextUtils.equals(lineBefore.getYMD(), line.getYMD())){
            holder.dateLayout.setVisibility(View.VISIBLE);
        }
        else{
            holder.dateLayout.setVisibility(View.GONE);
        }

        holder.dayTextView.setText(line.getDay());
        holder.yearMonthWeekTextView.setText(line.getYMW());

        holder.lineNameTextView.setText(lineInfo.getLname());
        holder.lineDetailTextView.setText(lineInfo.getLinedesc());

        // A null or empty auimg falls back to the local footprint icon instead of requesting the
        // bare uploads path.
        if (lineInfo.getAuimg() != null && !lineInfo.getAuimg().equals("")){
            ImageLoader.getInstance().displayImage("http://www.tour-images.example/TS/Api/Uploads/" + lineInfo.getAuimg(), holder.circleImageView, options);
        }else{
            holder.circleImageView.setImageResource(R.drawable.ic_footprint);
        }

        // A recycled holder must show the points of the line it is now bound to
        holder.adapter = new MyFootprintPointAdapter(line.getBenefit());
        holder.recyclerView.setAdapter(holder.adapter);

        // A new listener is set on every bind so the captured line and holder are always the ones
        // currently bound.
        holder.showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expansion is decided by the rendered height of the detail layout, not by
                // line.isOpen(); a height of 0 means paramsHide is in effect. The flag is written
                // first so a later rebind restores the same state.
                if (holder.detailLayout.getHeight() == 0){
                    line.setIsOpen(true);
                    holder.showImageView.setImageResource(R.drawable.ic_up_arrow);
                    holder.detailLayout.startAnimation(visible);
                    holder.detailLayout.setLayoutParams(paramsShow);
                }
                else{
                    line.setIsOpen(false);
                    holder.showImageView.setImageResource(R.drawable.ic_down_arrow);
                    holder.detailLayout.startAnimation(gone);
                    holder.detailLayout.setLayoutParams(paramsHide);
                }
            }
        });

        // Reapplies the stored open state, since a recycled holder still carries the arrow and
        // LayoutParams of the row it last showed. No animation is played on this path.
        if (line.isOpen()){
            holder.showImageView.setImageResource(R.drawable.ic_up_arrow);
            holder.detailLayout.setLayoutParams(paramsShow);
        }
        else{
            holder.showImageView.setImageResource(R.drawable.ic_down_arrow);
            holder.detailLayout.setLayoutParams(paramsHide);
        }
    }

    @Override
    public int getItemCount() {
        return lines == null ? 0 : lines.size();
    }

    class FootprintViewHolder extends RecyclerView.ViewHolder{
        ImageView showImageView;
        CircleImageView circleImageView;
        TextView dayTextView;
        TextView yearMonthWeekTextView;
        TextView lineNameTextView;
        TextView lineDateTextView;
        TextView lineDetailTextView;
        LinearLayout dateLayout;
        RecyclerView recyclerView;
        FrameLayout detailLayout;
        MyFootprintPointAdapter adapter;
        public FootprintViewHolder(View itemView) {
            super(itemView);
            showImageView = (ImageView) itemView.findViewById(R.id.iv_show);
            circleImageView = (CircleImageView) itemView.findViewById(R.id.civ);
            dayTextView = (TextView) itemView.findViewById(R.id.tv_day);
            yearMonthWeekTextView = (TextView) itemView.findViewById(R.id.tv_year_month_week);
            lineNameTextView = (TextView) itemView.findViewById(R.id.tv_line_name);
            lineDateTextView = (TextView) itemView.findViewById(R.id.tv_line_date);
            lineDetailTextView = (TextView) itemView.findViewById(R.id.tv_line_detail);
            dateLayout = (LinearLayout) itemView.findViewById(R.id.layout_date);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler);
            detailLayout = (FrameLayout) itemView.findViewById(R.id.layout_point);
            // Each holder gets its own layout manager for the nested list once, here, while the
            // nested adapter is swapped on each bind.
            WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(itemView.getContext(),
                                                                           LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
        }
    }
}
