/*
 * Shows point names as a vertical timeline, reusing the subscription-detail layouts. The first row
 * gets the start layout, the last row the end layout and the rest the center layout. Only the name
 * is bound. At creation the holder hides the time, description, start-time and connector views.
 */
package com.beltarex.tusheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.CouponsPoint;

import java.util.List;

public class MyFootprintPointAdapter extends RecyclerView.Adapter<MyFootprintPointAdapter.DetailViewHolder> {
    List<CouponsPoint> benefit;

    public MyFootprintPointAdapter(List<CouponsPoint> benefit) {
        this.benefit = benefit;
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType comes from getItemViewType: 0 for the first row, 2 for the last, 1 otherwise.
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
        // Only the name changes per row, and the hidden views are never shown again, so recycled
        // holders stay consistent.
        holder.addressTextView.setText(benefit.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return benefit == null ? 0 : benefit.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 points the types are 0, 1, 2; with 2 they are 0, 2; with 1 the first-row test
        // wins, so a single point uses the start layout.
        return (position == 0) ? 0 : ((position == (benefit.size() - 1)) ? 2 : 1);
    }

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
            // INVISIBLE keeps the description and start-time space so names stay aligned, while
            // GONE collapses the time and line views entirely.
            addressInfoTextView.setVisibility(View.INVISIBLE);
            timeTextView.setVisibility(View.GONE);
            startTimeTextView.setVisibility(View.INVISIBLE);
            itemView.findViewById(R.id.line).setVisibility(View.GONE);
        }
    }
}
