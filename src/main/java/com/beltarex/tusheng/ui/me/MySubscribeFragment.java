/*
 * Fragment hosted by MainActivity that lists the user's lines from the getuserline endpoint with
 * datatype "order". onCreate takes the host activity and creates a Volley queue. onCreateView
 * inflates the view, makes its toolbar the host's action bar, binds the adapter to a fresh objects
 * list and calls getData. The response callback fills that list or shows the empty or error state.
 * onOptionsItemSelected sends the home item back, and onDestroy cancels and stops the queue.
 */
package com.beltarex.tusheng.ui.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.MySubscribeFragmentAdapter;
import com.beltarex.tusheng.bean.GetLineListRet;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.tusheng.MainActivity;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class MySubscribeFragment extends Fragment {
    /**
     * Returns an instance with no arguments bundle, so nothing is configured beyond the default
     * constructor.
     */
    public static MySubscribeFragment newInstance() {
        MySubscribeFragment fragment = new MySubscribeFragment();
        return fragment;
    }
    /**
     * A public no-argument constructor lets the framework recreate the fragment when it restores
     * state.
     */
    public MySubscribeFragment(){};
    public String TAG="MySubscribeFragment";
    private MainActivity activity;
    private RequestQueue requestQueue;
    LoadingDataProgressLayout layout;
    MySubscribeFragmentAdapter adapter;
    List<LineInfo> objects;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the host must be a MainActivity, or this cast throws ClassCastException;
        // the reference supplies app, parseReply and the request tag.
        activity = (MainActivity) getActivity();
        requestQueue= Volley.newRequestQueue(activity);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registering for the options menu lets onOptionsItemSelected below receive the home item.
        setHasOptionsMenu(true);//使该Fragment拥有显示并处理返回按钮的能力
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_subscribe, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The fragment's own toolbar becomes the host activity's action bar, replacing whatever
        // action bar the host had before.
        activity.setSupportActionBar(toolbar);
        layout = (LoadingDataProgressLayout) view.findViewById(R.id.loading_data_layout);
        layout.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new list is made each time the view is created, so a recreated view starts empty and
        // reloads through getData.
        objects =new ArrayList<>();
        adapter=new MySubscribeFragmentAdapter(objects,this);
        layout.recyclerView.setAdapter(adapter);
        layout.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.showBar();
                getData();
            }
        });
        getData();//刚进入界面，获取数据
        return view;
    }

    private void getData() {
        //获取活动数据的方法，联网，
        //如果没有数据，要显示中部找不到
        //如果断网或者错误要显示错误按钮
        //如果有数据就显示后台返回的数据
        Params params=new Params();
        params.put("uid",activity.app.getUserInfo().getUid());
        params.put("datatype","order");
        // Same endpoint as the full list; only datatype "order" selects a different set of lines
        // for the same uid.
        requestQueue.add(new MyStringRequest("http://www.travel-app.example/?s=api/line/getuserline", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GetLineListRet ret=activity.parseReply(response,GetLineListRet.class);
                if(ret==null){//返回的不是JSON，如代理或维护页面
                    layout.showErrorView(getString(R.string.wrong_net_please_retry,"获取数据"),0);
                }else if(ret.getRet()==1){//接口返回程序正常
                    // Null data and an empty list both lead to the same no-data view.
                    if(ret.getData()!=null){//程序正常且获取到了数据
                        objects.addAll(ret.getData());
                        if(objects.size()!=0){//程序正常且获取到了数据
                            layout.showDataList();//显示数据布局
                            adapter.notifyDataSetChanged();
                        }else{
                            // Html.fromHtml turns the font tag into a coloured span and the br tag
                            // into a line break within the message.
                            layout.showNoDataView(Html.fromHtml("都没有参加过活动~<br/>快去<font color=\"#2eb9c6\">图省首页</font>里看看吧~"));//显示无数据布局
                        }
                    }else{
                        layout.showNoDataView(Html.fromHtml("都没有参加过活动~<br/>快去<font color=\"#2eb9c6\">图省首页</font>里看看吧~"));//显示无数据布局
                    }
                }else{//程序异常
                    // Any ret other than 1 shows the server's msg with the launcher icon.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item triggers going back, and every item still reaches the default
        // handling afterwards.
        if( item.getItemId()==android.R.id.home){
            activity.onBackPressed();
        }
        return super.onOptionsItemSelected(item); }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests under the activity tag before stopping the queue, so no
        // response callback runs after the fragment is destroyed.
        requestQueue.cancelAll(activity);
        requestQueue.stop();
    }



}
