/*
 * Shows a list of coupons with their name and info. One mode, fixed per adapter, decides each
 * row's state label and colour. It also decides whether tapping a row opens the code dialog.
 */
package com.beltarex.tusheng.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.MyCoupons;
import com.beltarex.tusheng.ui.me.mycoupons.MyCouponsActivity;

import java.util.List;

public class CouponsInfoAdapter extends RecyclerView.Adapter<CouponsInfoAdapter.VH> {
    /**
     * SHARE：可使用，点击显示优惠码；CANNOT：已使用，只显示
     */
    public enum Click {SHARE, CANNOT}

    private List<MyCoupons> coupons;
    private Context context;
    /**
     * Set once in the constructor and applied to every row; SHARE rows get a listener, and any
     * other value is handled like CANNOT.
     */
    private Click click;

    public CouponsInfoAdapter(List<MyCoupons> coupons, Context context, Click click) {
        this.coupons = coupons;
        this.context = context;
        this.click = click;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupons_info, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final MyCoupons myCoupons = coupons.get(position);
        holder.nameTextView.setText(myCoupons.getName());
        holder.infoTextView.setText(myCoupons.getInfo());
        // SHARE rows get a blue "使用" label, other rows a grey "已使用" label.
        if (click == Click.SHARE) {
            holder.stateTextView.setText("使用");
            holder.stateTextView.setTextColor(context.getResources().getColor(R.color.ts_text_color_blue));
            // The tap casts context to MyCouponsActivity, so in SHARE mode the adapter must be
            // built with that activity as its context.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyCouponsActivity) context).showCodeDilaog(myCoupons);
                }
            });
        } else {
            holder.stateTextView.setText("已使用");
            holder.stateTextView.setTextColor(context.getResources().getColor(R.color.ts_text_color_grey));
            // Clearing the listener keeps these rows from reacting to taps, even on a reused view.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return coupons == null ? 0 : coupons.size();
    }

    /**
     * Looks up the three text views once per row view so that binds do not search the layout
     * again.
     */
    class VH extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView infoTextView;
        TextView stateTextView;

        public VH(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.tv_name);
            infoTextView = (TextView) itemView.findViewById(R.id.tv_info);
            stateTextView = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }
}
