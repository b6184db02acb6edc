/*
 * Lists notifications with their content and creation time. Tapping a row opens
 * NotificationDetailActivity with the whole NotificationBean in the "data" extra.
 */
package com.beltarex.tusheng.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.NotificationBean;
import com.beltarex.tusheng.ui.notification.NotificationActivity;
import com.beltarex.tusheng.ui.notification.NotificationDetailActivity;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.VH> {
    /**
     * Row inflation uses the parent's context; this activity is used only to build and start the
     * detail intent.
     */
    private NotificationActivity activity;
    private List<NotificationBean> beans;

    public NotificationAdapter(NotificationActivity activity, List<NotificationBean> beans) {
        this.activity = activity;
        this.beans = beans;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final NotificationBean bean = beans.get(position);
        holder.contentTextView.setText(bean.getContent());
        holder.timeTextView.setText(bean.getCreatetime());
        // The listener is set on every bind, so a reused row opens the bean now bound to it and
        // not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NotificationDetailActivity.class);
                // Putting the bean in the extra relies on NotificationBean being Serializable.
                intent.putExtra("data", bean);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return beans == null ? 0 : beans.size();
    }

    /**
     * Finds the two text views once per row view.
     */
    class VH extends RecyclerView.ViewHolder {
        TextView contentTextView;
        TextView timeTextView;

        public VH(View itemView) {
            super(itemView);
            contentTextView = (TextView) itemView.findViewById(R.id.tv_content);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
