/*
 * Activity listing the user's current trips and opening a trip's detail screen. onCreate creates a
 * Volley queue and then the layout, and onCreateView binds a shared list to
 * WaitToTravelFragmentAdapter and calls getData. The reply is parsed into GetLineListRet, appended
 * to that list, and the layout switches to the list, empty or error view. intentTuActivity passes
 * a chosen LineInfo to TuActivity. Requests are tagged with this activity so onDestroy can cancel
 * them before stopping the queue.
 */
package com.beltarex.tusheng.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.WaitToTravelFragmentAdapter;
import com.beltarex.tusheng.bean.GetLineListRet;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.tusheng.TuActivity;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class WaiToTravelActivity extends BaseActivity {
    public String TAG = "WaiToTravelFragment";

    public WaiToTravelActivity activity;
    Toolbar toolbar;
    RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The queue is created before onCreateView, because getData adds a request to it.
        requestQueue = Volley.newRequestQueue(activity);
        setContentView(R.layout.fragment_wai_to_travel);
        onCreateView();
    }

    private void onCreateView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("正出行");
        activity.setSupportActionBar(toolbar);
        layout = (LoadingDataProgressLayout) findViewById(R.id.loading_data_layout);
        layout.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity and the adapter hold the same list instance, so appending in getData and
        // calling notifyDataSetChanged is enough to refresh the rows.
        lineInfos = new ArrayList<>();
        adapter = new WaitToTravelFragmentAdapter(lineInfos, this);
        layout.recyclerView.setAdapter(adapter);
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        activity.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.cancelAll(activity);
        requestQueue.stop();
    }

    WaitToTravelFragmentAdapter adapter;
    List<LineInfo> lineInfos;
    LoadingDataProgressLayout layout;

    private void getData() {
        Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        requestQueue.add(new MyStringRequest("http://www.app-server.example/?s=api/line/online", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GetLineListRet getLineListRet = activity.parseReply(response, GetLineListRet.class);
                // A reply that parseReply returns as null is shown with the same error text as a
                // network failure.
                if (getLineListRet == null) {
                    layout.showErrorView(getString(R.string.wrong_net_please_retry, "获取数据"), 0);
                } else if (getLineListRet.getRet() == 1) {
                    // A missing data field and an empty data list both lead to the same
                    // empty-state message.
                    if (getLineListRet.getData() == null) {
                        layout.showNoDataView(Html.fromHtml("都没有参加过活动~<br/>快去图省首页里看看吧~"));
                    } else {
                        // addAll appends to whatever the list already holds. For example, a reply
                        // with three trips gives a size of 3, so the list view is shown.
                        lineInfos.addAll(getLineListRet.getData());
                        if (lineInfos.size() != 0) {
                            layout.showDataList();
                            adapter.notifyDataSetChanged();
                        } else {
                            layout.showNoDataView(Html.fromHtml("都没有参加过活动~<br/>快去图省首页里看看吧~"));
                        }
                    }
                } else {
                    // A non-success ret shows the server's message as an empty state, not as an
                    // error view.
                    layout.showNoDataView(getLineListRet.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                layout.showErrorView(getString(R.string.wrong_net_please_retry, "获取数据"), 0);
            }
        })).setTag(activity);


    }

    public void intentTuActivity(LineInfo data) {
        Intent intent = new Intent(this, TuActivity.class);
        // putExtra only compiles here if LineInfo is Serializable or Parcelable; TuActivity must
        // read it back under the "lineInfo" key.
        intent.putExtra("lineInfo", data);
        startActivity(intent);
    }
}
