/*
 * Shows one travel line's benefit points in a list and lets the user like the line, mark it as
 * their current trip, claim its coupons, share it, and navigate to one of its points. onCreate
 * reads the LineInfo extra, builds a Volley queue and a location client, then inflates the views
 * and fires three requests: the coupon package lookup, the user's current online line and the
 * user's like state. The visibility of the coupon count badge acts as shared state. When it is
 * visible, a tap on the coupons area opens MyCouponsActivity; when it is hidden, the tap claims
 * the coupons and plays a fly-to-package animation. Navigation runs in steps: a point is picked
 * and stored in info, the location client is started, and the listener then offers the installed
 * map apps or falls back to a web directions page.
 */
package com.beltarex.tusheng.ui.tusheng;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.beltarex.calendar.CalendarActivity;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.AppInfoAdapter;
import com.beltarex.tusheng.adapter.TravelAdapter;
import com.beltarex.tusheng.bean.CouponsPackage;
import com.beltarex.tusheng.bean.CouponsPackageRet;
import com.beltarex.tusheng.bean.CouponsPoint;
import com.beltarex.tusheng.bean.EnjoyLineRet;
import com.beltarex.tusheng.bean.GetCouponRet;
import com.beltarex.tusheng.bean.GetLineListRet;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.bean.ResultRet;
import com.beltarex.tusheng.bean.UserLoveLine;
import com.beltarex.tusheng.bean.UserLoveLineRet;
import com.beltarex.tusheng.tool.L;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.me.mycoupons.MyCouponsActivity;
import com.beltarex.tusheng.ui.sharesdk.MyShareContentCustomizeCallback;
import com.beltarex.tusheng.ui.tool.Tools;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, so the go button and the coupons area share one onClick
 * that dispatches on the view id.
 */
