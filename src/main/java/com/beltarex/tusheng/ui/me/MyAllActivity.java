/*
 * Shows the signed-in user's full list of lines, fetched from the getuserline endpoint with
 * datatype "all", in a vertical RecyclerView inside a LoadingDataProgressLayout. onCreate builds a
 * Volley queue and the views. onCreateView then binds the adapter to the shared lineInfos list and
 * starts the first getAll request, and the layout's button repeats that request. The response
 * callback fills the list and switches the layout between its data, empty and error states, while
 * onDestroy cancels every request tagged with this activity. intentLineViewActivity opens
 * LineReviewActivity for one LineInfo, and the adapter receives this activity as its second
 * argument.
 */
package com.beltarex.tusheng.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.MyAllFragmentAdapter;
import com.beltarex.tusheng.bean.GetLineListRet;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.tusheng.LineReviewActivity;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class MyAllActivity extends BaseActivity {

    /**
     * Self-reference set in onCreate, so the anonymous Volley callbacks can call parseReply and
     * the action bar through it, and requests can use it as their tag.
     */
    public  MyAllActivity activity;
    public final String TAG="MyAllFragment";
    RequestQueue requestQueue;
    MyAllFragmentAdapter adapter;
    List<LineInfo> lineInfos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        // Each instance owns its own queue, and onDestroy stops it, so it must not be used after
        // that.
        requestQueue= Volley.newRequestQueue(activity);//获取volley的请求队列
        setContentView(R.layout.fragment_my_all);
        onCreateView();
    }
    @Override
    public void onResume() {
        super.onResume();
    }


    private LoadingDataProgressLayout layout;
    private void onCreateView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        layout = (LoadingDataProgressLayout) findViewById(R.id.loading_data_layout);
        LinearLayoutManager mLayoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        layout.recyclerView.setLayoutManager(mLayoutManager);

        // The adapter holds this same list object, so responses add into lineInfos and call
        // notifyDataSetChanged instead of replacing the list.
        lineInfos=new ArrayList<>();
        adapter =new MyAllFragmentAdapter(lineInfos,this);
        layout.recyclerView.setAdapter(adapter);
        // Retry calls showBar before refetching, so the error view gives way to the progress state
        // while the request runs.
        layout.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.showBar();
                getAll();
            }
        });
        getAll();//刚进入界面，获取数据
    }


    private void getAll() {//获取全部数据的方法
        Params params=new Params();
        params.put("uid",activity.app.getUserInfo().getUid());
        params.put("datatype","all");
        // The request is tagged with the activity through setTag below, so cancelAll in onDestroy
        // drops it if it is still pending and its callbacks never reach views of a destroyed
        // activity.
        requestQueue.add(new MyStringRequest("http://www.travel-app.example/?s=api/line/getuserline", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GetLineListRet ret=activity.parseReply(response,GetLineListRet.class);
                if(ret==null){//返回的不是JSON，如代理或维护页面
                    layout.showErrorView(getString(R.string.wrong_net_please_retry,"获取数据"),0);
                }else if(ret.getRet()==1){//接口返回程序正常
                    // Null data and an empty list both end in the same no-data view.
                    if(ret.getData()!=null){//程序正常且获取到了数据
                        lineInfos.addAll(ret.getData());
                        if(lineInfos.size()!=0){//程序正常且获取到了数据
                            layout.showDataList();//显示数据布局
                            // The title carries the current count; for example, three lines give
                            // "全部(3)".
                            activity.getSupportActionBar().setTitle("全部("+lineInfos.size()+")");
                            adapter.notifyDataSetChanged();
                        }else{
                            layout.showNoDataView(Html.fromHtml("都没有参加过活动~<br/>快去图省首页里看看吧~"));//显示无数据布局
                        }
                    }else{
                        layout.showNoDataView(Html.fromHtml("都没有参加过活动~<br/>快去图省首页里看看吧~"));//显示无数据布局
                    }
                }else{//程序异常
                    layout.showErrorView(ret.getMsg(),R.mipmap.ic_launcher);//显示错误信息布局
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                layout.showErrorView(getString(R.string.wrong_net_please_retry,"获取数据"),0);//显示错误信息布局，第一个参数是要显示的错误信息，第二个是该错误信息旁边的图片，是图标文件的id
            }
        })).setTag(activity);
    }
    //处理toolbar的返回按钮事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked, so whichever item is selected, the toolbar's home arrow included,
        // runs onBackPressed before the default handling.
        activity.onBackPressed();
        return super.onOptionsItemSelected(item); }

    //最后可以用来取消全部的网络请求
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by the same tag used in setTag, then stops the queue's dispatch threads.
        requestQueue.cancelAll(activity);
        requestQueue.stop();
    }

    /**
     * putExtra with a LineInfo compiles only because LineInfo is Serializable or Parcelable, and
     * the receiving activity must read it under the key "lineInfo".
     */
    public void intentLineViewActivity(LineInfo lineInfo) {
        Intent intent=new Intent(MyAllActivity.this,LineReviewActivity.class);
        intent.putExtra("lineInfo",lineInfo);
        startActivity(intent);
    }


}
