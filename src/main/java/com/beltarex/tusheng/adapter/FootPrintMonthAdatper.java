/*
 * Supplies RecyclerView rows from the objects list using two holder types: a date header with a
 * day field and a year-month-week field, and a detail row with a round image and three text
 * fields. getItemViewType decides which layout onCreateViewHolder inflates. onBindViewHolder then
 * tells the two apart by the holder's class rather than by the view type. getItemCount reports 0
 * while objects is null.
 */
package com.beltarex.tusheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.widget.CircleImageView;

import java.util.List;

public class FootPrintMonthAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    List<Object> objects;
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0){
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footprint_date, parent, false);
            holder = new MonthViewHolder(view);
        }
        else{
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footprint_detail, parent, false);
            holder = new DetailViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderTemp, int position) {
        if (holderTemp instanceof MonthViewHolder){
            final MonthViewHolder holder = (MonthViewHolder) holderTemp;

        }
        else{
            final DetailViewHolder holder = (DetailViewHolder) holderTemp;

        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows until objects is set.
        return objects == null ? 0 : objects.size();
    }

    class MonthViewHolder extends RecyclerView.ViewHolder{
        TextView dayTextView;
        TextView ymWeekTextView;

        /**
         * Looks up the child views once per inflated row so that binding does not repeat
         * findViewById.
         */
        public MonthViewHolder(View itemView) {
            super(itemView);
            dayTextView = (TextView) itemView.findViewById(R.id.tv_day);
            ymWeekTextView = (TextView) itemView.findViewById(R.id.tv_year_month_week);
        }
    }

    class DetailViewHolder extends RecyclerView.ViewHolder{
        CircleImageView circleImageView;
        TextView lineNameTextView;
        TextView lineDetailTextView;
        TextView lineDataTextView;
        public DetailViewHolder(View itemView) {
            super(itemView);
            circleImageView = (CircleImageView) itemView.findViewById(R.id.civ);
            lineNameTextView = (TextView) itemView.findViewById(R.id.tv_line_name);
            lineDetailTextView = (TextView) itemView.findViewById(R.id.tv_line_detail);
            lineDataTextView = (TextView) itemView.findViewById(R.id.tv_line_date);

        }
    }

}
