/*
 * Shows one travel line, passed in the launching intent as a LineInfo, on a Baidu map with its
 * route, its benefit points and a one-time story overlay. Creation requests the route points from
 * the server, and only when they arrive does initMap draw the dimming overlay, the route polyline
 * and a marker with an info window per benefit, then center the map on those points. A Timer posts
 * to a main-looper Handler every three seconds to cycle the info windows, and marker clicks jump
 * straight to the matching window through a shared index. The location client and the orientation
 * listener both write shared current-location fields into the map's my-location layer; they start
 * in onStart and stop in onStop. Clicks on reviews, new-point finding and the want-to-go button go
 * to the login screen when no user is signed in, otherwise to the matching screen.
 */
package com.beltarex.tusheng.ui.tusheng;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.supertooltips.ToolTipView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.TravelNeoAdapter;
import com.beltarex.tusheng.bean.CouponsPoint;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.bean.LinePoint;
import com.beltarex.tusheng.bean.LinePointRet;
import com.beltarex.tusheng.bean.LineStory;
import com.beltarex.tusheng.bean.LineStoryRet;
import com.beltarex.tusheng.tool.L;
import com.beltarex.tusheng.tool.MyOrientationListener;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.about.ShopWebActivity;
import com.beltarex.tusheng.ui.loginandregister.LoginActivity;
import com.beltarex.tusheng.ui.me.MyTuShengActivity;
import com.beltarex.tusheng.widget.WrapContentLinearLayoutManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.angeldevil.autoscrollviewpager.AutoScrollViewPager;

public class TuNeoActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener, View.OnClickListener, BaiduMap.OnMapClickListener {

    private static final String TAG = "TuFragment";
    private static final String FIND_NEW_POINT_CAN_GET_MONEY = "find_new_point_can_get_money";
    private MapView mapView;
    BaiduMap baiduMap;
    View storyView;
    /**
     * Route vertices parsed from the server reply; null until getLinePoint succeeds, and initLine
     * reads it only after that.
     */
    LinkedList<LinePoint> linePoints;
    /**
     * Marker positions in benefit order, filled by initPoint and averaged by
     * initCenterPointAndLine to find the map center.
     */
    LinkedList<LatLng> couponsLatLngs;
    /**
     * Info-window views in the same order as lineInfo.getBenefits(), so the index kept in a
     * marker's extra info selects its view; each view carries its InfoWindow as its tag.
     */
    List<View> couponViews;
    TextView lineTitleTextView;
    TextView lineDetailTextView;
    TextView reviewNumTextView;
    ProgressDialog mapDialog;
    AutoScrollViewPager viewPager;
    TuNeoActivity activity;
    /**
     * Holds one boolean per line id, set to true once that line's story has been shown, so the
     * story appears at most once per line on this device.
     */
    SharedPreferences lineStoryPreferences;
    ImageView closeImageView;
    private ViewGroup mainView;
    RequestQueue requestQueue;
    private ToolTipView mRedPackageTipView;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private LatLng centerLatLng;
    private View findNewPointLayout;
    public LineInfo lineInfo;
    /**
     * Last fix from MyLocationListener, kept so the orientation callback can republish the
     * position with only the heading changed.
     */
    private double mCurrentLantitude;
    private double mCurrentLongitude;
    private float mCurrentAccracy;
    private MyOrientationListener myOrientationListener;
    /**
     * Heading from the orientation sensor in whole degrees, shared by both the location and the
     * orientation callbacks.
     */
    private int mXDirection;
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
    public MyLocationListener mMyLocationListener;
    private LocationClient mLocationClient;
    private SystemBarTintManager tintManager;
    private volatile boolean isFristLocation = true;
    private DisplayImageOptions options;
    /**
     * Drives the info-window rotation; cancelled in onDestroy so no more messages are posted after
     * the activity is gone.
     */
    private Timer timer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // lineInfo must be read from the intent before onCreateView, which uses it right away for
        // the title, the price and both requests.
        super.onCreate(savedInstanceState);
        L.d("TuFragment onCreate");
        activity = this;
        lineInfo = (LineInfo) getIntent().getSerializableExtra("lineInfo");
        lineStoryPreferences = activity.getSharedPreferences("line_story", Context.MODE_PRIVATE);
        requestQueue = Volley.newRequestQueue(activity);
        setContentView(R.layout.activity_tu_neo);
        // Shared display options for benefit images; RGB_565 stores two bytes per pixel instead of
        // four, and the images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_default)
                .showImageForEmptyUri(R.drawable.pic_default)
                .showImageOnFail(R.drawable.pic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        onCreateView();

    }

