/*
 * Shows subscribed lines as expandable cards, binding name, description, travel date and a
 * days-remaining count. Each card holds a nested RecyclerView that lists that line's points
 * through MySubscribeItemAdapter. Tapping the more icon rotates it and toggles the nested list
 * with scale animations shared by all cards. The constructor loads those animations through
 * fragment.getActivity(), so the fragment must be attached before the adapter is built.
 */
package com.beltarex.tusheng.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.CouponsPoint;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.tool.L;
import com.beltarex.tusheng.ui.me.MySubscribeFragment;
import com.beltarex.tusheng.widget.WrapContentLinearLayoutManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MySubscribeFragmentAdapter extends RecyclerView.Adapter<MySubscribeFragmentAdapter.SubscribeViewHolder> {
    public int mSelectedItem = -1;
    List<LineInfo> lineInfos;
    MySubscribeFragment fragment;
    /**
     * Parses a date plus a time of day; SimpleDateFormat keeps internal state, so it is meant for
     * use on a single thread such as the UI thread.
     */
    private final SimpleDateFormat format;
    /**
     * The collapse and expand animations are loaded once and reused by every card's nested list.
     */
    Animation gone;
    Animation visible;

    public MySubscribeFragmentAdapter(List<LineInfo> lineInfos, MySubscribeFragment fragment) {
        this.lineInfos = lineInfos;
        this.fragment = fragment;
        this.format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.gone = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.scale_visible_to_gone);
        this.visible = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.scale_gone_to_visible);
    }

    @Override
    public SubscribeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_subscribe, parent, false);
        return new SubscribeViewHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(final SubscribeViewHolder holder, int position) {
        final LineInfo lineInfo = lineInfos.get(position);
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The direction comes from the nested list's current visibility: visible collapses
                // it and shows the south arrow, otherwise it expands with the north arrow; each
                // animation starts before the visibility changes.
                holder.moreView.startAnimation(holder.rotateAnimation);
                if (holder.recyclerView.getVisibility() == View.VISIBLE) {
                    holder.moreView.setImageResource(R.drawable.ic_south_circle_arrow);
                    holder.recyclerView.startAnimation(gone);
                    holder.recyclerView.setVisibility(View.GONE);
                } else {
                    holder.recyclerView.startAnimation(visible);
                    holder.recyclerView.setVisibility(View.VISIBLE);
                    holder.moreView.setImageResource(R.drawable.ic_north_circle_arrow);
                }
            }
        });
        holder.nameTextView.setText(lineInfo.getLname());
        // getValdata() is expected as yyyy-MM-dd; betweenTime returns "--" if it is not.
        holder.lineStateTimeTextView.setText(betweenTime(lineInfo.getValdata()) + "天");
        holder.lineInfoTextView.setText(lineInfo.getLinedesc());
        holder.travelTimeTextView.setText("出行时间：" + lineInfo.getValdata());

        // A new inner adapter on every bind makes a recycled card show this line's points, not the
        // previous line's.
        holder.adapter = new MySubscribeItemAdapter(lineInfo);
        holder.recyclerView.setAdapter(holder.adapter);
    }

    // Days left until the end of the given date, or "--" if it cannot be parsed
    private String betweenTime(String time) {
        String s = "--";
        try {
            // Appending 23:59:59 measures up to the end of the travel day, not its start.
            Date dateArravi = format.parse(time + " 23:59:59");
            long time1 = dateArravi.getTime();
            long time2 = Calendar.getInstance().getTimeInMillis();
            long t = time1 - time2;
            // 86,400,000 ms per day fits in int before being widened to long.
            long d = 1000 * 60 * 60 * 24;
            // Floor plus one counts the travel day itself. At 10:00 with travel two days ahead, t
            // is 2 d 13:59:59, giving 2+1=3; travel today gives 1; yesterday gives -1+1=0.
            long between_days = (long) Math.floor((double) t / d) + 1;
            L.d("相差天数" + between_days);
            s = String.valueOf(between_days);
        } catch (ParseException e) {
        }
        return s;
    }

    @Override
    public int getItemCount() {
        return lineInfos == null ? 0 : lineInfos.size();
    }

    class SubscribeViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView travelTimeTextView;
        TextView lineInfoTextView;
        TextView lineStateTimeTextView;
        ImageView moreView;
        RecyclerView recyclerView;
        List<CouponsPoint> couponsPoints;
        Animation rotateAnimation;
        MySubscribeItemAdapter adapter;


        public SubscribeViewHolder(View itemView, Context context) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.tv_line_name);
            travelTimeTextView = (TextView) itemView.findViewById(R.id.tv_travel_time);
            lineInfoTextView = (TextView) itemView.findViewById(R.id.tv_line_info);
            lineStateTimeTextView = (TextView) itemView.findViewById(R.id.tv_line_state);
            moreView = (ImageView) itemView.findViewById(R.id.iv_more);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            // The layout manager is set once per holder; only the adapter changes on each bind.
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            couponsPoints = new ArrayList<>();
            // Each holder has its own rotate animation, loaded with that holder's context.
            rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_180);
        }
    }
}
