/*
 * Shows a list of Wish records in a RecyclerView, one item_wish_list row each, with the wish text
 * and its creation time. The row count comes from the same list that onBindViewHolder indexes.
 */
package com.beltarex.tusheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.Wish;

import java.util.List;

public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.WishListViewHolder> {

    /**
     * Held by reference, not copied.
     */
    List<Wish> wishList;

    public WishListAdapter(List<Wish> wishList){
        this.wishList = wishList;
    }

    @Override
    public WishListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView adds the inflated row itself.
        View view = LayoutInflater.from(parent .getContext()).inflate(R.layout.item_wish_list, parent, false);
        return new WishListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WishListViewHolder holder, int position) {
        Wish wish = wishList.get(position);
        // Both values are shown exactly as stored on the Wish, without reformatting.
        holder.wishTextView.setText(wish.getHope());
        holder.timeTextView.setText(wish.getCreatetime());

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return wishList == null ? 0 : wishList.size();
    }

    /**
     * Looks up the two text views once per inflated row.
     */
    class WishListViewHolder extends RecyclerView.ViewHolder{

        TextView wishTextView;
        TextView timeTextView;

        public WishListViewHolder(View itemView) {
            super(itemView);
            wishTextView = (TextView) itemView.findViewById(R.id.tv_wish);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