    /**
     * Next position in couponViews for the timed rotation; it wraps to 0 once it reaches the list
     * size, and marker clicks do not change it.
     */
    int infoWindowIndex = 0;

    private void onCreateView() {
        // The dialog must exist before getLinePoint, which shows it at once and dismisses it on
        // any reply.
        mapDialog = new ProgressDialog(getActivity());
        mapDialog.setCancelable(false);
        mapDialog.setMessage("路线加载中，请稍等……");
        mapDialog.setCanceledOnTouchOutside(false);
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        mainView = (ViewGroup) findViewById(R.id.main);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(lineInfo.getLname());
        mapView = (MapView) findViewById(R.id.map);
        baiduMap = mapView.getMap();
        // mLocationClient and myOrientationListener are created here because onStart, which always
        // runs after onCreate, starts both.
        initMyLocation();
        initOritationListener();
        reviewNumTextView = (TextView) findViewById(R.id.tv_review_num);
        View reviewLayout = findViewById(R.id.ll_review_num);
        findNewPointLayout = findViewById(R.id.ll_find_new_point);
        TextView wantToGoTextView = (TextView) findViewById(R.id.tv_want_to_go);
        TextView shengPriceTextView = (TextView) findViewById(R.id.tv_sheng_price);
        reviewLayout.setOnClickListener(this);
        findNewPointLayout.setOnClickListener(this);
        shengPriceTextView.setText(getString(R.string.ts_sheng_price, lineInfo.getNowprice()));

        // couponsLatLngs and couponViews are created just below, yet are ready in time: Volley
        // delivers replies on the main thread, and this method finishes before such a reply can be
        // handled.
        getLinePoint();
        couponsLatLngs = new LinkedList<>();
        couponViews = new ArrayList<>(lineInfo.getBenefits().size());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setAdapter(new TravelNeoAdapter(lineInfo.getBenefits(), this));

        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
        wantToGoTextView.setOnClickListener(this);
        // The story is requested only while this line id is not yet marked as shown.
        if (!lineStoryPreferences.getBoolean(lineInfo.getLineid(), false)) {
            getLineStory();
        }

        initScrollView();

    }

    /**
     * Posting the scroll defers it until after the current work on the main thread, so it runs
     * once the views have been laid out and lands at the top instead of wherever the list
     * inflation left it.
     */
    private void initScrollView() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {

        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @TargetApi(19)
    private void initWindow() {
        if (Build.VERSION.SDK_INT >= 19) {
            //        透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarAlpha(0.1f);
            setTranslucentStatus(true);
        }
    }


    private void getLineStory() {
        Params params = new Params();
        params.put("lineid", lineInfo.getLineid());

        requestQueue.add(new MyStringRequest("http://www.travel-guide.example/?s=api/line/getLinestory", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server sends ret equal to 1 on success; the overlay is built only when the
                // data list is non-empty, which lets initLineStoryView read element 0 safely.
                LineStoryRet ret = activity.gson.fromJson(response, LineStoryRet.class);
                if (ret.getRet() == 1 && ret.getData() != null && ret.getData().size() > 0) {
                    initLineStoryView(ret.getData());
                }
            }
        }, new Response.ErrorListener() {
            // A failed request leaves the line unmarked, so the story is requested again on the
            // next visit.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }));

    }

    private void initLineStoryView(final List<LineStory> data) {
        // The line is marked as shown as soon as a non-empty story arrives, before the overlay is
        // built.
        SharedPreferences.Editor editor = lineStoryPreferences.edit();
        editor.putBoolean(lineInfo.getLineid(), true);
        editor.commit();
        // Inflated with mainView as parent for layout params but not attached; it is added at the
        // end, after the pager is set up, and the close button removes it again.
        storyView = LayoutInflater.from(this).inflate(R.layout.layout_line_story, mainView, false);
        lineTitleTextView = (TextView) storyView.findViewById(R.id.tv_line_title);
        lineDetailTextView = (TextView) storyView.findViewById(R.id.tv_line_detail);
        viewPager = (AutoScrollViewPager) storyView.findViewById(R.id.viewpager);
        lineTitleTextView.setText(lineInfo.getLname());
        lineDetailTextView.setText(data.get(0).getContent());
        storyView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainView.removeView(storyView);
            }
        });
        // One page per story item; each page is a fresh ImageView that destroyItem removes from
        // the container again.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_imageview, container, false);
                ImageView iv = (ImageView) view.findViewById(R.id.iv);
                // Auto scroll pauses while a page image is loading or has failed and resumes at a
                // 3000 ms interval once it finishes, so pages do not slide past with placeholders.
                ImageLoader.getInstance().displayImage("http://www.travel-guide.example/TS/Api/Uploads/" + data.get(position).getImg(), iv, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        viewPager.stopAutoScroll();
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        viewPager.stopAutoScroll();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        viewPager.startAutoScroll(3000);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setScrollFactgor(5);
        // Keeps up to four pages on each side of the current one alive, so their images are not
        // reloaded as the pager cycles.
        viewPager.setOffscreenPageLimit(4);
        viewPager.startAutoScroll(3000);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The caption follows the pager, so the detail text always matches the story shown
                // on the current page.
                lineDetailTextView.setText(data.get(position).getContent());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mainView.addView(storyView);
    }

