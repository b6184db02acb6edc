/*
 * Shows the signed-in user's points, titled "我的发现", from the getMyPoint endpoint in a RecyclerView
 * inside a LoadingDataProgressLayout. onCreate creates a Volley queue and the views. onCreateView
 * binds MyPointAdapter to the points list and requests data once, and the layout's button requests
 * again. A successful non-empty reply is appended to points and shown, every other outcome
 * switches to a no-data or error view, and onDestroy cancels the requests tagged with this
 * activity.
 */
package com.beltarex.tusheng.ui.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.MyPointAdapter;
import com.beltarex.tusheng.bean.MyPoint;
import com.beltarex.tusheng.bean.MyPointRet;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class MyPointActivity extends BaseActivity {

    /**
     * Self-reference used inside the anonymous callbacks for parseReply and as the request tag
     * matched in onDestroy.
     */
    MyPointActivity activity;
    public static final String TAG="MyPointFragment";
    RequestQueue requestQueue;
    MyPointAdapter adapter;
    LoadingDataProgressLayout layout;
    List<MyPoint> points;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        requestQueue= Volley.newRequestQueue(activity);
        // Reuses the activity_notification layout, which must contain the toolbar and
        // loading_data_layout ids looked up below.
        setContentView(R.layout.activity_notification);
        onCreateView();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    private void onCreateView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("我的发现");
        activity.setSupportActionBar(toolbar);
        layout = (LoadingDataProgressLayout) findViewById(R.id.loading_data_layout);

        layout.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        points=new ArrayList<>();
        adapter=new MyPointAdapter(points);
        layout.recyclerView.setAdapter(adapter);
        // The button only repeats the request; no progress state is shown before it is sent.
        layout.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyPointInfo();
            }
        });
        getMyPointInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.cancelAll(activity);
        requestQueue.stop();
    }

    private void getMyPointInfo() {//获取我的发现数据的方法
        Params params=new Params();
        params.put("uid",activity.app.getUserInfo().getUid());
        // Tagging with the activity lets cancelAll in onDestroy drop this request if it has not
        // finished.
        requestQueue.add(new MyStringRequest("http://www.travel-app.example/?s=api/line/getMyPoint", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyPointRet ret=activity.parseReply(response,MyPointRet.class);
                if(ret==null){//返回的不是JSON，如代理或维护页面
                    layout.showErrorView(getString(R.string.wrong_net_please_retry,"获取信息"),0);
                }else if(ret.getRet()==1){//程序正确
                    // Both null and empty data fall to the no-data view, which here shows the
                    // server's msg instead of a fixed text.
                    if(ret.getData()!=null&&ret.getData().size()>0){
                        points.addAll(ret.getData());
                        adapter.notifyDataSetChanged();
                        layout.showDataList();
                    }else {
                        layout.showNoDataView(ret.getMsg());
                    }
                }else{
                    layout.showNoDataView(ret.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                layout.showErrorView(getString(R.string.wrong_net_please_retry,"获取信息"),0);
            }
        })).setTag(activity);

    }

    //处理toolbar的返回按钮事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        activity.onBackPressed();
        // Returns true for any item, consuming the event after going back, without calling the
        // superclass.
        return true; }

}
