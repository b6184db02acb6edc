/*
 * Lists the user's coupons for one line that are still waiting to be used. The fragment takes a
 * CouponsPackage from its arguments, requests the user's coupons for that line id through Volley,
 * keeps entries of type "0", and switches a LoadingDataProgressLayout between list, empty and
 * error states. Its onCreate stores it on the MyCouponsActivity host, so the host's dismiss
 * broadcast can call getData. onDestroy cancels and stops its own request queue.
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
import com.beltarex.tusheng.tool.L;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class WaitToUseFragment extends Fragment {

    MyCouponsActivity activity;
    /**
     * Key shared by newInstance and onCreate for the package.
     */
    private static final String ARG_PARAM1 = "param1";
    LoadingDataProgressLayout rootView;
    CouponsInfoAdapter adapter;
    List<MyCoupons> couponsInfos;
    CouponsPackage couponsPackage;
    RequestQueue requestQueue;
    private String mParam1;
    /**
     * Uses arguments because the framework keeps them when it re-creates the fragment; the empty
     * constructor below is what it calls then.
     */
    public static WaitToUseFragment newInstance(CouponsPackage couponsPackage) {
        WaitToUseFragment fragment = new WaitToUseFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, couponsPackage);
        fragment.setArguments(args);
        return fragment;
    }
    public WaitToUseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws a cast error unless the host is a MyCouponsActivity. The stored reference is what
        // lets the host refresh this list.
        activity= (MyCouponsActivity) getActivity();
        activity.waitToUseFragment = this;
        requestQueue=Volley.newRequestQueue(activity);
        if (getArguments() != null) {
            couponsPackage= (CouponsPackage) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels this queue's requests, all tagged with the host, so that no callback touches
        // destroyed views, then stops the queue.
        requestQueue.cancelAll(activity);
        requestQueue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LoadingDataProgressLayout) inflater.inflate(R.layout.fragment_wait_to_use, container, false);
        rootView.recyclerView.setItemAnimator(new DefaultItemAnimator());
        rootView.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The error and empty views share this button, which shows progress and sends the request
        // again.
        rootView.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.showBar();
                getData();
            }
        });
        // The adapter reads this same list object, so getData refreshes it by clearing and
        // refilling it.
        couponsInfos = new ArrayList<>();
        adapter = new CouponsInfoAdapter(couponsInfos,getActivity(), CouponsInfoAdapter.Click.SHARE);
        rootView.recyclerView.setAdapter(adapter);
        // No showBar call is made around this first request; the button handler is the only place
        // in this fragment that shows progress.
        getData();
        return rootView;
    }
    /**
     * Uses the same endpoint and parameters as the cannot-use tab; only the filter and the
     * messages differ. It relies on couponsPackage from the arguments and on the views and list
     * from onCreateView. A ret of 1 with type "0" coupons shows the list. Null data, no such
     * coupons, or any other ret shows the empty message. A network failure shows the error view.
     */
    public void getData(){
        Params params=new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        params.put("lineid",couponsPackage.getLineid());
        // Tagged with the host activity so that onDestroy's cancelAll finds it.
        requestQueue.add(new MyStringRequest("http://www.coupons-api.example/?s=api/line/getMybenefitSucc", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.d(response);
                MyCouponsRet ret = activity.gson.fromJson(response, MyCouponsRet.class);
                if (ret.getRet()==1){
                    if (ret.getData()==null){
                        rootView.showNoDataView("您还没领取过优惠券，选条路线图省一次吧");
                        return;
                    }
                    couponsInfos.clear();
                    couponsInfos.addAll(fliteData(ret.getData()));
                    if (couponsInfos.size()!=0){
                        adapter.notifyDataSetChanged();
                        rootView.showDataList();
                    }else {
                        rootView.showNoDataView("您还没领取过优惠券，选条路线图省一次吧");
                    }
                }else {
                    rootView.showNoDataView("您还没领取过优惠券，选条路线图省一次吧");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rootView.showErrorView(getString(R.string.wrong_net_please_retry, "获取优惠券数据"),0);
            }
        })).setTag(activity);
    }
    /**
     * Keeps type "0" entries in their original order; for types "1","0" only the second remains.
     * An entry with a null type throws here.
     */
    private List<MyCoupons> fliteData(List<MyCoupons> data){
        List<MyCoupons> myCouponses=new ArrayList<>();
        for (MyCoupons m:data) {
            if (m.getType().equals("0"))
                myCouponses.add(m);
        }
        return myCouponses;
    }
}
