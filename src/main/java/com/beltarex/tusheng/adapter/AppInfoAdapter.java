/*
 * Lists installed map apps in an AdapterView, each row showing a label and icon taken from the
 * package manager. Tapping a row compares the app's package name with three package names from
 * string resources and calls the matching navigation method on GoTravelActivity.
 */
package com.beltarex.tusheng.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ui.tusheng.GoTravelActivity;

import java.util.List;

/**
 * 选择地图应用导航
 */
public class AppInfoAdapter extends BaseAdapter {
    private List<ApplicationInfo> applications;
    /**
     * Used as the context for inflation, as the source of the package manager, and as the target
     * of the navigation calls.
     */
    private GoTravelActivity activity;

    public AppInfoAdapter(List<ApplicationInfo> applications, GoTravelActivity activity) {
        this.applications = applications;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return applications.size();
    }

    @Override
    public Object getItem(int position) {
        return applications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A given convertView is reused, so every view field and the click listener are set again
        // on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_app_info, parent, false);
        }
        final ApplicationInfo info = applications.get(position);
        // Label and icon are loaded from the package manager on each bind, with no caching here.
        PackageManager pm = activity.getPackageManager();
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(info.loadLabel(pm));
        ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(info.loadIcon(pm));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A package that matches none of the three names gets a listener that does
                // nothing.
                if (info.packageName.equals(activity.getString(R.string.gaode_map_package_name))) {
                    activity.intentGaoDeMapNavigation();
                } else if (info.packageName.equals(activity.getString(R.string.baidu_map_package_name))) {
                    activity.intentBaiDuMapNavigation();
                } else if (info.packageName.equals(activity.getString(R.string.google_map_package_name))) {
                    activity.intentGoogleMapNavigation();
                }
            }
        });
        return convertView;
    }
}
