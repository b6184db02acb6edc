/*
 * Shows a screen with a toolbar and a list area that is put into its empty state right away. No
 * data is requested, so the LoadingDataProgressLayout only ever shows its no-data message here.
 * onCreate must inflate the layout before onCreateView runs, because every view lookup in
 * onCreateView depends on it.
 */
package com.beltarex.tusheng.ui.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

public class NewBenefitsActivity extends BaseActivity {
    public String TAG = "NewBenefitsFragment";

    NewBenefitsActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity returns this same instance; it must be assigned before onCreateView, which
        // calls setSupportActionBar through it.
        activity = getActivity();
        setContentView(R.layout.fragment_new_benefits);
        onCreateView();
    }

    private void onCreateView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        LoadingDataProgressLayout loadingDataProgressLayout = (LoadingDataProgressLayout) findViewById(R.id.loading_data_layout);
        // The RecyclerView needs a layout manager before it can measure or place any rows.
        loadingDataProgressLayout.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        loadingDataProgressLayout.showNoDataView("对不起！\n暂时没有新增福利！");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Only the toolbar's home item leads back; any other item just falls through to
                // the superclass handling.
                activity.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public NewBenefitsActivity getActivity() {
        return this;
    }
}
