/*
 * Shows the user's footprint as swipeable tabs, one for each month. On create it asks the server
 * for the user's months, then builds one MonthFragment per month string and binds them to a
 * ViewPager and TabLayout through the adapter. A null or failed reply hides the progress bar and
 * shows a toast, while an empty month list shows a dialog whose only button leaves the screen.
 */
package com.beltarex.tusheng.ui.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.MonthFragment;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.MyTuShengFootprintFragmentAdapter;
import com.beltarex.tusheng.bean.FootPrintRet;
import com.beltarex.tusheng.ui.MyStringRequest;

import java.util.ArrayList;
import java.util.List;

public class MyTuShengFootprintActivity extends BaseActivity {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private MyTuShengFootprintActivity activity;
    public String TAG = "MyTuShengFootprintFragment";

    private String mParam1;
    private String mParam2;

    RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The month request is tagged with this activity, so cancelAll in onDestroy drops it if
        // the screen closes before the reply arrives.
        requestQueue = Volley.newRequestQueue(activity);
        setContentView(R.layout.fragment_my_footprint);
        onCreateView();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item goes back here, not only the home arrow.
        activity.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.cancelAll(activity);
        requestQueue.stop();
    }

    TabLayout tabLayout;
    ViewPager viewPager;
    MyTuShengFootprintFragmentAdapter adapter;
    List<MonthFragment> fragments;
    ProgressBar bar;

    private void onCreateView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(activity.getString(R.string.my_tusheng_footprint));
        activity.setSupportActionBar(toolbar);
        bar = (ProgressBar) findViewById(R.id.progressBar3);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The request is asynchronous: Volley delivers its reply on the main thread after
        // onCreateView returns, so fragments is already created when the callback fills it.
        getMonth();
        fragments = new ArrayList<>();


    }

    private void getMonth() {
        Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        requestQueue.add(new MyStringRequest("http://www.shop.example/?s=api/line/mylines", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                FootPrintRet ret = activity.parseReply(response, FootPrintRet.class);

                if (ret == null) {
                    bar.setVisibility(View.INVISIBLE);
                    Toast.makeText(activity, getString(R.string.wrong_net_please_retry, "获取足迹"), Toast.LENGTH_SHORT).show();
                } else if (ret.getRet() == 1) {
                    // A null list and an empty list both lead to the empty-footprint dialog. A
                    // list such as ["A","B"] yields two fragments and two tabs.
                    if (ret.getData().getMonth()!=null&&ret.getData().getMonth().size()>0) {
                        for (String s : ret.getData().getMonth()) {
                            MonthFragment fragment = MonthFragment.newInstance(s);
                            fragments.add(fragment);
                        }
                        // The adapter gets the fragments and the month strings in the same order,
                        // since each fragment was made from the month at the same index.
                        adapter = new MyTuShengFootprintFragmentAdapter(getSupportFragmentManager(), fragments, ret.getData().getMonth());
                        viewPager.setAdapter(adapter);
                        // Binding the tabs to the pager after the adapter is set lets the tabs be
                        // built from that adapter; the tab bar is then made visible.
                        tabLayout.setupWithViewPager(viewPager);
                        adapter.notifyDataSetChanged();
                        tabLayout.setVisibility(View.VISIBLE);
                        bar.setVisibility(View.INVISIBLE);
                    }
                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(Html.fromHtml("都没有参加过活动~<br/>快去图省首页里看看吧~"));
                        // The dialog cannot be cancelled, so its one button, which goes back, is
                        // the only way out.
                        builder.setCancelable(false).setCancelable(false).setNegativeButton("关闭我的足迹", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.onBackPressed();
                            }
                        });
                        android.support.v7.app.AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } else {
                    bar.setVisibility(View.INVISIBLE);
                    // When ret is not 1, the server's own message is shown.
                    Toast.makeText(activity, ret.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bar.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, getString(R.string.wrong_net_please_retry, "获取足迹"), Toast.LENGTH_SHORT).show();
            }
        })).setTag(activity);
    }
}
