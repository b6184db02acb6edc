/*
 * Renders a travel route as a vertical list: an end-point header at position 0, the route's points
 * in reverse order, and a start-point footer at the last position. getItemViewType maps positions
 * to types 2, 1 and 0, onCreateViewHolder inflates a layout per type, and onBindViewHolder fills
 * only the middle rows from the CouponsPoint list. Each middle row shows a point's time, name and
 * info, a walking or car icon and a coupon mark. Tapping the name opens a shop web page through
 * the host activity when the point has a shop id.
 */
package com.beltarex.tusheng.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.CouponsPoint;
import com.beltarex.tusheng.ui.about.ShopWebActivity;
import com.beltarex.tusheng.ui.tusheng.GoTravelActivity;
import com.beltarex.tusheng.widget.CircleBackgroundTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TravelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 步行
     **/
    private static final int WALK = 1;
    /**
     * 公共汽车
     **/
    private static final int BUS = 2;
    /**
     * 地铁
     **/
    private static final int SUBWAY = 3;
    /**
     * 出租车
     **/
    private static final int TAXI = 4;
    /**
     * 驾车
     **/
    private static final int DRIVE = 5;
    /**
     * 船舶
     **/
    private static final int SHIP = 6;
    /**
     * 飞机
     **/
    private static final int PLANE = 7;
    /**
     * 自行车
     **/
    private static final int BICYCLE = 8;
    /**
     * 火车
     **/
    private static final int TRAIN = 9;
    /**
     * Serves as the Context for the shop-page Intent and starts it.
     */
    private GoTravelActivity activity;
    /**
     * Index 0 is shown next to the start footer and the last index next to the end header.
     */
    private List<CouponsPoint> couponses;

    public TravelAdapter(List<CouponsPoint> couponses, GoTravelActivity activity) {
        this.couponses = couponses;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Types come only from getItemViewType; any other value would leave the holder null.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_start_point, parent, false);
            viewHolder = new StartPointViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_travel_point, parent, false);
            viewHolder = new OtherPointViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_end_point, parent, false);
            viewHolder = new EndPointViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OtherPointViewHolder) {
            // points are shown in reverse order between the end and start items
            final CouponsPoint coupons = couponses.get(couponses.size() - position);
            final OtherPointViewHolder vh = (OtherPointViewHolder) holder;
            vh.pointInfoTextView.setText(coupons.getInfo());
            vh.pointNameTextView.setText(coupons.getName());
            // The name is drawn underlined and anti-aliased; setPaintFlags replaces the existing
            // flags rather than adding to them.
            vh.pointNameTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            vh.timeTextView.setText(coupons.getIntime());
            // The traffic code is parsed as an integer, so a non-numeric value throws
            // NumberFormatException; only WALK gets its own icon, and every other code shows the
            // car icon.
            if (Integer.parseInt(coupons.getTraffic()) == WALK) {
                vh.trafficeImageView.setImageResource(R.drawable.ic_walk);
            } else {
                vh.trafficeImageView.setImageResource(R.drawable.ic_car);
            }
            vh.shengTextView.setBackgroundColor(false);
            // The position equal to the list size is index 0, the row next to the start footer,
            // and its traffic leg is hidden.
            if (position == couponses.size()) {
                vh.trafficLayout.setVisibility(View.GONE);
            } else {
                vh.trafficLayout.setVisibility(View.VISIBLE);
            }
            // Type "1" puts the coupon character in the circle; any other type leaves it empty,
            // and a null type would throw.
            vh.shengTextView.setText(coupons.getType().equals("1") ? "券" : "");
            vh.pointNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Points without a shop id ignore the tap.
                    if (coupons.getShopid() != null) {
                        // The page address is a fixed shop base address with "/shopid/" and the id
                        // appended.
                        StringBuffer buffer = new StringBuffer("http://www.photo-guide.example/?s=home/index/photo");
                        buffer.append("/shopid/");
                        buffer.append(coupons.getShopid());
                        Intent intent = new Intent(activity, ShopWebActivity.class);
                        intent.putExtra("url", buffer.toString());
                        // Passing the point as an extra requires CouponsPoint to be Serializable
                        // or Parcelable.
                        intent.putExtra("coupons", coupons);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    private boolean chulishijian(String timestr) {
        String[] strings = timestr.split("-");

        //需转换的时间格式，timestr
        Date nowTime = null;
        Date beginTime = null;
        Date endTime = null;

        SimpleDateFormat df = new SimpleDateFormat("HH:mm");

        try {
            //起始时间，beginTiem为需要判断时间所在范围的开始时间。
            beginTime = df.parse(strings[0]);
            //终止时间。endTiem为需要判断时间范围的结束时间。
            endTime = df.parse(strings[1]);
            Calendar c = Calendar.getInstance();
            nowTime = df.parse(df.format(c.getTime()));

            if (nowTime.getTime() > beginTime.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // Two extra items for the header and footer, so an empty list still shows both.
        return couponses.size() + 2;
    }

    // last position is the start point, first is the end point
    @Override
    public int getItemViewType(int position) {
        // The footer test runs first; with 0 points, position 1 is the footer and position 0 the
        // header.
        return position == couponses.size() + 1 ? 0 : position == 0 ? 2 : 1;
    }

    class StartPointViewHolder extends RecyclerView.ViewHolder {
        public StartPointViewHolder(View itemView) {
            super(itemView);
        }
    }

    class OtherPointViewHolder extends RecyclerView.ViewHolder {
        CircleBackgroundTextView shengTextView;
        TextView timeTextView;
        TextView pointNameTextView;
        TextView pointInfoTextView;
        ImageView trafficeImageView;
        LinearLayout trafficLayout;
        LinearLayout pointNameLayout;

        public OtherPointViewHolder(View itemView) {
            super(itemView);
            shengTextView = (CircleBackgroundTextView) itemView.findViewById(R.id.ts_sheng_text);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            pointNameTextView = (TextView) itemView.findViewById(R.id.tv_point_name);
            pointInfoTextView = (TextView) itemView.findViewById(R.id.tv_point_info);
            trafficeImageView = (ImageView) itemView.findViewById(R.id.iv_traffic);
            trafficLayout = (LinearLayout) itemView.findViewById(R.id.ll_traffic);
            pointNameLayout = (LinearLayout) itemView.findViewById(R.id.layout_point);
        }
    }

    class EndPointViewHolder extends RecyclerView.ViewHolder {
        public EndPointViewHolder(View itemView) {
            super(itemView);

        }
    }
}