public class GoTravelActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Folder name that initDirs creates directly under the external storage root.
   */
  private static final String APP_FOLDER_NAME = "tusheng";
  /**
   * Request code for the storage permission asked for before sharing; onRequestPermissionsResult
   * matches on it.
   */
  private static final int SHARE = 1;

  /**
   * Set from the intent extra in onCreate and replaced by onRestoreInstanceState. Its benefits
   * list feeds the adapter, the coupon count, the navigation picker and the coupon animation.
   */
  private LineInfo lineInfo;
  RequestQueue requestQueue;
  RecyclerView recyclerView;
  private TravelAdapter travelAdapter;
  ImageView actionGoIv;
  private RelativeLayout actionGoLayout;

  /**
   * 查询优惠券信息
   */
  CouponsPackage couponsPackage;

  /**
   * Always equals this; the anonymous request callbacks use it to reach the shared app and gson
   * fields.
   */
  GoTravelActivity activity;

  //存放优惠券动画地ImageView集合
  List<ImageView> imageViews;

  /**
   * 优惠券包
   */
  private ImageView couponLayout;

  //属性动画所在地LAyout和忙碌加载页面
  FrameLayout animatiionLayout;
  /**
   * Non-cancelable dialog shown by getCoupons, getUserWithLine and addOnline, and dismissed in
   * both the success and error callbacks of each.
   */
  ProgressDialog loadingDialog;

  //优惠券包地坐标
  int[] animationLocation;

  /**
   * Besides showing the count, its visibility records whether the coupons are already available to
   * view: VISIBLE sends coupon taps to MyCouponsActivity and stops addOnline from claiming again.
   */
  TextView couponsNumTextView;

  //地图相关变量
  public LocationClient mLocationClient = null;
  /**
   * Registered in onCreate and unregistered in onDestroy.
   */
  public BDLocationListener myListener = new MyLocationListener();
  String authinfo = null;
  String navigationUrl = "http://api.map.baidu.com/marker?location=%s,%s&title=%s&output=html";

  //选择优惠券点位的窗口
  AlertDialog couponPointDialog;
  /**
   * Created once on the first location fix that finds map apps; the three intent* navigation
   * methods dismiss it, so they expect it to exist.
   */
  private AlertDialog mapDialog;
  /**
   * 点击优惠券领取才会跳转的标识符
   */
  boolean isClickCoupons = false;

  /**
   * Destination chosen in the picker; startNavigation sets it before location starts, and every
   * URL builder reads its coordinates and name.
   */
  private CouponsPoint info;

  /**
   * Boxed so they can be cleared; each location callback resets both to null and sets them only
   * for GPS, network or offline fixes.
   */
  private Double lat;
  private Double lng;
  private TextView enjoyNumTextView;
  private ImageView enjoyIv;
  private String mSDCardPath;
  private String TAG = "GoTravelFragment";

  /**
   * The order matters: lineInfo must be read before onCreateView, which uses it right away, and
   * the location client is only configured here; it first starts in startNavigation.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    lineInfo = (LineInfo) getIntent().getSerializableExtra("lineInfo");

    activity = this;

    // One queue per activity; onStop cancels its requests and onDestroy stops it.
    this.requestQueue = Volley.newRequestQueue(getActivity());
    // 声明LocationClient类
    mLocationClient = new LocationClient(activity.getApplicationContext());
    // 注册监听函数
    mLocationClient.registerLocationListener(myListener);

    // Options must be set before the client is ever started.
    initLocation();

    // The layout must be set before onCreateView, because every findViewById there depends on it.
    setContentView(R.layout.fragment_go_travel);
    onCreateView();
  }

  /**
   * A 1000 ms scan span would give repeated fixes, but MyLocationListener stops the client on its
   * first callback, so each start yields one handled result.
   */
  private void initLocation() {
    LocationClientOption option = new LocationClientOption();
    //可选，设置定位模式，默认高精度
    //LocationMode.Hight_Accuracy：高精度；
    //LocationMode. Battery_Saving：低功耗；
    //LocationMode. Device_Sensors：仅使用设备；
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

    //可选，设置返回经纬度坐标类型，默认gcj02
    //gcj02：国测局坐标；
    //bd09ll：百度经纬度坐标；
    //bd09：百度墨卡托坐标；
    //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
    option.setCoorType("bd09ll");

    //可选，设置发起定位请求的间隔，int类型，单位ms
    //如果设置为0，则代表单次定位，即仅定位一次，默认为0
    //如果设置非0，需设置1000ms以上才有效
    option.setScanSpan(1000);

    //可选，设置是否需要地址信息
    option.setIsNeedAddress(true);

    //可选，设置是否使用gps
    option.setOpenGps(true);

    //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
    option.setLocationNotify(true);

    //可选，定位SDK内部是一个service，并放到了独立进程。
    //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
    option.setIgnoreKillProcess(true);

    //可选，设置是否收集Crash信息，默认收集，即参数为false
    option.SetIgnoreCacheException(false);

    mLocationClient.setLocOption(option);
  }

  @Override public void onResume() {
    super.onResume();
  }

  /**
   * Binds the views, wires the click handlers and then starts the three startup requests together;
   * only getUserWithLine shows the loading dialog.
   */
  private void onCreateView() {
    animatiionLayout = (FrameLayout) findViewById(R.id.layout_animation);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    activity.setSupportActionBar(toolbar);
    recyclerView = (RecyclerView) findViewById(R.id.recylcer);
    recyclerView.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // The adapter gets the same benefits list that couponNumber, the picker and couponsAnimation
    // index into.
    travelAdapter = new TravelAdapter(lineInfo.getBenefits(), this);
//recyclerView加载完成后滚动至底部
    recyclerView.setAdapter(travelAdapter);
    // Scrolls to the last row; with 5 benefits it targets position 4.
    recyclerView.smoothScrollToPosition(travelAdapter.getItemCount() - 1);

    enjoyNumTextView = (TextView) findViewById(R.id.tv_enjoy_num);


//显示优惠券个数
    couponsNumTextView = (TextView) findViewById(R.id.tv_coupon_package_number);
    // Fills the badge text up front even though the badge's visibility is decided later by
    // getSingleData.
    couponsNumTextView.setText(couponNumber());

    enjoyIv = (ImageView) findViewById(R.id.iv_enjoy);
    // Liking posts uid and lineid. If ret is not 1, the server is taken to mean the line was
    // already liked; on 1 the count is bumped locally rather than fetched again.
    enjoyIv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        params.put("lineid", lineInfo.getLineid());

        requestQueue.add(new MyStringRequest("http://www.travel-share.example/?s=api/line/loveWithLine", params, new Response.Listener<String>() {
          @Override public void onResponse(String s) {
            L.d(s);
            EnjoyLineRet enjoyLineRet = activity.gson.fromJson(s, EnjoyLineRet.class);
            if(enjoyLineRet.getRet() != 1){
              Toast.makeText(activity, "您已喜欢过这条路线了",Toast.LENGTH_SHORT).show();
            }else {
              // Parses the number currently shown, which getUserWithLine fills from the server, so
              // a shown 12 becomes 13.
              int num = Integer.parseInt(enjoyNumTextView.getText().toString());
              enjoyIv.setImageResource(R.drawable.ic_enjoy);
              enjoyNumTextView.setText(String.valueOf(num + 1));
              // Disabling the button stops a second like from this screen.
              enjoyIv.setEnabled(false);
            }

          }
        }, new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError volleyError) {
            Toast.makeText(getActivity(),"因网络问题，与服务器通信失败。请重试！",Toast.LENGTH_SHORT).show();
          }
        }));
      }
    });

    actionGoIv = (ImageView) findViewById(R.id.iv_action_go);
    // Reused buffer that couponsAnimation fills with the package icon's window position.
    animationLocation = new int[2];

    actionGoLayout = (RelativeLayout) findViewById(R.id.ll_action_go);
    actionGoLayout.setOnClickListener(this);

    couponLayout = (ImageView) findViewById(R.id.iv_coupon_package);
    findViewById(R.id.ll_get_coupons).setOnClickListener(this);

    // Not cancelable by back or outside touch, so the user waits for each response before acting
    // again.
    loadingDialog = new ProgressDialog(activity);
    loadingDialog.setMessage("请稍等……");
    loadingDialog.setCancelable(false);
    loadingDialog.setCanceledOnTouchOutside(false);
    // These requests run concurrently and their callbacks may arrive in any order.
    getSingleData();
    online();

    getUserWithLine();
  }

  /**
   * 计算优惠券地数量
   */
  private String couponNumber() {
    int couponsNumber = 0;
    for (CouponsPoint couponsPoint : lineInfo.getBenefits()) {
      if (couponsPoint.getType().equals("1")) {
        couponsNumber++;
      }
    }
    return String.valueOf(couponsNumber);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.menu_go_travel_fragment, menu);
    return true;
  }

  /**
   * 领取优惠券
   */
  private void getCoupons() {
    loadingDialog.show();
    Params params = new Params();
    params.put("uid", activity.app.getUserInfo().getUid());
    params.put("lineid", lineInfo.getLineid());

    requestQueue.add(
        new MyStringRequest("http://www.travel-share.example/?s=api/line/getbenefit", params, new Response.Listener<String>() {
          @Override public void onResponse(String response) {
            L.d(response);
            loadingDialog.dismiss();
            GetCouponRet getCouponRet = activity.gson.fromJson(response, GetCouponRet.class);
            if (getCouponRet.getRet() == 1 ) {
              //领取优惠券成功
              try {
                couponsAnimation();
              } catch (Exception e) {
              }
              couponsNumTextView.setVisibility(View.VISIBLE);
            } else {
              Toast.makeText(activity, getCouponRet.getMsg(), Toast.LENGTH_SHORT).show();
            }
          }
        }, new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError volleyError) {
            loadingDialog.dismiss();
            Toast.makeText(activity,getString(R.string.wrong_net_please_retry,"领取优惠券"),
                Toast.LENGTH_SHORT).show();
          }
        }));
  }

  /**
   * Fetches whether this user liked the line and its like count. Only ret 1 changes the views; any
   * other ret or a network error just closes the dialog.
   */
  private void getUserWithLine(){
    loadingDialog.show();
    Params params = new Params();
    params.put("uid", activity.app.getUserInfo().getUid());
    params.put("lineid", lineInfo.getLineid());
    requestQueue.add(new MyStringRequest("http://www.travel-share.example/?s=api/line/getUserWithLine", params, new Response.Listener<String>() {
      @Override public void onResponse(String s) {
        loadingDialog.dismiss();
        UserLoveLineRet userLoveLineRet = activity.gson.fromJson(s, UserLoveLineRet.class);
        if(userLoveLineRet.getRet() == 1){
          UserLoveLine userLoveLine = userLoveLineRet.getData();
          // A love value of "1" shows the filled icon and disables the button; any other value
          // shows the empty icon and leaves it clickable.
          if(userLoveLine.getLove().equals("1")){
            enjoyIv.setImageResource(R.drawable.ic_enjoy);
            enjoyIv.setEnabled(false);
          }else {
            enjoyIv.setImageResource(R.drawable.ic_not_enjoy);
          }
          enjoyNumTextView.setText(userLoveLine.getLikes());
        }

      }
    }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError volleyError) {
        loadingDialog.dismiss();
      }
    }));
  }

  /**
   * Handles three items: home goes back, share checks the storage permission first because the
   * share image is read from external storage, and navigation opens the point picker. Every item,
   * known or not, returns true.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      activity.onBackPressed();
    } else if (id == R.id.action_share) {
      if (ActivityCompat.checkSelfPermission(this,
          Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this,
            new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, SHARE);
      } else {
        showShare();
      }
    } else if (id == R.id.action_navigation) {
      // The picker is built once; names are in benefits order, so the clicked index `which`
      // selects the same point from points.
      if (couponPointDialog == null) {
        final List<CouponsPoint> points = lineInfo.getBenefits();
        String[] names = new String[points.size()];
        for (int i = 0; i < names.length; i++) {
          names[i] = points.get(i).getName();
        }
        couponPointDialog = new AlertDialog.Builder(this).setTitle("选择要前往的地点")
            .setItems(names, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                startNavigation(points.get(which));
              }
            }).create();
      }
      couponPointDialog.show();
    }
    return true;
  }

  /**
   * 分享
   */
  private void showShare() {
    OnekeyShare oks = new OnekeyShare();
    oks.setShareContentCustomizeCallback(
        new MyShareContentCustomizeCallback(lineInfo.getLineurl()));
    // 是否关闭sso授权
    oks.disableSSOWhenAuthorize();

    // title标题，通知栏，邮件，信息，微信，人人网，QQ空间使用
    oks.setTitle(lineInfo.getLname());
    // titleUrl标题的链接，邮箱，人人网，QQ空间使用
    oks.setTitleUrl("http://www.travel-share.example/?s=home/index/photos");
    // text分享的内容，所有平台都会用到
    oks.setText(Tools.shareText(getActivity()));

    // imagePath 本地图片
    oks.setImagePath(Environment.getExternalStorageDirectory().getPath() + "/tusheng.png");

    // url用户浏览器点击进入的链接，qq空间、微信以外的平台会用到
    oks.setUrl("http://www.travel-share.example/?s=home/index/photos/lineid/" + lineInfo.getLineid());
    // 评论
    oks.setComment(Tools.shareText(getActivity()));
    // site是分享此内容的网站名称，仅在QQ空间使用
    oks.setSite(getString(R.string.ts_app_name));
    // siteUrl分享此内容的网站地址，仅在QQ空间使用
    oks.setSiteUrl("http://www.travel-share.example/?s=home/index/photos");

    // 启动分享GUI
    oks.show(getActivity());
  }

  @Override public void onStop() {
    super.onStop();
    // Volley's cancelAll with an object cancels the queued requests whose tag equals this
    // activity.
    requestQueue.cancelAll(getActivity());
  }

  /**
   * Stops the location client and removes its listener before stopping the queue, so no fix
   * arrives after teardown.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    mLocationClient.stop();
    mLocationClient.unRegisterLocationListener(myListener);
    requestQueue.stop();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ll_action_go:
        // The go path clears isClickCoupons, so a claim started by addOnline plays the animation
        // without opening the coupon list.
        isClickCoupons = false;
        addOnline();
        break;
      case R.id.ll_get_coupons:
        // Set before either branch so that, if a claim runs, the last animation opens the coupon
        // list.
        isClickCoupons = true;
        if (couponsNumTextView.getVisibility() == View.VISIBLE) {
          Intent intent = new Intent(this, MyCouponsActivity.class);
          // Passes couponsPackage, which stays null until getSingleData succeeds.
          intent.putExtra("param",couponsPackage);
          startActivity(intent);
        } else {
          getCoupons();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Opens the calendar screen with the current line as the "line" extra.
   */
  private void initentToCalanderActivty() {
    Intent tuSheng = new Intent(getActivity(), CalendarActivity.class);
    tuSheng.putExtra("line", lineInfo);
    startActivity(tuSheng);
  }

  /**
   * 优惠券属性动画
   */
  private void couponsAnimation() throws Exception{
    // Reports a "get_coupons" analytics event before the animation starts.
    MobclickAgent.onEvent(this,"get_coupons");
    // 左上角优惠券坐标
    couponLayout.getLocationInWindow(animationLocation);
    L.d("券的坐标" + animationLocation[0] + "," + animationLocation[1]);

    /**
     * for循环，依据优惠券点位数量画出相对应地属性动画
     */
    imageViews = new ArrayList<>();
    for (int i = 0; i < lineInfo.getBenefits().size(); i++) {
      ImageView imageViewIndex = new ImageView(getActivity());
      // 在recylcleView上找到这个优惠券点View
      View itemView =
          recyclerView.getLayoutManager().findViewByPosition(lineInfo.getBenefits().size() - i);
      // 如果这个点有优惠券才需要做动画
      if (lineInfo.getBenefits().get(i).getShopid() == null || itemView == null) {
        continue;
      }
      // 点位文字控件
      View tusheng_sheng = itemView.findViewById(R.id.ts_sheng_text);
      int[] location = new int[2];
      // 当前点位坐标
      tusheng_sheng.getLocationInWindow(location);
      L.d("坐标i");
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      imageViewIndex.setLayoutParams(params);
      imageViewIndex.setImageResource(R.drawable.ic_coupon);
      imageViewIndex.setX(location[0]);
      // The start is raised by the package icon's height above the text's window position.
      imageViewIndex.setY(location[1] - couponLayout.getHeight());
      L.d("点" + i + "的坐标" + location[0] + "," + location[1]);
      animatiionLayout.addView(imageViewIndex);

      // Deltas run from start to target: for a package at (40,100) with height 60 and text at
      // (300,900) with height 20, dx = -260 and dy = 100-900-30+10 = -820.
      TranslateAnimation animation =
          new TranslateAnimation(0.0F, animationLocation[0] - location[0]
              , 0.0F, animationLocation[1] - location[1] - couponLayout.getHeight() / 2 + tusheng_sheng.getHeight() / 2);
      L.d("点"
          + i
          + "的坐标差"
          + (animationLocation[0] - location[0])
          + ","
          + (animationLocation[1] - location[1]));
      animation.setDuration(1000);
      animation.setInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator);
      animation.setAnimationListener(new TranslateAnimationListener(imageViewIndex));
      // The image is also added to imageViews, whose final entry the listener uses to detect the
      // last animation to end.
      imageViewIndex.startAnimation(animation);
      //将所有ImageView添加到集合中，方便得到最后一个ImageView
      imageViews.add(imageViewIndex);
    }
  }

  /**
   * Marks this line as the user's current trip. On ret 1 it plays the go animation, disables the
   * button and, if the badge is still hidden, goes straight on to claim the coupons.
   */
  private void addOnline() {
    loadingDialog.show();
    Params params = new Params();
    params.put("uid", activity.app.getUserInfo().getUid());
    params.put("lineid", lineInfo.getLineid());

    requestQueue.add(
        new MyStringRequest("http://www.travel-share.example/?s=api/line/addonline", params, new Response.Listener<String>() {
          @Override public void onResponse(String response) {
            loadingDialog.dismiss();
            ResultRet resultRet = activity.gson.fromJson(response, ResultRet.class);
            if (resultRet.getRet() == 1) {
              // The resource is an animation drawable, which the cast to AnimationDrawable on the
              // next line relies on.
              actionGoIv.setImageResource(R.anim.anim_action_go);
              AnimationDrawable animationDrawable = (AnimationDrawable) actionGoIv.getDrawable();
              animationDrawable.start();
              actionGoLayout.setEnabled(false);

              if (couponsNumTextView.getVisibility() != View.VISIBLE) {
                getCoupons();
              }
            } else {
              Toast.makeText(activity, resultRet.getMsg(), Toast.LENGTH_SHORT).show();
            }
          }
        }, new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError volleyError) {
            loadingDialog.dismiss();
            Toast.makeText(activity,getString(R.string.wrong_net_please_retry,"出行路线"),Toast.LENGTH_SHORT)
                .show();
          }
        }));
  }

  /**
   * Asks which line the user is currently on, sending only the uid. The button is enabled first
   * and then disabled again only when the first returned line has this line's id.
   */
  private void online(){
    Params params = new Params();
    params.put("uid", activity.app.getUserInfo().getUid());

    requestQueue.add(
        new MyStringRequest("http://www.travel-share.example/?s=api/line/online", params, new Response.Listener<String>() {
          @Override public void onResponse(String response) {
            actionGoLayout.setEnabled(true);
            GetLineListRet getLineListRet = activity.gson.fromJson(response, GetLineListRet.class);
            if (getLineListRet.getRet() == 1
                && getLineListRet.getData() != null
                && getLineListRet.getData().size() != 0) {
              //在线，数据不为null，查询当前用户在线路线和当前展示路线进行对比
              if(TextUtils.equals(getLineListRet.getData().get(0).getLineid(),lineInfo.getLineid()))
              {
                actionGoLayout.setEnabled(false);
                actionGoIv.setImageResource(R.anim.anim_action_go);
                AnimationDrawable animationDrawable = (AnimationDrawable) actionGoIv.getDrawable();
                animationDrawable.start();
              }
            }
          }
        }, new Response.ErrorListener() {
          // On a network error the go button keeps its state from the layout.
          @Override public void onErrorResponse(VolleyError volleyError) {

          }
        }));
  }

  /**
   * 检查当前的的储存状态
   */
  private boolean initDirs() {
    mSDCardPath = getSdcardDir();
    if (mSDCardPath == null) {
      return false;
    }
    File f = new File(mSDCardPath, APP_FOLDER_NAME);
    if (!f.exists()) {
      try {
        f.mkdir();
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }
    return true;
  }

  /**
   * 获取SD卡路劲
   */
  private String getSdcardDir() {
    // Mounted state is compared ignoring case; any other state returns null.
    if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
      return Environment.getExternalStorageDirectory().toString();
    }
    return null;
  }

  /**
   * 查询优惠券包数据
   */
  private void getSingleData() {
    Params params = new Params();
    params.put("uid", activity.app.getUserInfo().getUid());
    params.put("lineid", lineInfo.getLineid());

    requestQueue.add(
        new MyStringRequest("http://www.travel-share.example/?s=api/line/getBenefitBylineid", params, new Response.Listener<String>() {
          @Override public void onResponse(String response) {
            L.d(response);
            CouponsPackageRet couponsPackageRet = activity.gson.fromJson(response, CouponsPackageRet.class);

            if (couponsPackageRet.getRet() == 1
                && couponsPackageRet.getData() != null
                && couponsPackageRet.getData().size() != 0) {
              couponsPackage = couponsPackageRet.getData().get(0);
              if(couponsPackage.getMessage() == null || couponsPackage.getMessage().equals("1") ){
                couponsNumTextView.setVisibility(View.VISIBLE);
              }else
              {
                couponsNumTextView.setVisibility(View.INVISIBLE);
              }

            }

          }
        }, new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError volleyError) {

          }
        }));
  }

  /**
   * Returns this, so the getActivity() calls elsewhere in the class refer to this activity.
   */
  public GoTravelActivity getActivity() {
    return this;
  }

  /**
   * 没有安装地图应用的时候，通过百度地图网页导航，参数为当前位置和目的地
   */
  private void startNavigationActivity() {
    StringBuffer url = new StringBuffer();
    url.append("http://api.map.baidu.com/direction?origin=latlng:")
        .append(lat)
        .append(",")
        .append(lng)
        .append("|name:")
        .append("我的位置")
        .append("&destination=latlng:")
        .append(info.getLat())
        .append(",")
        .append(info.getLng())
        .append("|name:")
        .append(Uri.encode(info.getName()))
        .append("&region=")
        .append("成都")
        .append("&mode=transit")
        .append("&output=html")
        .append("&src=yourCompanyName|yourAppName");
    Intent intent = new Intent(getActivity(), MapNavigationActivity.class);
    intent.putExtra("url", url.toString());
    startActivity(intent);
  }


  /**
   * Built only on the first call, so later calls reuse the first app list. The builder gets no
   * click listener, so item taps are left to AppInfoAdapter, which is given this activity.
   */
  private void showNavigationMapDialog(List<ApplicationInfo> applications) {
    if (mapDialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("使用以下方式找到路线");
      AppInfoAdapter adapter = new AppInfoAdapter(applications, this);
      builder.setAdapter(adapter, null);
      mapDialog = builder.create();
    }
    mapDialog.show();
  }

  /**
   * 启动高德地图Intent调转
   *
   */
  public void intentGaoDeMapNavigation() {
    mapDialog.dismiss();
    StringBuffer url = new StringBuffer("androidamap://navi?sourceApplication=图省&poiid=BGVIS1&lat=");
    url.append(info.getGcjlat());
    url.append("&lon=");
    url.append(info.getGcjlng());
    url.append("&level=10&dev=0");
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
    intent.setPackage("com.autonavi.minimap");
    startActivity(intent);
  }

  /**
   * 启动百度地图调转
   */
  public void intentBaiDuMapNavigation() {
    mapDialog.dismiss();

    StringBuffer url = new StringBuffer();
    url.append("http://api.map.baidu.com/direction?origin=latlng:")
        .append(lat)
        .append(",")
        .append(lng)
        .append("|name:")
        .append("我的位置")
        .append("&destination=latlng:")
        .append(info.getLat())
        .append(",")
        .append(info.getLng())
        .append("|name:")
        .append(Uri.encode(info.getName()))
        .append("&region=")
        .append("成都")
        .append("&mode=transit")
        .append("&output=html")
        .append("&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
    try {
      Intent intent = Intent.getIntent(url.toString());
      startActivity(intent);
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }

  }

  /**
   * 启动谷歌地图Intent调转
   */
  public void intentGoogleMapNavigation() {
    mapDialog.dismiss();

    // 带有Query搜素，poi查看
    StringBuffer url = new StringBuffer("https://maps.google.com/maps?q=");
    url.append(info.getGcjlat() + "," + info.getGcjlng()  + "(" + Uri.encode(info.getName()) + ")" +"&z=17&hl=en");
    Intent i = new Intent(Intent.ACTION_VIEW);
    Uri uri = Uri.parse(url.toString());
    i.setData(uri);
    startActivity(i);
  }


  /**
   * 启动导航
   *
   */
  public void startNavigation(CouponsPoint couponsPoint) {
    if (couponPointDialog != null) {
      couponPointDialog.dismiss();
    }
    info = couponsPoint;
    if (mLocationClient != null) {
      mLocationClient.start();
    }
  }

  /**
   * Runs after onCreate, so the views were already built from the intent's copy; this replaces the
   * field used by later calls.
   */
  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    lineInfo = (LineInfo) savedInstanceState.getSerializable("lineInfo");
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable("lineInfo", lineInfo);
    super.onSaveInstanceState(outState);
  }

  /**
   * Sharing opens whether or not the permission was granted. An empty result, as when the request
   * is interrupted, counts as denied and also shows the warning toast.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case SHARE: {
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          Toast.makeText(this, "没有获取相应权限，部分分享功能无法使用。", Toast.LENGTH_SHORT).show();
        }
        showShare();
        break;
      }
      default:
        break;
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * 优惠券动画监听，最后一个动画结束后跳转优惠券页面
   */
  class TranslateAnimationListener implements Animation.AnimationListener {

    ImageView imageView;

    public TranslateAnimationListener(ImageView imageView) {
      this.imageView = imageView;
    }

    @Override public void onAnimationStart(Animation animation) {

    }

    @Override public void onAnimationEnd(Animation animation) {
      animatiionLayout.removeView(imageView);
      //动画添加结束，判断是否为最后一个优惠券，如果是查看优惠券
      if (imageViews.indexOf(imageView) == imageViews.size() - 1) {
        if (isClickCoupons) {
          Intent intent1 = new Intent(GoTravelActivity.this, MyCouponsActivity.class);
          intent1.putExtra("param",couponsPackage);
          startActivity(intent1);
        }
      }
    }

    @Override public void onAnimationRepeat(Animation animation) {

    }
  }

  /**
   * 地图相关类
   */
  public class MyLocationListener implements BDLocationListener {
    @Override
    public void onReceiveLocation(BDLocation location) {
      // Receive Location
      mLocationClient.stop();
      lat = null;
      lng = null;
      // 判断Gps定位是否正确
      if (location.getLocType() == BDLocation.TypeGpsLocation) {
        // 获得Gps的经纬度
        lat = location.getLatitude();
        lng = location.getLongitude();
        // A non-empty list of installed map apps shows the chooser; an empty list opens the web
        // directions page.
        List<ApplicationInfo> applications = Tools.installMapApps(GoTravelActivity.this, getString(R.string.gaode_map_package_name),
            getString(R.string.baidu_map_package_name), getString(R.string.google_map_package_name));
        if (applications.size() > 0) {
          showNavigationMapDialog(applications);
        } else {
          startNavigationActivity();
        }
      } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
        // Network location is valid
        // 返回网络定位的结果， 百度坐标系
        lat = location.getLatitude();
        lng = location.getLongitude();
        List<ApplicationInfo> applications = Tools.installMapApps(GoTravelActivity.this, getString(R.string.gaode_map_package_name),
            getString(R.string.baidu_map_package_name), getString(R.string.google_map_package_name));
        if (applications.size() > 0) {
          showNavigationMapDialog(applications);
        } else {
          startNavigationActivity();
        }
      } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
        // Offline location is valid
        // 返回离线定位结果
        lat = location.getLatitude();
        lng = location.getLongitude();
        List<ApplicationInfo> applications = Tools.installMapApps(GoTravelActivity.this, getString(R.string.gaode_map_package_name),
            getString(R.string.baidu_map_package_name), getString(R.string.google_map_package_name));
        if (applications.size() > 0) {
          showNavigationMapDialog(applications);
        } else {
          startNavigationActivity();
        }
      } else if (location.getLocType() == BDLocation.TypeServerError) {
        // On these error branches lat and lng stay null and no navigation starts.
        Toast.makeText(activity, "服务端网络定位失败", Toast.LENGTH_SHORT).show();
      } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
        Toast.makeText(activity, "网络不通导致定位失败，请检查网络是否通畅", Toast.LENGTH_SHORT).show();
      } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
        Toast.makeText(activity, "无法获取有效定位依据导致定位失败，一般是由于手机的原因，" + "处于飞行模式下一般会造成这种结果，可以试着重启手机",
            Toast.LENGTH_SHORT).show();
      }
    }
  }
}
