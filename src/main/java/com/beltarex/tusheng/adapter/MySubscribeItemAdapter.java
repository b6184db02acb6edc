/*
 * Lists one line's points as a timeline, taking the points from LineInfo.getBenefits() once at
 * construction. The first row uses the start layout and also shows the line's month and day, the
 * last row uses the end layout and the rest use the center layout. Every row binds arrival time,
 * place name and description.
 */
package com.beltarex.tusheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.CouponsPoint;
import com.beltarex.tusheng.bean.LineInfo;

import java.util.List;

public class MySubscribeItemAdapter extends RecyclerView.Adapter<MySubscribeItemAdapter.DetailViewHolder> {
    LineInfo info;
    List<CouponsPoint> points;

    public MySubscribeItemAdapter(LineInfo info) {
        this.info = info;
        // Held by reference, so later edits to the line's benefits appear after a notify; a null
        // list gives zero rows.
        this.points = info.getBenefits();
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_subscribe_detail_start, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_subscribe_detail_end, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_subscribe_detail_center, parent, false);
        }
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        // Only the first row, the start layout, carries a start-time field to fill.
        if (position == 0) {
            // Splitting a yyyy-MM-dd value on "-" gives year, month and day; parts 1 and 2 get
            // month and day units, so the value must have at least three parts.
            String[] date = info.getValdata().split("-");
            holder.startTimeTextView.setText(date[1] + "月" + date[2] + "日");
        }
        CouponsPoint point = points.get(position);
        holder.timeTextView.setText(point.getIntime());
        holder.addressTextView.setText(point.getName());
        holder.addressInfoTextView.setText(point.getDesc());
    }

    @Override
    public int getItemCount() {
        return points == null ? 0 : points.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Same rule as the layouts: first 0, last 2, others 1; a single point is type 0 and gets
        // the start layout.
        return (position == 0) ? 0 : ((position == (points.size() - 1)) ? 2 : 1);
    }

    /**
     * Caches the four text views per row; which ones exist depends on the inflated layout.
     */
    class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView startTimeTextView;
        TextView timeTextView;
        TextView addressInfoTextView;
        TextView addressTextView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            startTimeTextView = (TextView) itemView.findViewById(R.id.tv_start_time);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            addressInfoTextView = (TextView) itemView.findViewById(R.id.tv_address_info);
            addressTextView = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }
}
