/*
 * Loads and lists the routes a user took in one month. newInstance stores the month in the
 * arguments, and onCreate reads it back and makes a Volley queue. onCreateView builds the list
 * around an empty ArrayList that the adapter shares, then starts the first request. getData posts
 * uid and month, and its reply picks the layout's error, empty or list view. The retry button
 * shows the progress bar and calls getData again.
 */
package com.beltarex.tusheng;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beltarex.tusheng.adapter.FootprintAdapter;
import com.beltarex.tusheng.bean.Line;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的足迹：一个月的路线
 */
public class MonthFragment extends Fragment {
    private static final String ARG_MONTH = "month";

    BaseActivity activity;
    RequestQueue requestQueue;
    LoadingDataProgressLayout layout;
    FootprintAdapter adapter;
    List<Line> lines;
    String month;

    /**
     * Use this factory rather than the constructor, since onCreate reads the month from the
     * arguments set here.
     */
    public static MonthFragment newInstance(String month) {
        MonthFragment fragment = new MonthFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MONTH, month);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        requestQueue = Volley.newRequestQueue(activity);
        month = getArguments().getString(ARG_MONTH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (LoadingDataProgressLayout) inflater.inflate(R.layout.fragment_month, container, false);
        layout.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        lines = new ArrayList<>();
        adapter = new FootprintAdapter(lines, activity);
        layout.recyclerView.setAdapter(adapter);
        layout.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.showBar();
                getData();
            }
        });
        getData();
        return layout;
    }

    /**
     * The uid comes from the app's current user, so a signed-in user must exist before this runs.
     */
    private void getData() {
        Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        params.put("month", month);
        requestQueue.add(new MyStringRequest("http://www.shop.example/?s=api/line/mylines", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MonthLinesRet ret = activity.gson.fromJson(response, MonthLinesRet.class);
                // Only ret equal to 1 counts as success; any other value shows the server's msg.
                if (ret.ret != 1) {
                    layout.showErrorView(ret.msg, 0);
                } else if (ret.data == null || ret.data.lines == null || ret.data.lines.size() == 0) {
                    layout.showNoDataView("这个月没有足迹~");
                } else {
                    // The list is changed in place because the adapter holds this same list
                    // object; assigning a new list to the field would leave the adapter showing
                    // the old rows.
                    lines.clear();
                    lines.addAll(ret.data.lines);
                    adapter.notifyDataSetChanged();
                    layout.showDataList();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                layout.showErrorView(getString(R.string.wrong_net_please_retry, "获取足迹"), 0);
            }
        }));
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancelAll with a tag drops only the queued requests whose tag equals this activity.
        requestQueue.cancelAll(activity);
    }

    // mylines 带 month 参数时的回应：data.lines 为该月的路线
    static class MonthLinesRet {
        int ret;
        String msg;
        Data data;

        static class Data {
            List<Line> lines;
        }
    }
}