    /**
     * Needs linePoints to be set before it runs; initPoint must come before
     * initCenterPointAndLine, which averages the coordinates initPoint collects.
     */
    private void initMap() {
        initMapBlackBackground();
        initLine();
        initPoint();
        initCenterPointAndLine();
        mapView.invalidate();
        mapDialog.dismiss();
    }

    /**
     * Covers nearly the whole globe, from about ±84.6 latitude and ±179.5 longitude, with black at
     * alpha 0x7c (124 of 255, about 49 percent), and the stroke uses the same color, so the route
     * and markers stand out on a dimmed map.
     */
    private void initMapBlackBackground() {
        LatLng northWestLatLng = new LatLng(84.610893, -179.931183);
        LatLng northEastLatLng = new LatLng(84.595299, 179.515202);
        LatLng southWestLatLng = new LatLng(-84.653693, -179.894389);
        LatLng southEastLatLng = new LatLng(-84.613921, 179.524401);

//      构建Polygon对象。
        List<LatLng> pts = new ArrayList<>();
        // The corners go NE, SE, SW, NW, so the ring runs around the edge without crossing itself.
        pts.add(northEastLatLng);
        pts.add(southEastLatLng);
        pts.add(southWestLatLng);
        pts.add(northWestLatLng);

        OverlayOptions polygonOption = new PolygonOptions()
                .points(pts)
                .stroke(new Stroke(0, 0x7c000000))
                .fillColor(0x7c000000);
//        在地图上添加Polygon

        baiduMap.addOverlay(polygonOption);
    }

