/*
 * Lists the coupon packages the signed-in user has claimed. onCreate reads the intent extras,
 * creates a Volley queue and builds the view. onCreateView wires a RecyclerView inside
 * LoadingDataProgressLayout to an adapter over couponsPackages and, unless type is 0, calls
 * getAllData. The reply either fills that list and shows it, or switches the layout to a no-data
 * or error view. intentToMyCouponsActivity opens the coupons of one package.
 */
package com.beltarex.tusheng.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.MyCouponsPackageListAdapter;
import com.beltarex.tusheng.bean.CouponsPackage;
import com.beltarex.tusheng.bean.CouponsPackageRet;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.tool.L;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.me.mycoupons.MyCouponsActivity;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class CouponsPackageActivity extends BaseActivity {

    CouponsPackageActivity activity;
    public String TAG = "CouponsPackageFragment";
    private static String PARAME = "type";
    private static String LINEINFO = "lineinfo";
    private int type;
    LoadingDataProgressLayout loadingDataProgressLayout;
    List<CouponsPackage> couponsPackages;
    MyCouponsPackageListAdapter adapter;
    RequestQueue requestQueue;
    LineInfo lineInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the extra is absent, which loads data. Only 0 skips the request and
        // leaves the list empty.
        type = getIntent().getIntExtra("type", 1);
        lineInfo = (LineInfo) getIntent().getSerializableExtra("lineInfo");
        activity = this;
        requestQueue = Volley.newRequestQueue(activity);
        setContentView(R.layout.fragment_coupons_package);
        onCreateView();
    }

    @Override
    public void onResume() {
        super.onResume();


    }


    private void onCreateView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        loadingDataProgressLayout = (LoadingDataProgressLayout) findViewById(R.id.loading_data_layout);
        loadingDataProgressLayout.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        couponsPackages = new ArrayList<>();
        // The adapter keeps this same list instance, so getAllData appends to it and calls
        // notifyDataSetChanged rather than creating a new adapter.
        adapter = new MyCouponsPackageListAdapter(couponsPackages, this);
        loadingDataProgressLayout.recyclerView.setAdapter(adapter);

        if (type != 0){
            getAllData();
        }

      }

    private void getAllData(){

        Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        // The lineid is sent empty rather than taken from lineInfo.
        params.put("lineid", "");


        // The request is tagged with the activity below, so onDestroy's cancelAll drops it if the
        // screen closes first.
        requestQueue.add(new MyStringRequest("http://www.api-host.example/?s=api/line/getMybenefit", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                L.d(s);
                CouponsPackageRet ret = activity.parseReply(s, CouponsPackageRet.class);

                // A null result from parseReply is shown like a network error.
                if (ret == null) {
                    loadingDataProgressLayout.showErrorView(getString(R.string.wrong_net_please_retry, "获取数据"), 0);
                } else if (ret.getRet() == 1){
                    // A ret of 1 with null or empty data shows the no-data message. Otherwise the
                    // packages are appended and the list replaces the progress view.
                    if (ret.getData() == null || ret.getData().size() == 0){
                        loadingDataProgressLayout.showNoDataView("您还没领过优惠券");
                    } else {

                        couponsPackages.addAll(ret.getData());
                        adapter.notifyDataSetChanged();
                        loadingDataProgressLayout.showDataList();
                    }

                } else {
                    // Any other ret shows the server's own message in the error view.
                    loadingDataProgressLayout.showErrorView(ret.getMsg(), 0);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDataProgressLayout.showErrorView(getString(R.string.wrong_net_please_retry, "获取数据"), 0);
            }
        })).setTag(activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.cancelAll(activity);
        requestQueue.stop();
    }

    /**
     * Opens MyCouponsActivity for one package, passing it as "param" and true as "title". The item
     * view opens the same activity without the title flag.
     */
    public void intentToMyCouponsActivity(CouponsPackage couponsPackage){
        Intent intent = new Intent(activity, MyCouponsActivity.class);
        intent.putExtra("param", couponsPackage);
        intent.putExtra("title", true);
        activity.startActivity(intent);
    }
}
