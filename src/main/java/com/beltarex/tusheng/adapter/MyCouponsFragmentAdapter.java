/*
 * Pages coupon fragments in a tab pager, with titles taken by position from a fixed two-entry
 * array.
 */
package com.beltarex.tusheng.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyCouponsFragmentAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"可使用", "已使用"};
    private List<Fragment> fragments;

    public MyCouponsFragmentAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only positions 0 and 1 have titles, so the fragment list must hold at most two pages.
        return TITLES[position];
    }
}
