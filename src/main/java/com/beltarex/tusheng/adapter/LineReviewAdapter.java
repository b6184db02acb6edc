/*
 * Renders user reviews of a line: the review text, the reviewer's avatar and name, a star rating,
 * the creation time and an optional grid of attached pictures. Each bind reads one LineReview.
 * When the nickname is null, the name is built from a masked telephone number. Pictures go to a
 * nested PicNumAdapter in a five-column grid, which receives the LineReviewActivity passed to the
 * constructor; that same activity also serves as the Context.
 */
package com.beltarex.tusheng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.LineReview;
import com.beltarex.tusheng.ui.tusheng.LineReviewActivity;
import com.beltarex.tusheng.widget.CircleImageView;
import com.beltarex.tusheng.widget.MyMeasureGridLayoutManager;

import java.util.List;

public class LineReviewAdapter extends RecyclerView.Adapter<LineReviewAdapter.LineReviewViewHolder> {

    /**
     * Avatar options shared by all rows: a default head while loading or when the URI is empty, an
     * error head on failure, memory and disk caching, and RGB_565 decoding.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.head_default)
            .showImageForEmptyUri(R.drawable.head_default)
            .showImageOnFail(R.drawable.head_error)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    private List<LineReview> lineReviews;
    private Context context;
    private LineReviewActivity lineReviewActivity;

    public LineReviewAdapter(List<LineReview> lineReviews, LineReviewActivity lineReviewActivity) {
        this.lineReviewActivity = lineReviewActivity;
        this.lineReviews = lineReviews;
        context = lineReviewActivity;
    }

    @Override
    public LineReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line_review, parent, false);
        return new LineReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LineReviewViewHolder holder, int position) {
        final LineReview review = lineReviews.get(position);

        final String tel = review.getTel();

        // The text view is hidden when the text is null or empty, so the row leaves no blank gap.
        // Both branches set visibility because holders are recycled.
        if (review.getAssess() != null && !review.getAssess().equals("")){
            holder.userContentTextView.setVisibility(View.VISIBLE);
            holder.userContentTextView.setText(review.getAssess());
        }
        else{
            holder.userContentTextView.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage("http://www.tour-images.example/TS/Api/Uploads/" + review.getUserimg(), holder.userHeadCircleImageView, options);
        // Without a nickname, the telephone is cut to its first three and last four characters
        // around four asterisks; for example, "12345678901" becomes "123****8901". tel must then
        // be non-null with at least four characters, or substring throws.
        if (review.getNickname() == null){
            holder.userNameTextView.setText(tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4, tel.length()));
        }
        else{
            holder.userNameTextView.setText(review.getNickname());
        }

        // star must be numeric text such as "4.5", which sets four and a half stars. Null or
        // non-numeric text makes parseFloat throw.
        holder.score.setRating(Float.parseFloat(review.getStar()));
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.timeTextView.setText(review.getCreatetime());

        // A null thumbnail list hides the picture grid. Otherwise a fresh PicNumAdapter gets both
        // the full-size and thumbnail lists, and a new five-column MyMeasureGridLayoutManager is
        // set on each bind.
        if (review.getThumbimgs() == null){
            holder.recyclerView.setVisibility(View.GONE);
        }
        else{
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.adapter = new PicNumAdapter(review.getImgs(), review.getThumbimgs(), lineReviewActivity);
            holder.recyclerView.setLayoutManager(new MyMeasureGridLayoutManager(context, 5));
            holder.recyclerView.setAdapter(holder.adapter);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return lineReviews == null ? 0 : lineReviews.size();
    }

    public class LineReviewViewHolder extends RecyclerView.ViewHolder{
        TextView timeTextView;
        RecyclerView recyclerView;
        TextView userNameTextView;
        TextView userContentTextView;
        TextView userPraiseNumTextView;
        CircleImageView userHeadCircleImageView;
        ImageView praiseImageView;
        RatingBar score;
        LinearLayout praiseLayout;
        PicNumAdapter adapter;

        public LineReviewViewHolder(View itemView) {
            super(itemView);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            userNameTextView = (TextView) itemView.findViewById(R.id.tv_user_name);
            userContentTextView = (TextView) itemView.findViewById(R.id.tv_user_content);
            userPraiseNumTextView = (TextView) itemView.findViewById(R.id.tv_user_praise_num);
            userHeadCircleImageView = (CircleImageView) itemView.findViewById(R.id.civ_user_head);
            praiseImageView = (ImageView) itemView.findViewById(R.id.iv_praise);
            score = (RatingBar) itemView.findViewById(R.id.rb_user_score);
            praiseLayout = (LinearLayout) itemView.findViewById(R.id.ll_praise);

        }
    }
}
