/*
 * Shows the signed-in user's notification list. onCreate builds a Volley queue and an adapter over
 * a shared list, wires the loading layout, then posts the user's uid to a messages endpoint. The
 * response is parsed with Gson: a successful, non-empty result is added to the list the adapter
 * reads and the list is shown, otherwise a no-data or error view appears, and its button sends the
 * same request again. Requests are tagged with the activity so onDestroy can cancel them before
 * stopping the queue, and closing the screen opens the main screen when the launching intent asked
 * for it.
 */
package com.beltarex.tusheng.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.TuShengApp;
import com.beltarex.tusheng.adapter.NotificationAdapter;
import com.beltarex.tusheng.bean.NotificationBean;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.tusheng.MainActivity;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {
    TuShengApp app;
    RequestQueue requestQueue;
    /**
     * Read from the launching intent's "start" extra, defaulting to false; finish() checks it to
     * decide whether to open MainActivity.
     */
    boolean start = false;

    List<NotificationBean> beans;
    NotificationAdapter adapter;
    LoadingDataProgressLayout layout;

    MenuItem item;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        app = (TuShengApp) getApplication();
        requestQueue = Volley.newRequestQueue(this);
        start = getIntent().getBooleanExtra("start", false);
        beans = new ArrayList<>();
        // The adapter is given this same list object, so items later added to beans appear after
        // notifyDataSetChanged without handing the adapter a new list.
        adapter = new NotificationAdapter(NotificationActivity.this, beans);
        // initView must run before notificationData because the response callbacks call methods on
        // layout, which initView assigns.
        initView();
        notificationData();


    }

    public void notificationData() {
        Params params = new Params();
        params.put("uid", app.getUserInfo().getUid());
        requestQueue.add(new MyStringRequest("http://api.notify.example/?s=api/user/userPointMsg", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Gson gson = new Gson();
                        NotificationRet ret = gson.fromJson(s, NotificationRet.class);
                        // The list is shown only when ret is 1 and data holds at least one item;
                        // ret 1 with a missing or empty data array, or any other ret value, falls
                        // through to the no-data view.
                        if (ret.getRet() == 1 && ret.getData() != null && ret.getData().size() > 0) {
                            // New items are appended after whatever the list already holds;
                            // nothing clears it before adding.
                            beans.addAll(ret.getData());

                            adapter.notifyDataSetChanged();
                            layout.showDataList();
                        } else {
                            layout.showNoDataView("暂无任何消息!");
                        }

                    }


                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                layout.showErrorView(getString(R.string.wrong_net_please_retry, "获取消息列表"), 0);
            }
        })).setTag(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling first stops callbacks of pending requests from reaching the layout of a
        // destroyed activity; stop() then shuts down the queue created in onCreate.
        requestQueue.cancelAll(this);
        requestQueue.stop();
    }

    private void initView() {
        layout = (LoadingDataProgressLayout) findViewById(R.id.loading_data_layout);
        layout.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        layout.recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The layout's button reruns the same request, so the empty and error views double as a
        // retry.
        layout.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationData();
            }
        });


    }

    @Override
    public void finish() {
        // When opened with "start", go on to the main screen on close
        if (start) {
            startActivity(new Intent(this, MainActivity.class));
            super.finish();
        } else {
            super.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the options menu stays empty even though true is
        // returned.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            // The toolbar's up arrow acts like Back, whose default handling ends in finish(), so
            // the start flag is honoured here too.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
