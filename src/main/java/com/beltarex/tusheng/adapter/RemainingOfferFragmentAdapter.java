/*
 * Lists one item_my_all row per element of a caller-supplied object list, keeping the host
 * fragment alongside. The view holder looks up the row's image, state and text views by id once,
 * at creation, so later binds reach them without repeated searches; binding attaches a click
 * listener to each row.
 */
package com.beltarex.tusheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ui.me.RemainingOfferFragment;
import com.beltarex.tusheng.widget.CircleImageView;

import java.util.List;

public class RemainingOfferFragmentAdapter extends RecyclerView.Adapter<RemainingOfferFragmentAdapter.MyALlViewHolder> {
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    List<Object> objects;
    RemainingOfferFragment fragment;

    public RemainingOfferFragmentAdapter(List<Object> objects, RemainingOfferFragment fragment) {
        this.objects = objects;
        this.fragment = fragment;
    }

    @Override
    public RemainingOfferFragmentAdapter.MyALlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_all, parent, false);
        // Every row uses the same layout, so viewType is not consulted.
        return new MyALlViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyALlViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return objects == null ? 0 : objects.size();
    }

    /**
     * Caches the row's child views when the holder is created; an id missing from item_my_all
     * leaves its field null.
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
