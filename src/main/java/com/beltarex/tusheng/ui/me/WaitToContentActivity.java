/*
 * Shows the signed-in user's lines that still await a review. On creation it sets up the toolbar
 * and a list inside a loading layout, then posts the user id with a datatype of content to the
 * server through a Volley queue. The JSON reply is parsed with the base activity's Gson into
 * lineInfos, the list that backs the adapter, and the loading layout switches to the list, an
 * empty view or an error view. intentLineReviewActivity opens the review screen for one chosen
 * line.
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
import com.beltarex.tusheng.adapter.WaitToContentFragmentAdapter;
import com.beltarex.tusheng.bean.GetLineListRet;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.tusheng.LineReviewActivity;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class WaitToContentActivity extends BaseActivity {

    public String TAG = "WaitToContentFragment";

    /**
     * The adapter holds this same list instance, so rows appear only after items are added here
     * and notifyDataSetChanged is called; this class never clears it.
     */
    private List<LineInfo> lineInfos;

    RequestQueue requestQueue;

    WaitToContentFragmentAdapter adapter;

    public WaitToContentActivity activity;

    private Toolbar toolbar;
    LoadingDataProgressLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Each activity instance gets its own request queue, built before any request is sent.
        requestQueue = Volley.newRequestQueue(activity);
        setContentView(R.layout.fragment_wai_to_travel);

        // Must run after setContentView, because it looks up views that exist only once the layout
        // is inflated.
        onCreateView();
    }

    private void onCreateView() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.wait_to_content));
        activity.setSupportActionBar(toolbar);

        layout = (LoadingDataProgressLayout) findViewById(R.id.loading_data_layout);

        layout.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Created before the adapter so that the adapter and the response handler share one list.
        lineInfos = new ArrayList<>();
        adapter = new WaitToContentFragmentAdapter(lineInfos, this);
        layout.recyclerView.setAdapter(adapter);

        // Called last, because its callbacks touch the layout and adapter set up above.
        getData();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's home arrow, goes back.
        activity.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the answer of a request still under way, and ends the queue's threads.
        requestQueue.cancelAll(activity);
        requestQueue.stop();
    }

    private void getData() {
        Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        params.put("datatype", "content");
        requestQueue.add(new MyStringRequest("http://www.app-server.example/?s=api/line/getuserline", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                GetLineListRet ret = activity.parseReply(s, GetLineListRet.class);
                // A reply that is not JSON, such as a proxy's page, shows the network error view.
                // A ret of 1 means success; both a null data field and an empty list end in the
                // no-data view.
                if (ret == null) {
                    layout.showErrorView(getString(R.string.wrong_net_please_retry, "获取数据"), 0);
                } else if (ret.getRet() == 1) {
                    if (ret.getData() == null) {
                        layout.showNoDataView(Html.fromHtml("都没有参加过活动~<br/>快去图省首页里看看吧~"));
                    } else {
                        lineInfos.addAll(ret.getData());
                        if (lineInfos.size() != 0) {
                            layout.showDataList();
                            activity.getSupportActionBar().setTitle("全部(" + lineInfos.size() + ")");
                            adapter.notifyDataSetChanged();
                            // The visible title ends with the count, so three lines give the label
                            // followed by (3).
                            activity.getSupportActionBar().setTitle("待评价(" + lineInfos.size() + ")");
                        } else {
                            layout.showNoDataView(Html.fromHtml("都没有参加过活动~<br/>快去图省首页里看看吧~"));
                        }
                    }
                } else {
                    // Any other ret shows the server's own message in the error view.
                    layout.showErrorView(ret.getMsg(), R.mipmap.ic_launcher);//服务器错误
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Reached on network or HTTP failure, before any JSON is parsed.
                layout.showErrorView(getString(R.string.wrong_net_please_retry, "获取数据"), 0);
            }
        })).setTag(activity);
    }

    /**
     * The LineInfo travels as an Intent extra under the key lineInfo, which the review screen
     * reads back.
     */
    public void intentLineReviewActivity(LineInfo lineInfo) {
        Intent intent = new Intent(this, LineReviewActivity.class);
        intent.putExtra("lineInfo", lineInfo);
        startActivity(intent);
    }

}
