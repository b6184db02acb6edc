/*
 * Fragment for a message list hosted by MainActivity. onCreate caches the host and creates a
 * Volley queue, and onCreateView sets up the toolbar and list and starts in the no-data state.
 * getData posts the user's uid, parses the reply into ResultRet with the host's Gson, and switches
 * the layout between the list, empty and error views. Requests are tagged with the host activity,
 * so onDestroy can cancel them all before stopping the queue.
 */
package com.beltarex.tusheng.ui.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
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
import com.beltarex.tusheng.adapter.NotificationFragmentAdapter;
import com.beltarex.tusheng.bean.ResultRet;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.tusheng.MainActivity;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.List;

public class NotificationFragment extends Fragment {
    public String TAG = "NotificationFragment";

    public static NotificationFragment newInstance() {
        NotificationFragment fragment = new NotificationFragment();
        return fragment;
    }

    MainActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a MainActivity host; any other host throws ClassCastException here.
        activity = (MainActivity) getActivity();
        requestQueue = Volley.newRequestQueue(activity);


    }

    @Override
    public void onResume() {

        super.onResume();
        // Enabling the options menu on each resume makes sure the menu callbacks reach this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every selected item, not just home, triggers a back press.
        activity.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // cancelAll with the activity matches the tag set on each request in getData, so no
        // callback touches the layout after the fragment is gone.
        requestQueue.cancelAll(activity);
        requestQueue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wai_to_travel, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("消息");
        activity.setSupportActionBar(toolbar);
        layout = (LoadingDataProgressLayout) view.findViewById(R.id.loading_data_layout);
        layout.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        layout.showNoDataView("暂时没有任何消息！");
        return view;
    }

    private RequestQueue requestQueue;
    private NotificationFragmentAdapter adapter;
    private LoadingDataProgressLayout layout;

    List<Object> objects;

    private void getData() {
        Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        requestQueue.add(new MyStringRequest("http://www.app-server.example/?s=api/line/getuserline", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResultRet resultRet = activity.gson.fromJson(s, ResultRet.class);
                // A ret of 1 counts as success; the list is shown only when objects holds at least
                // one entry, otherwise the empty message is shown.
                if (resultRet.getRet() == 1) {
                    if (objects.size() != 0) {
                        layout.showDataList();
                    } else {
                        layout.showNoDataView("暂时无任何消息");
                    }
                } else {
                    // A non-success ret shows the server's own message, with the launcher icon as
                    // the error image.
                    layout.showErrorView(resultRet.getMsg(), R.mipmap.ic_launcher);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The network-failure text comes from a format string resource filled with the
                // name of the action that failed.
                layout.showErrorView(getString(R.string.wrong_net_please_retry, "获取数据"), 0);
            }
        })).setTag(activity);
    }
}