    private void initCenterPointAndLine() {
        double latSum = 0;
        double lngSum = 0;
        // The center is the plain mean of the marker coordinates; for example (30.0, 120.0) and
        // (30.2, 120.4) give (30.1, 120.2), shown at zoom 16.
        for (LatLng csLatLng : couponsLatLngs) {
            latSum += csLatLng.latitude;
            lngSum += csLatLng.longitude;
        }
        double latAverage = latSum / couponsLatLngs.size();
        double lngAverage = lngSum / couponsLatLngs.size();
        centerLatLng = new LatLng(latAverage, lngAverage);
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(centerLatLng)
                .zoom(16.0f)
                .build());
        baiduMap.setMapStatus(mMapStatusUpdate);
    }

    private void initPoint() {
        // Each benefit gets a marker whose extra-info bundle stores its list index; onMarkerClick
        // uses that index to find the info window in couponViews.
        for (final CouponsPoint coupons : lineInfo.getBenefits()) {
            LatLng latLng = new LatLng(Double.parseDouble(coupons.getLat()), Double.parseDouble(coupons.getLng()));
            BitmapDescriptor bitmap;
            // indexOf relies on equals, so two equal benefits would both get the first index; all
            // three branches use the same drawable.
            if (lineInfo.getBenefits().indexOf(coupons) == 0) {
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_point_neo);
            } else if (lineInfo.getBenefits().indexOf(coupons) == lineInfo.getBenefits().size() - 1) {
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_point_neo);
            } else {
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_point_neo);
            }


            Bundle bundle = new Bundle();
            int index = lineInfo.getBenefits().indexOf(coupons);
            bundle.putInt("index", index);
            MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap).extraInfo(bundle);
            Marker marker = (Marker) baiduMap.addOverlay(option);
            marker.setExtraInfo(bundle);
            couponsLatLngs.add(latLng);
            View couponView = inflateNeoCouponsMarkerView(coupons);
            // The offset of -100 shifts the window upward so it sits above the marker instead of
            // covering it.
            InfoWindow mInfoWindow = new InfoWindow(couponView, latLng, -100);
            couponView.setTag(mInfoWindow);
            // The first benefit's window is shown at once; the timer then starts its rotation from
            // index 0 as well.
            if (index == 0) {
                baiduMap.showInfoWindow(mInfoWindow);
            }
            couponViews.add(couponView);
        }

        // Timer runs its tasks on a background thread, so the task only sends a message and this
        // main-looper handler does the map call.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // With three views the windows show 0, 1, 2, 0 and so on; the reset here keeps the
                // index inside the list before it is read.
                if (infoWindowIndex >= couponViews.size()) {
                    infoWindowIndex = 0;
                }
                InfoWindow window = (InfoWindow) couponViews.get(infoWindowIndex++).getTag();
                baiduMap.showInfoWindow(window);
            }
        };
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        // The timer is scheduled only when there are views, because with an empty list get(0) in
        // the handler would throw; the first tick comes after three seconds and then one every
        // three seconds.
        if (!couponViews.isEmpty()) timer.schedule(timerTask, 3000, 3000);


    }

    /**
     * Builds a map window with the benefit's name and info; the coupon mark is INVISIBLE, so it
     * still takes space, when there is no shop id, and a click opens the shop page only when a
     * shop id exists.
     */
    private View inflateCouponsMarkerView(final CouponsPoint coupons) {
        View couponView = View.inflate(getActivity(), R.layout.layout_map_maker_tusheng, null);
        TextView couponNameTextView = (TextView) couponView.findViewById(R.id.tv_coupon_name);
        TextView couponPriceTextView = (TextView) couponView.findViewById(R.id.tv_coupon_price);
        View quanView = couponView.findViewById(R.id.tv_quan);
        couponNameTextView.setText(coupons.getName());
        couponPriceTextView.setText(coupons.getInfo());
        quanView.setVisibility(coupons.getShopid() == null ? View.INVISIBLE : View.VISIBLE);
        couponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (coupons.getShopid() != null) {
                    // The shop page address is a fixed prefix with "/shopid/" and the id appended,
                    // and the benefit itself goes along as the "coupons" extra.
                    StringBuffer buffer = new StringBuffer("http://www.travel-guide.example/?s=home/index/photo");
                    buffer.append("/shopid/");
                    buffer.append(coupons.getShopid());
                    Intent intent = new Intent(activity, ShopWebActivity.class);
                    intent.putExtra("url", buffer.toString());
                    intent.putExtra("coupons", coupons);
                    startActivity(intent);
                }

            }
        });

        return couponView;
    }

    /**
     * Builds the window initPoint uses: name, short text from getItd and the shop image loaded
     * through the shared display options.
     */
    private View inflateNeoCouponsMarkerView(final CouponsPoint coupons) {
        View couponView = View.inflate(getActivity(), R.layout.layout_map_maker_tusheng_neo, null);
        TextView couponNameTextView = (TextView) couponView.findViewById(R.id.tv_point_name);
        TextView couponPriceTextView = (TextView) couponView.findViewById(R.id.tv_point_info);
        ImageView pointImageView = (ImageView) couponView.findViewById(R.id.iv_point_img);
        View pointDetailView = couponView.findViewById(R.id.btn_point_detail);
        couponNameTextView.setText(coupons.getName());
        ImageLoader.getInstance().displayImage("http://www.travel-guide.example/TS/Api/Uploads/" + coupons.getShopimg(), pointImageView, options);
        couponPriceTextView.setText(coupons.getItd());
        // Without a shop id the detail button is GONE and takes no space; the click handler checks
        // the id again before building the shop address.
        pointDetailView.setVisibility(coupons.getShopid() == null ? View.GONE : View.VISIBLE);
        pointDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (coupons.getShopid() != null) {
                    StringBuffer buffer = new StringBuffer("http://www.travel-guide.example/?s=home/index/photo");
                    buffer.append("/shopid/");
                    buffer.append(coupons.getShopid());
                    Intent intent = new Intent(activity, ShopWebActivity.class);
                    intent.putExtra("url", buffer.toString());
                    intent.putExtra("coupons", coupons);
                    startActivity(intent);
                }

            }
        });
        return couponView;
    }

    private void initLine() {
        List<LatLng> latLngs = new ArrayList<>();
        for (LinePoint point : linePoints) {
            // LinePoint keeps longitude in X and latitude in Y, so they are swapped into LatLng's
            // latitude-first order here.
            LatLng latLng = new LatLng(point.getY(), point.getX());
            latLngs.add(latLng);
        }
        OverlayOptions ooPolyline = new PolylineOptions().width(5)
                .color(getResources().getColor(R.color.ts_text_color_blue))
                .points(latLngs);
        baiduMap.addOverlay(ooPolyline);
    }

    private void getLinePoint() {
        // Each call, the retries from the snackbar included, shows the dialog again, and every
        // outcome below dismisses it.
        mapDialog.show();
        Params params = new Params();
        params.put("lineid", lineInfo.getLineid());

        requestQueue.add(new MyStringRequest("http://www.travel-guide.example/?s=api/line/getlinespoints", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.d(response);
                LinePointRet ret = activity.gson.fromJson(response, LinePointRet.class);
                if (ret.getRet() == 1) {
                    // The points come as a JSON string nested inside the data object, so they are
                    // parsed a second time into a LinkedList.
                    linePoints = activity.gson.fromJson(ret.getData().getPoints(), new TypeToken<LinkedList<LinePoint>>() {
                    }.getType());
                    initMap();
                } else {
                    mapDialog.dismiss();
                    // A server-side failure shows the server's message on a red snackbar whose
                    // retry action runs the whole request again.
                    Snackbar snackbar = Snackbar.make(mapView, ret.getMsg(), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.ts_text_color_red);
                    snackbar.setAction("重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getLinePoint();
                        }
                    });
                    snackbar.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error uses the same red snackbar and retry path, but with a fixed
                // message instead of a server one.
                mapDialog.dismiss();
                Snackbar snackbar = Snackbar.make(mapView, "获取路线信息失败，因网络错误", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundResource(R.color.ts_text_color_red);
                snackbar.setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getLinePoint();
                    }
                });
                snackbar.show();
            }
        }));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate and onStart, so the map and lists already built from the
        // intent's copy are not rebuilt; only later uses of lineInfo, such as clicks, see the
        // restored value.
        lineInfo = (LineInfo) savedInstanceState.getSerializable("lineInfo");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("lineInfo", lineInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads a raw text resource as UTF-8 and rebuilds it with a newline after every line; on any
     * failure it shows a toast and returns whatever was read before the error.
     */
    String readFile() {
        Resources res = getResources();
        InputStream is = null;
        BufferedReader bufferedReader = null;
        StringBuffer lineBuffer = new StringBuffer();
        String line = "";
        lineBuffer.append(line);
        try {
            is = res.openRawResource(R.raw.line568954);
            bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((line = bufferedReader.readLine()) != null) {
                lineBuffer.append(line);
                lineBuffer.append("\n");
            }
        } catch (Resources.NotFoundException e) {
            Toast.makeText(getActivity(), "文本文件不存在", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(getActivity(), "文本编码出现异常", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(getActivity(), "文件读取错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            try {
                // Both the stream and the reader are closed; one IOException while closing skips
                // whatever close comes after it.
                if (is != null) {
                    is.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return lineBuffer.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow acts like back; the user action goes to login with request code 0 when
        // nobody is signed in, otherwise to the user's own page, and both fall through to the
        // superclass.
        if (id == android.R.id.home) {
            activity.onBackPressed();
        } else if (id == R.id.action_user) {
            if (activity.app.getUserInfo() == null) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("tag", 0);
                startActivityForResult(intent, 0);
            } else {
                Intent intent = new Intent(this, MyTuShengActivity.class);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The index was stored by initPoint; returning false leaves the map's own marker handling
        // in place after the window is shown.
        int index = marker.getExtraInfo().getInt("index");
        baiduMap.showInfoWindow((InfoWindow) couponViews.get(index).getTag());
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume (), 实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        //关闭图层定位
        baiduMap.setMyLocationEnabled(false);
        // Location updates and the sensor stop while the activity is not visible; onStart restarts
        // both.
        mLocationClient.stop();
        //关闭方向传感器
        myOrientationListener.stop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null when initMap never ran, for example because the route request failed.
        if (timer != null)
            timer.cancel();
        // Stops the queue's dispatchers so no more requests run after the activity is destroyed.
        requestQueue.stop();
        mLocationClient.unRegisterLocationListener(mMyLocationListener);
        mapView.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The first two cases open login with request code 1 and the want-to-go button with 0;
        // signed-in users go to the matching screen with lineInfo attached.
        switch (view.getId()) {
            case R.id.ll_review_num:
                if (activity.app.getUserInfo() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("tag", 0);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(this, LineReviewActivity.class);
                    intent.putExtra("lineInfo", lineInfo);
                    startActivity(intent);
                }
                break;
            case R.id.ll_find_new_point:
                // The red-package tip is removed on the first tap and the field cleared, so later
                // taps skip this step.
                if (mRedPackageTipView != null) {
                    mRedPackageTipView.remove();
                    mRedPackageTipView = null;
                }
                if (activity.app.getUserInfo() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("tag", 0);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(getActivity(), FindNewPointActivity.class);
                    intent.putExtra("lineInfo", lineInfo);
                    startActivity(intent);
                }
                break;
            case R.id.tv_want_to_go:
                if (app.getUserInfo() == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("tag", 0);
                    startActivityForResult(intent, 0);
                } else {
                    // Passes the signed-in user's uid to app.setAlias before opening the travel
                    // screen.
                    app.setAlias(app.getUserInfo().getUid());
                    intentGoTravelActivity(lineInfo);
                }
                break;
            default:
                break;
        }
    }

    public void intentGoTravelActivity(LineInfo lineInfo) {
        Intent intent = new Intent(this, GoTravelActivity.class);
        intent.putExtra("lineInfo", lineInfo);
        startActivity(intent);
    }

    public TuNeoActivity getActivity() {
        return this;
    }

    /**
     * 初始化定位
     */
    private void initMyLocation() {
        // Asks for a GPS-enabled fix in bd09ll coordinates every 1000 ms; updates begin only when
        // onStart starts the client.
        mLocationClient = new LocationClient(getActivity());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        //配置定位
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");//返回的定位结果坐标系统
        option.setScanSpan(1000);//周期更新定位，设置时间间隔
        mLocationClient.setLocOption(option);
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that arrive before the views exist are dropped, and so is a null location.
            if (location == null || mainView == null) {
                return;
            }

            //设置定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(mXDirection)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            baiduMap.setMyLocationData(locData);

            // Saved so the orientation callback can republish the position; the true flag in the
            // configuration below turns on the direction arrow.
            mCurrentAccracy = location.getRadius();
            mCurrentLantitude = location.getLatitude();
            mCurrentLongitude = location.getLongitude();
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(0);
            MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker);
            baiduMap.setMyLocationConfigeration(config);
        }
    }

    /**
     * 初始化方向感应器
     */
    private void initOritationListener() {
        myOrientationListener = new MyOrientationListener(getApplicationContext());
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                // Each heading change republishes the last stored position, radius and mode, with
                // the heading truncated to whole degrees.
                mXDirection = (int) x;
                //设置定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(mCurrentAccracy)
                        .direction(mXDirection)
                        .latitude(mCurrentLantitude)
                        .longitude(mCurrentLongitude)
                        .build();

                baiduMap.setMyLocationData(locData);
                BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(0);
                MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker);
                baiduMap.setMyLocationConfigeration(config);
            }
        });
    }

    @Override
    protected void onStart() {
        // The location layer is enabled again on every start; start is skipped when the client is
        // already running, and onStop always stops it.
        baiduMap.setMyLocationEnabled(true);
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        myOrientationListener.start();
        super.onStart();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map hides whichever info window is open; the timer shows the next one on
        // its next tick.
        baiduMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Returning false leaves map points of interest to the map's default handling.
        return false;
    }
}
