/*
 * Shows a list of LineInfo records as rows in a RecyclerView and sends a tapped row's record back
 * to the owning WaiToTravelActivity. The constructor keeps the list and activity and builds one
 * set of image options for every row. onCreateViewHolder inflates item_tusheng, and the ViewHolder
 * looks up its child views once per inflated row. onBindViewHolder then fills those views for each
 * position: formatted texts, a star rating, a click listener and a remote image. getItemCount
 * reads the same list, so the row count always matches what onBindViewHolder can index.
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
import com.beltarex.tusheng.ui.me.WaiToTravelActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class WaitToTravelFragmentAdapter extends RecyclerView.Adapter<WaitToTravelFragmentAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so the caller's later edits to this list appear at the next
     * bind.
     */
    List<LineInfo> lineInfos;
    /**
     * Supplies the format strings in onBindViewHolder and receives item taps through
     * intentTuActivity.
     */
    WaiToTravelActivity activity;
    SimpleDateFormat format;

    private DisplayImageOptions options;

    public WaitToTravelFragmentAdapter(List<LineInfo> lineInfos, WaiToTravelActivity activity){
        this.lineInfos = lineInfos;
        this.activity = activity;
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Built once and reused for every displayImage call. It sets a default drawable while
        // loading or when the path is empty, an error drawable on failure, memory and disk
        // caching, and RGB_565 decoding.
        options = new DisplayImageOptions.Builder()
                //在ImageView加载过程中显示图片
                .showImageOnLoading(R.drawable.pic_default)
                        //图片加载地址为空时的图片
                .showImageForEmptyUri(R.drawable.pic_default)
                        //图片加载失败后显示的图片
                .showImageOnFail(R.drawable.pic_error)
                        //开启内存和硬盘缓存
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                        //设置图像的缩放类型，该方法可以有效减少内存的占用
                .imageScaleType(ImageScaleType.EXACTLY)
                        //设置解码图像的配置，默认值为ARGB_8888
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the parent supply layout params while the
        // RecyclerView itself adds the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tusheng, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the anonymous click listener below can capture this row's record.
        final LineInfo lineInfo = lineInfos.get(position);
        // getString with an argument fills the placeholder in the string resource with the
        // record's value.
        holder.lineGoNum.setText(activity.getString(R.string.ts_have_to_go_num, lineInfo.getTravelNumber()));

        holder.lineTuShengPrice.setText( activity.getString(R.string.ts_price, lineInfo.getNowprice()) );

        holder.linePrice.setText(activity.getString(R.string.ts_old_price, lineInfo.getOldprice()));

        // The star value arrives as text and is parsed here. For example, "4.5" shows four and a
        // half stars, while non-numeric text throws NumberFormatException and a null value throws
        // NullPointerException.
        holder.lineLevel.setRating(Float.parseFloat(lineInfo.getStar()));

        holder.lineLikeNum.setText(activity.getString(R.string.ts_like_num, lineInfo.getLikeLine()));

        holder.lineName.setText(lineInfo.getLname());

        holder.lineType.setText(lineInfo.getLtype());

        holder.lineTime.setText(activity.getString(R.string.ts_time, lineInfo.getGotime()));

        // A new listener is set on every bind, so a recycled row view always reports the record it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.intentTuActivity(lineInfo);
            }
        });
        // The image path is the record's limg value appended to a fixed upload location, and
        // loading uses the shared options.
        ImageLoader.getInstance().displayImage("http://www.travel-app.example/TS/Api/Uploads/"+lineInfo.getLimg(), holder.map, options);

    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return lineInfos == null ? 0 : lineInfos.size();
    }

    /**
     * Caches the row's child views so that binding avoids repeated findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView map;

        TextView lineName;

        TextView lineGoNum;

        TextView lineType;

        TextView lineTuShengPrice;

        TextView linePrice;

        TextView lineTime;

        TextView lineLikeNum;

        ImageView lineIcon;

        RatingBar lineLevel;

        /**
         * Each cast assumes the view with that id in item_tusheng has the matching widget type,
         * otherwise a ClassCastException is thrown here.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            lineName = (TextView)itemView.findViewById(R.id.tv_line_name);

            lineType = (TextView)itemView.findViewById(R.id.tv_line_type);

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
