/*
 * Pages one MonthFragment per month in a tab pager; the page count comes from the fragment list
 * and each title from the month list.
 */
package com.beltarex.tusheng.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.beltarex.tusheng.MonthFragment;

import java.util.List;

public class MyTuShengFootprintFragmentAdapter extends FragmentPagerAdapter {
    private List<MonthFragment> fragments;
    private List<String> months;

    public MyTuShengFootprintFragmentAdapter(FragmentManager fm, List<MonthFragment> fragments, List<String> months) {
        super(fm);
        this.fragments = fragments;
        this.months = months;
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
        // months must be at least as long as fragments and in the same order, because the title is
        // read at the same index.
        return months.get(position);
    }
}
