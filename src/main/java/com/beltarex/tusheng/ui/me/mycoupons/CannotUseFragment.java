/*
 * Shows the coupons for one line that can no longer be used. The fragment reads a CouponsPackage
 * from its arguments, fetches the user's coupons for that line id through Volley, keeps only
 * entries whose type is "1", and switches the LoadingDataProgressLayout between progress, list,
 * empty and error states. Its onCreate stores it on the MyCouponsActivity host, so the host's
 * broadcast receiver can call getData to refresh it. It owns a private request queue that
 * onDestroy cancels and stops.
 */
package com.beltarex.tusheng.ui.me.mycoupons;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.CouponsInfoAdapter;
import com.beltarex.tusheng.bean.CouponsPackage;
import com.beltarex.tusheng.bean.MyCoupons;
import com.beltarex.tusheng.bean.MyCouponsRet;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class CannotUseFragment extends Fragment {
    /**
     * Bundle key that newInstance writes the package under and onCreate reads it back from.
     */
    private static final String ARG_PARAM1 = "param1";
    private MyCouponsActivity activity;
    LoadingDataProgressLayout rootView;
    CouponsInfoAdapter adapter;
    List<MyCoupons> couponsInfos;
    private RequestQueue requestQueue;
    CouponsPackage couponsPackage;
    String lineid;

    /**
     * Puts the package in the arguments rather than a field, because the framework keeps fragment
     * arguments when it re-creates the fragment after a configuration change.
     */
    public static CannotUseFragment newInstance(CouponsPackage couponsPackage) {
        CannotUseFragment fragment = new CannotUseFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, couponsPackage);

        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The framework calls this empty public constructor when it re-creates the fragment, so all
     * state has to come from the arguments.
     */
    public CannotUseFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            couponsPackage=(CouponsPackage)getArguments().getSerializable(ARG_PARAM1);
        }
        // The host must be a MyCouponsActivity or this cast throws. Storing this fragment on the
        // host is what lets the host's receiver reach getData.
        activity = (MyCouponsActivity) getActivity();
        activity.cannotUseFragment = this;
        requestQueue = Volley.newRequestQueue(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LoadingDataProgressLayout) inflater.inflate(R.layout.fragment_wait_to_use, container, false);
        rootView.recyclerView.setItemAnimator(new DefaultItemAnimator());
        rootView.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The empty and error views share this button, which shows progress and sends the request
        // again.
        rootView.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.showBar();
                getData();
            }
        });
        // The adapter holds this same list object, so getData refills it in place and only has to
        // notify the adapter.
        couponsInfos = new ArrayList<>();
        adapter = new CouponsInfoAdapter(couponsInfos,getActivity(), CouponsInfoAdapter.Click.CANNOT);
        rootView.recyclerView.setAdapter(adapter);
        // getData only queues the request, so showBar runs before any response can arrive and the
        // progress view appears first.
        getData();
        rootView.showBar();
        return rootView;
    }
    /**
     * Posts uid and lineid. It needs couponsPackage, which is set only from the arguments, and the
     * views and list from onCreateView, because the callbacks write to them. A ret of 1 with
     * matching coupons shows the list. A ret of 1 with null data, a ret of 1 with no type "1"
     * entries, or any other ret shows the empty view. A network failure shows the error view with
     * its retry button.
     */
    public void getData(){
        Params params=new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        params.put("lineid",couponsPackage.getLineid());
        // The request is tagged with the host activity, so onDestroy can cancel exactly these
        // requests by tag.
        requestQueue.add(new MyStringRequest("http://www.coupons-api.example/?s=api/line/getMybenefitSucc", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyCouponsRet ret = activity.gson.fromJson(response, MyCouponsRet.class);
                if (ret.getRet()==1){
                    if (ret.getData()==null){
                        rootView.showNoDataView("没有优惠券信息。");
                        return;
                    }
                    couponsInfos.clear();
                    couponsInfos.addAll(fliteData(ret.getData()));
                    if (couponsInfos.size()!=0){
                        adapter.notifyDataSetChanged();
                        rootView.showDataList();
                    }else {
                        rootView.showNoDataView("没有优惠券信息。");
                    }
                }else {
                    rootView.showNoDataView("没有优惠券信息。");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rootView.showErrorView(getString(R.string.wrong_net_please_retry, "获取优惠券数据"),0);

            }
        })).setTag(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with the host so that no callback reaches views being
        // torn down, then stops the queue's dispatch threads.
        requestQueue.cancelAll(activity);
        requestQueue.stop();
    }
    /**
     * Keeps entries whose type equals "1", in their original order; for example, types "0","1","1"
     * leave the last two. An entry with a null type throws here.
     */
    private List<MyCoupons> fliteData(List<MyCoupons> data){
        List<MyCoupons> myCouponses=new ArrayList<>();
        for (MyCoupons m:data) {
            // 不可使用数据
            if (m.getType().equals("1"))
                myCouponses.add(m);
        }
        return myCouponses;
    }
}
