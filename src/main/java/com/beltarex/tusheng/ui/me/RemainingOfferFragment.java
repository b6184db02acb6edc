/*
 * Fragment hosted by MainActivity that lists the user's offers and fetches data as soon as its
 * view is built. onCreate creates a Volley queue; onCreateView wires the list to a
 * RemainingOfferFragmentAdapter and calls getData. The reply is parsed through the host's
 * parseReply and drives the LoadingDataProgressLayout into its list, empty or error view.
 * onDestroy cancels the requests tagged with the host and then stops the queue.
 */
package com.beltarex.tusheng.ui.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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
import com.beltarex.tusheng.adapter.RemainingOfferFragmentAdapter;
import com.beltarex.tusheng.bean.ResultRet;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.tusheng.MainActivity;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.List;

public class RemainingOfferFragment extends Fragment {
    public String TAG = "RemainingOfferFragment";

    public static RemainingOfferFragment newInstance() {
        RemainingOfferFragment fragment = new RemainingOfferFragment();
        return fragment;
    }

    MainActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity, because getData reads its app and parseReply members.
        activity = (MainActivity) getActivity();
        requestQueue = Volley.newRequestQueue(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wai_to_travel, container, false);
        layout = (LoadingDataProgressLayout) view.findViewById(R.id.loading_data_layout);
        layout.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives whatever objects refers to at this moment; getData then runs
        // immediately, so the request is queued as soon as the view exists.
        adapter = new RemainingOfferFragmentAdapter(objects, this);
        layout.recyclerView.setAdapter(adapter);
        getData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        activity.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    RequestQueue requestQueue;
    RemainingOfferFragmentAdapter adapter;
    LoadingDataProgressLayout layout;

    List<Object> objects;

    private void getData() {
        Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        requestQueue.add(new MyStringRequest("http://www.app-server.example/?s=api/line/addhope", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResultRet resultRet = activity.parseReply(s, ResultRet.class);
                // A null result from parseReply is treated like a network failure and gets the
                // same error text.
                if (resultRet == null) {
                    layout.showErrorView(getString(R.string.wrong_net_please_retry, "获取数据"), 0);
                } else if (resultRet.getRet() == 1) {
                    // The null check matters because objects is never assigned in this class;
                    // either null or empty leads to the empty view.
                    if (objects != null && objects.size() != 0) {
                        layout.showDataList();
                    } else {
                        // Html.fromHtml turns the br tag into a line break and colours part of the
                        // empty-state text.
                        layout.showNoDataView(Html.fromHtml("都没有参加过活动~<br/>快去<font color=\"#2eb9c6\">图省首页</font>里看看吧~"));
                    }

                } else {
                    layout.showErrorView(resultRet.getMsg(), R.mipmap.ic_launcher);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                layout.showErrorView(getString(R.string.wrong_net_please_retry, "获取数据"), 0);
            }
        })).setTag(activity);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests were tagged with the host activity, so this cancels every pending one before
        // the queue's dispatchers are stopped.
        requestQueue.cancelAll(activity);
        requestQueue.stop();
    }
}
