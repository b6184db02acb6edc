/*
 * Builds one list row for a coupon package: a LinearLayout that inflates its layout, fills in the
 * name and price from the CouponsPackage, and shows either a use button or a look button depending
 * on the package's message. The constructor stores the package, host activity, line info and a
 * request queue owned by the caller, then calls initView. Clicks route through onClick to sharing,
 * claiming the coupons for the line, or opening MyCouponsActivity. A successful claim swaps the
 * use button for the look button in place.
 */
package com.beltarex.tusheng.ui.me;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.CouponsPackage;
import com.beltarex.tusheng.bean.GetCouponRet;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.tool.L;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.me.mycoupons.MyCouponsActivity;
import com.beltarex.tusheng.ui.tool.Tools;

/**
 * Item view showing one coupon package with its share, use and look buttons.
 */
public class CouponPackageItemFragment extends LinearLayout
        implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ViewAnimator animator;
    Button useCouponsButton, lookCouponsButton;
    BaseActivity activity;
    String tag;
    LineInfo lineInfo;
    private CouponsPackage couponsPackage;
    RequestQueue requestQueue;

    /**
     * The package, activity and queue must be non-null; lineInfo is read only when coupons are
     * claimed.
     */
    public CouponPackageItemFragment(CouponsPackage couponsPackage, BaseActivity activity, String tag, LineInfo lineInfo, RequestQueue requestQueue) {
        super(activity);
        this.requestQueue = requestQueue;
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.couponsPackage = couponsPackage;
        this.activity = activity;
        this.tag = tag;
        this.lineInfo = lineInfo;

        initView();
    }


    public void initView(){

        // Inflated against this view but not attached, so the layout params come from this parent;
        // the row is then added explicitly by addView at the end of initView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_coupon_package_item, this, false);

        TextView couponsPackageName = (TextView) view.findViewById(R.id.tv_coupons_package_name);
        TextView couponsPackagePrice = (TextView) view.findViewById(R.id.tv_coupons_package_price);
        TextView couponsPackageActiveTime = (TextView) view.findViewById(R.id.tv_coupons_package_active_time);
        TextView couponsPackageUseType = (TextView) view.findViewById(R.id.tv_coupons_package_use_type);

        useCouponsButton = (Button) view.findViewById(R.id.btn_use_coupons);
        lookCouponsButton = (Button) view.findViewById(R.id.btn_look_coupons);

        View shareView = view.findViewById(R.id.iv_share);
        shareView.setOnClickListener(this);
        useCouponsButton.setOnClickListener(this);
        lookCouponsButton.setOnClickListener(this);


        couponsPackageName.setText(couponsPackage.getLname());
        couponsPackagePrice.setText(couponsPackage.getAllprice());
        // The validity and usage texts are fixed strings, not taken from the package.
        couponsPackageActiveTime.setText("今日有效");
        couponsPackageUseType.setText("到店使用(优惠券)");

        // A null message or "1" is treated as already claimed, so only the look button shows. Any
        // other value offers the use button instead.
        if (couponsPackage.getMessage() == null || couponsPackage.getMessage().equals("1")){
            useCouponsButton.setVisibility(GONE);
            lookCouponsButton.setVisibility(VISIBLE);
        } else {
            useCouponsButton.setVisibility(VISIBLE);
            lookCouponsButton.setVisibility(GONE);
        }

        addView(view);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The three ids are the share icon and the two buttons registered
        // in initView.
        switch (view.getId()){
            case R.id.iv_share:
                showShare();
                break;
            case R.id.btn_use_coupons:
                getCoupons();
                break;
            case R.id.btn_look_coupons:
                Intent intent = new Intent(activity, MyCouponsActivity.class);
                intent.putExtra("param", couponsPackage);
                activity.startActivity(intent);
        }
    }

    /**
     * Opens the share dialog. The text from Tools.shareText serves as both text and comment, the
     * same page link is used for the title, content and site URLs, and the image is read from a
     * fixed local path.
     */
    private void showShare(){
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("图省分享");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://www.api-host.example/?s=home/index/photos");
        // text是分享文本
        oks.setText(Tools.shareText(activity));
        // 分享本地图片
        oks.setImagePath("/sdcard/tusheng.png");
        // Link the shared content itself points to.
        oks.setUrl("http://www.api-host.example/?s=home/index/photos");
        // comment是对这条分享的评论
        oks.setComment(Tools.shareText(activity));
        // site是分享此内容的网站名称
        oks.setSite(activity.getString(R.string.ts_app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.api-host.example/?s=home/index/photos");


        // 启动分享GUI
        oks.show(activity);
    }

    /**
     * Claims the package's coupons for this user and line, using the uid stored on the app.
     * Success (ret 1) flips the buttons so the row now offers viewing. Any other ret, or a network
     * error, only shows a toast and leaves the use button for another attempt.
     */
    private void getCoupons(){
        Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        params.put("lineid", lineInfo.getLineid());


        requestQueue.add(new MyStringRequest("http://www.api-host.example/?s=api/line/getbenefit", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                L.d(s);
                GetCouponRet ret = activity.gson.fromJson(s, GetCouponRet.class);
                if (ret.getRet() == 1){
                    useCouponsButton.setVisibility(GONE);
                    lookCouponsButton.setVisibility(VISIBLE);

                } else {
                    Toast.makeText(CouponPackageItemFragment.this.activity, "领取优惠券失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(activity, activity.getString(R.string.wrong_net_please_retry, "领取优惠券"), Toast.LENGTH_SHORT).show();
            }
        }));

    }
}
