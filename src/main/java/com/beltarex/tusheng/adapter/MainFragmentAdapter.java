/*
 * Fills line cards from a list of LineInfo. Counts, prices, rating, name, type and time go into
 * TextViews and a RatingBar, with the counts and prices formatted through the MainActivity's
 * string resources. Two images load from the uploads path. A tap on a card hands its LineInfo back
 * to the activity through intentTuActivity.
 */
package com.beltarex.tusheng.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.tusheng.MainActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class MainFragmentAdapter extends RecyclerView.Adapter<MainFragmentAdapter.ViewHolder> {
    List<LineInfo> lineInfos;
    SimpleDateFormat format;
    MainActivity activity;
    private DisplayImageOptions options;

    public MainFragmentAdapter(List<LineInfo> lineInfos, MainActivity activity) {
        this.activity = activity;
        this.lineInfos = lineInfos;
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Options used only for the map image: a default picture while loading or for an empty
        // URI, an error picture on failure, memory and disk caching, and RGB_565 decoding.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_default)
                .showImageForEmptyUri(R.drawable.pic_default)
                .showImageOnFail(R.drawable.pic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tusheng, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LineInfo lineInfo = lineInfos.get(position);

        // Each count or price is passed as the single format argument of a string resource, so the
        // wording around it comes from resources while the value comes from the LineInfo.
        holder.lineGoNum.setText(activity.getString(R.string.ts_have_to_go_num, lineInfo.getTravelNumber()));
        holder.lineTuShengPrice.setText(lineInfo.getNowprice());
        holder.linePrice.setText(activity.getString(R.string.ts_old_price, lineInfo.getOldprice()));
        // getStar must return numeric text; for example, "3.5" gives three and a half stars. Other
        // text makes parseFloat throw.
        holder.lineLevel.setRating(Float.parseFloat(lineInfo.getStar()));
        holder.lineLikeNum.setText(activity.getString(R.string.ts_like_num, lineInfo.getLikeLine()));
        holder.lineName.setText(lineInfo.getLname());
        holder.lineType.setText(lineInfo.getLtype());
        holder.lineTime.setText(activity.getString(R.string.ts_time, lineInfo.getGotime()));
        // The listener is replaced on every bind, capturing the final lineInfo, so a recycled card
        // opens the line it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.intentTuActivity(lineInfo);
            }
        });


        // The line icon is loaded with the loader's default options and gets none of the
        // placeholders or caching set in the constructor. Only the map image uses options.
        ImageLoader.getInstance().displayImage("http://www.tour-images.example/TS/Api/Uploads/" + lineInfo.getLnameimg(), holder.lineIcon);
        ImageLoader.getInstance().displayImage("http://www.tour-images.example/TS/Api/Uploads/" + lineInfo.getLimg(), holder.map, options);



    }

    @Override
    public int getItemCount() {
        // A null list counts as no cards.
        return lineInfos == null ? 0 : lineInfos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView lineIcon;
        TextView lineName;
        TextView lineType;
        TextView lineTuShengPrice;
        TextView linePrice;
        TextView lineTime;
        TextView lineLikeNum;
        TextView lineGoNum;
        RatingBar lineLevel;
        ImageView map;

        public ViewHolder(View itemView) {
            super(itemView);
            lineName = (TextView) itemView.findViewById(R.id.tv_line_name);
            lineType = (TextView) itemView.findViewById(R.id.tv_line_type);
            lineTuShengPrice = (TextView) itemView.findViewById(R.id.tv_tusheng_price);
            linePrice = (TextView) itemView.findViewById(R.id.tv_price);
            lineTime = (TextView) itemView.findViewById(R.id.tv_line_time);
            lineLikeNum = (TextView) itemView.findViewById(R.id.tv_like_num);
            lineGoNum = (TextView) itemView.findViewById(R.id.tv_go_num);
            lineIcon = (ImageView) itemView.findViewById(R.id.iv_line_ic);
            lineLevel = (RatingBar) itemView.findViewById(R.id.ratingbar_level);
            map = (ImageView) itemView.findViewById(R.id.map);
        }
    }
}
