/*
 * Binds a list of coupon packages into rows showing a name, price text, acquisition time and a
 * circular image fetched over the network, and sends row taps back to the owning activity. The
 * activity is both the inflation context and the tap handler, so rows must only be shown while it
 * is alive. Image options are built once in the constructor and shared by every bind.
 */
package com.beltarex.tusheng.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.CouponsPackage;
import com.beltarex.tusheng.ui.me.CouponsPackageActivity;
import com.beltarex.tusheng.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyCouponsPackageListAdapter extends RecyclerView.Adapter<MyCouponsPackageListAdapter.VH> {
    private CouponsPackageActivity couponsPackageActivity;
    /**
     * Held by reference, not copied, so later changes by the caller show up only after the adapter
     * is notified.
     */
    private List<CouponsPackage> couponsPackages;
    private SimpleDateFormat format;

    public MyCouponsPackageListAdapter(List<CouponsPackage> couponsPackages, CouponsPackageActivity couponsPackageActivity) {
        this.couponsPackages = couponsPackages;
        this.couponsPackageActivity = couponsPackageActivity;
        // Loading and empty-URI states use the default picture and a failed load uses the error
        // picture; images are cached in memory and on disk, and RGB_565 stores 2 bytes per pixel
        // instead of the 4 of ARGB_8888, halving bitmap memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_default) // resource or drawable
                .showImageForEmptyUri(R.drawable.pic_default) // resource or drawable
                .showImageOnFail(R.drawable.pic_error) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        format = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row correct layout params while letting
        // RecyclerView attach it itself.
        View view = LayoutInflater.from(couponsPackageActivity).inflate(R.layout.item_my_coupon_package_list, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Final so the anonymous listener can capture it; each bind installs a fresh listener, so
        // a recycled row always reports its current package.
        final CouponsPackage couponsPackage = couponsPackages.get(position);
        holder.nameView.setText(couponsPackage.getLname());
        holder.infoTextView.setText(couponsPackage.getNowprice());
        holder.timeTextView.setText("获券时间：" + couponsPackage.getCreatetime());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                couponsPackageActivity.intentToMyCouponsActivity(couponsPackage);
            }
        });
        // The URL is a fixed upload base path plus getAuimg(); a null image name becomes the text
        // "null", so the URI is never empty and a missing image ends in the error picture.
        ImageLoader.getInstance()
                .displayImage("http://www.photo-host.example/TS/Api/Uploads/" + couponsPackage.getAuimg(),
                        holder.circleImageView, options);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return couponsPackages == null ? 0 : couponsPackages.size();
    }

    /**
     * Looks up the four child views once per inflated row so binding never repeats findViewById.
     */
    class VH extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView infoTextView;
        CircleImageView circleImageView;
        TextView timeTextView;

        public VH(View itemView) {
            super(itemView);
            circleImageView = (CircleImageView) itemView.findViewById(R.id.iv_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            infoTextView = (TextView) itemView.findViewById(R.id.tv_info);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Final, so it must be assigned in the constructor before any bind.
     */
    private final DisplayImageOptions options;
}
