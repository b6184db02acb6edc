/*
 * Lists route points in list order, one item_travel_neo row each, showing each point's name. The
 * first row hides its traffic section and every later row shows it, so the traffic block sits only
 * between consecutive points.
 */
package com.beltarex.tusheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.CouponsPoint;
import com.beltarex.tusheng.ui.tusheng.TuNeoActivity;

import java.util.List;

public class TravelNeoAdapter extends RecyclerView.Adapter<TravelNeoAdapter.MyViewHolder> {
    /**
     * A null list is treated as empty by getItemCount.
     */
    List<CouponsPoint> couponses;
    TuNeoActivity activity;

    public TravelNeoAdapter(List<CouponsPoint> couponses, TuNeoActivity activity) {
        this.couponses = couponses;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_travel_neo, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Visibility is set on every bind, not only for position 0, because a recycled holder
        // keeps whatever state its previous row left.
        holder.trafficLayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        CouponsPoint couponsPoint = couponses.get(position);
        holder.shopNameTextView.setText(couponsPoint.getName());
    }

    @Override
    public int getItemCount() {
        return couponses == null ? 0 : couponses.size();
    }

    /**
     * Looks up the row's traffic and shop views once per holder, at creation.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView trafficTypeImageView;
        TextView trafficInfoTextView;
        ImageView shopStateImageView;
        TextView shopNameTextView;
        TextView shopHoursTextView;
        LinearLayout trafficLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            trafficLayout = (LinearLayout) itemView.findViewById(R.id.ll_traffic);
            trafficInfoTextView = (TextView) itemView.findViewById(R.id.tv_traffic_info);
            shopNameTextView = (TextView) itemView.findViewById(R.id.tv_shop_name);
            shopHoursTextView = (TextView) itemView.findViewById(R.id.tv_shop_hours);
            trafficTypeImageView = (ImageView) itemView.findViewById(R.id.iv_traffic_type);
            shopStateImageView = (ImageView) itemView.findViewById(R.id.iv_shop_state);
        }
    }
}
