/*
 * Shows one travel line on a map. The line comes from the launching intent, and its route points
 * are fetched from the server. Once they arrive, the map is shaded, the route polyline and one
 * marker per benefit point are drawn, and the camera is centered on the markers' average.
 * getLinePoint shows a blocking dialog and calls initMap only after a successful response, so the
 * lists created later in onCreateView exist before initMap fills them. A timer rotates the benefit
 * info windows every three seconds through a main-thread handler, and markers map back to their
 * windows by an index stored in each marker. The user's position is shown once location permission
 * is granted, combining location fixes with an orientation sensor, and both are started and
 * stopped with the activity lifecycle.
 */
package com.beltarex.tusheng.ui.tusheng;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import me.angeldevil.autoscrollviewpager.AutoScrollViewPager;

/**
 * 图圣路线地图页面
 */
public class TuActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener, View.OnClickListener, BaiduMap.OnMapClickListener {
    private static final String TAG = "TuFragment";

    /**
     * Holds this instance so anonymous listeners can reach the activity and its inherited fields,
     * such as gson and app, without a qualified this.
     */
    TuActivity activity;
    TextView lineDetailTextView;
    TextView lineTitleTextView;
    View storyView;

    ImageView closeImageView;
    /**
     * Read from the launching intent's "lineInfo" extra. Its line id keys the server requests and
     * the story flag, and its benefit list drives the markers. It is saved and restored with the
     * instance state.
     */
    public LineInfo lineInfo;
    /**
     * Non-cancelable dialog shown by getLinePoint until initMap finishes or the request fails.
     */
    ProgressDialog mapDialog;
    /**
     * Volley queue owned by this activity and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    private DisplayImageOptions options;
    private LatLng centerLatLng;
    private ViewGroup mainView;
    TextView reviewNumTextView;

    private ToolTipView mRedPackageTipView;
    private ToolTipRelativeLayout mToolTipFrameLayout;
    private View findNewPointLayout;

    /**
     * Route vertices parsed from the getlinespoints response. It stays null until the first
     * successful response and is read only by initLine.
     */
    LinkedList<LinePoint> linePoints;
    /**
     * 记录线路故事是否已获取
     */

    SharedPreferences lineStoryPreferences;

    /**
     * Position of every benefit marker in benefit order, averaged by initCenterPointAndLine to
     * center the camera.
     */
    LinkedList<LatLng> couponsLatLngs;
    /**
     * Last fix's latitude, longitude and accuracy, written by MyLocationListener and reused by the
     * orientation callback, which only changes the direction.
     */
    private double mCurrentLantitude;
    private double mCurrentLongitude;
    //定位信息
    private float mCurrentAccracy;
    //定位的模式
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;

    private volatile boolean isFristLocation = true;

    /**
     * Heading in degrees from the orientation sensor, truncated to int and put into each location
     * data update.
     */
    private int mXDirection;

    /**
     * Created together with the location client and started and stopped alongside it.
     */
    private MyOrientationListener myOrientationListener;


    //定时器
    private Timer timer;

    //定位权限的请求码
    private static final int LOCATION = 1;

    /**
     * Order matters here: the intent extra, the story preferences and the request queue must exist
     * before onCreateView, which reads lineInfo and sends the first request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d("TuFragment onCreate");
        activity = this;
        lineInfo = (LineInfo) getIntent().getSerializableExtra("lineInfo");
        lineStoryPreferences = activity.getSharedPreferences("line_story", Context.MODE_PRIVATE);
        requestQueue = Volley.newRequestQueue(activity);
        setContentView(R.layout.fragment_tu);

        // Point thumbnails show pic_default while loading or for an empty URI and pic_error on
        // failure. They are cached in memory and on disk and decoded as RGB_565, which uses two
        // bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_default) // resource or drawable
                .showImageForEmptyUri(R.drawable.pic_default) // resource or drawable
                .showImageOnFail(R.drawable.pic_error) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        onCreateView();
    }


    /**
     * Builds the screen: a toolbar titled with the line name, the map, the location permission
     * check, the bottom buttons, the route request and the red-package tooltip.
     */
    private void onCreateView() {
        mapDialog = new ProgressDialog(getActivity());
        mapDialog.setCancelable(false);
        mapDialog.setMessage("路线加载中，请稍等……");
        mapDialog.setCanceledOnTouchOutside(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mainView = (ViewGroup) findViewById(R.id.main);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(lineInfo.getLname());
        mapView = (MapView) findViewById(R.id.map);

        baiduMap = mapView.getMap();
        //android 6.0后要动态获取权限
        //检查是否有定位权限
        int check = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // If fine location is not granted, setup waits for onRequestPermissionsResult with request
        // code LOCATION. Otherwise the client is created here and started later in onStart.
        if (check != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION);
    }else{
        initMyLocation();
        }
        mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.activity_main_tooltipframelayout);
        reviewNumTextView = (TextView) findViewById(R.id.tv_review_num);
        TextView wantToGoTextView = (TextView) findViewById(R.id.tv_want_to_go);
        TextView shengPriceTextView = (TextView) findViewById(R.id.tv_sheng_price);
        View reviewNumLayout = findViewById(R.id.ll_review_num);
        findNewPointLayout = findViewById(R.id.ll_find_new_point);

        reviewNumLayout.setOnClickListener(this);
        findNewPointLayout.setOnClickListener(this);
        // Formats the line's current price into the ts_sheng_price string resource.
        shengPriceTextView.setText(getString(R.string.ts_sheng_price, lineInfo.getNowprice()));


        // The response is delivered later on the main thread, after this method returns, so
        // couponsLatLngs and couponViews below are ready before initMap uses them.
        getLinePoint();
        couponsLatLngs = new LinkedList<>();
        // Sized to the number of benefits, since initPoint adds one view per benefit.
        couponViews = new ArrayList<>(lineInfo.getBenefits().size());
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
        wantToGoTextView.setOnClickListener(this);
        if (lineStoryPreferences.getBoolean(lineInfo.getLineid(), false)) {
        }

        // The "show" flag in this preference file records that the tooltip has been shown once.
        SharedPreferences findNewPointPreference = getSharedPreferences(FIND_NEW_POINT_CAN_GET_MONEY, Context.MODE_APPEND);
        if (findNewPointPreference.getBoolean("show", false)) {
            // Once the flag is set, the tooltip reappears only when nextInt(100) returns 1 out of
            // the values 0 to 99, a one-in-a-hundred chance per screen creation.
            if (new Random().nextInt(100) == 1) {
                // Posted to run 500 ms later on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addRedPackageTipView();

                    }
                }, 500);
            }
        } else {
            // First visit: the flag is written with a synchronous commit, and the tooltip is then
            // always shown.
            SharedPreferences.Editor editor = findNewPointPreference.edit();
            editor.putBoolean("show", true);
            editor.commit();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addRedPackageTipView();

                }
            }, 500);
        }

    }


    private static final String FIND_NEW_POINT_CAN_GET_MONEY = "find_new_point_can_get_money";

    /**
     * 获取路线故事
     */
    private void getLineStory() {
        // Requests the story pages for this line. Only a response with ret 1 and a non-empty data
        // list builds the story overlay; network errors are ignored.
        Params params = new Params();
        params.put("lineid", lineInfo.getLineid());
        MyStringRequest myStringRequest = new MyStringRequest("http://www.tuline.example/?s=api/line/getLinestory", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LineStoryRet lineStoryRet = activity.gson.fromJson(response, LineStoryRet.class);
                        if (lineStoryRet.getRet() == 1 && lineStoryRet.getData() != null && lineStoryRet.getData().size() > 0) {
                            initLineStoryView(lineStoryRet.getData());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(myStringRequest);
    }

    @Deprecated
    private void initLineStoryView(final List<LineStory> data) {
        /**
         * 获取成功后，将标识改成true，下次不再获取
         */
        SharedPreferences.Editor editor = lineStoryPreferences.edit();
        // The flag is keyed by line id, so each line remembers its own story state.
        editor.putBoolean(lineInfo.getLineid(), true);
        editor.commit();

        // Inflated with mainView only for its layout params; it is attached at the end by addView
        // and removed again by the close button.
        storyView = LayoutInflater.from(this).inflate(R.layout.layout_line_story, mainView, false);
        lineTitleTextView = (TextView) storyView.findViewById(R.id.tv_line_title);
        lineDetailTextView = (TextView) storyView.findViewById(R.id.tv_line_detail);
        viewPager = (AutoScrollViewPager) storyView.findViewById(R.id.viewpager);

        lineTitleTextView.setText(lineInfo.getLname());
        storyView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainView.removeView(storyView);
            }


        });

        // One page per story entry. Each page is a freshly inflated image view added to the
        // container and removed again in destroyItem.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = LayoutInflater.from(container.getContext()).inflate(R.layout.item_imageview, container, false);
                ImageView imageView = (ImageView) v.findViewById(R.id.iv);
                // Auto-scroll pauses while any page's image is loading or has failed, and it
                // restarts with a 3000 ms interval when an image finishes.
                ImageLoader.getInstance().displayImage("http://www.tuline.example/TS/Api/Uploads/" + data.get(position).getImg(), imageView, new ImageLoadingListener() {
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

                container.addView(v);

                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        viewPager.setScrollFactgor(5d);
        // Keeps up to four pages on each side of the current one instantiated, so their images are
        // requested ahead.
        viewPager.setOffscreenPageLimit(4);

        viewPager.startAutoScroll(3000);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The detail text follows the content of the selected page.
                lineDetailTextView.setText(data.get(position).getContent());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mainView.addView(storyView);
    }

    /**
     * 地图初始化
     */
    private void initMap() {
        // The background polygon is added first, then the route, then the markers, whose positions
        // the centering step averages. The dialog is dismissed only after all of these.
        initMapBlackBackground();
        initLine();
        initPoint();
        initCenterPointAndLine();
        mapView.invalidate();
        mapDialog.dismiss();
    }

    /**
     * 地图黑色背景
     */
    private void initMapBlackBackground() {
        // Corners lie near the map's latitude and longitude limits, so the polygon covers almost
        // the whole world beneath the route and markers.
        LatLng northWestLatLng = new LatLng(84.610893, -179.931183);
        LatLng northEastLatLng = new LatLng(84.595299, 179.515202);
        LatLng southWestLatLng = new LatLng(-84.653693, -179.894389);
        LatLng southEastLatLng = new LatLng(-84.613921, 179.524401);


        List<LatLng> pts = new ArrayList<LatLng>();
        pts.add(northEastLatLng);
        pts.add(southEastLatLng);
        pts.add(southWestLatLng);
        pts.add(northWestLatLng);

        // A zero-width stroke in the fill color means only the fill shows.
        OverlayOptions polygonOption = new PolygonOptions()
                .points(pts)
                .stroke(new Stroke(0, 0x7c000000))
                .fillColor(0x7c000000);

        baiduMap.addOverlay(polygonOption);
    }

    private void initCenterPointAndLine() {
        // Centers on the arithmetic mean of the marker positions at zoom 16. For example, (30.0,
        // 120.0) and (30.2, 120.4) give a center of (30.1, 120.2).
        double lat = 0, lng = 0;
        for (LatLng latLng : couponsLatLngs) {
            lat += latLng.latitude;
            lng += latLng.longitude;
        }
        lat /= couponsLatLngs.size();
        lng /= couponsLatLngs.size();

        centerLatLng = new LatLng(lat, lng);
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(centerLatLng).zoom(16).build());
        baiduMap.setMapStatus(mMapStatusUpdate);
    }

    private void initPoint() {

        // For each benefit, this builds a marker and stores the benefit's list index with it. It
        // also prepares an info window view tagged with its InfoWindow. A null or non-numeric
        // latitude or longitude string makes Double.parseDouble throw.
        for (final CouponsPoint coupons : lineInfo.getBenefits()) {
            LatLng latLng = new LatLng(Double.parseDouble(coupons.getLat()), Double.parseDouble(coupons.getLng()));
            BitmapDescriptor marker;
            // Type "1" gets the ic_coupons_true icon; every other type gets ic_point_neo.
            if (coupons.getType().equals("1")) {
                marker = BitmapDescriptorFactory.fromResource(R.drawable.ic_coupons_true);
            } else {
                marker = BitmapDescriptorFactory.fromResource(R.drawable.ic_point_neo);
            }
            Bundle bundle = new Bundle();
            // indexOf returns the position of the first entry equal to this one; onMarkerClick
            // uses it to find the matching view in couponViews.
            int index = lineInfo.getBenefits().indexOf(coupons);
            bundle.putInt("index", index);

            OverlayOptions option = new MarkerOptions().position(latLng).icon(marker).extraInfo(bundle);
            Marker m = (Marker) baiduMap.addOverlay(option);
            // The same bundle is set on the returned Marker, and onMarkerClick reads it back from
            // there.
            m.setExtraInfo(bundle);
            couponsLatLngs.add(latLng);
            View couponsView = inflateNeoCouponsMarkerView(coupons);

            // The window is anchored at the point with a y offset of -100. The InfoWindow is
            // stored as the view's tag so the timer and marker clicks can show it later.
            InfoWindow mInfoWindow = new InfoWindow(couponsView, latLng, -100);
            couponsView.setTag(mInfoWindow);
            // Only the first point's window is opened at start.
            if (index == 0) {
                baiduMap.showInfoWindow(mInfoWindow);
            }
            couponViews.add(couponsView);
        }
        // The TimerTask runs on the timer's background thread and only sends a message; this
        // handler is bound to the main looper and makes the map call there.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Round robin: with three views the ticks show index 0, 1, 2 and then wrap to 0.
                // Because the index starts at 0, the first tick at 3 s reshows the window opened
                // at start.
                if (infoWindowIndex >= couponViews.size()) {
                    infoWindowIndex = 0;
                }
                InfoWindow tag = (InfoWindow) couponViews.get(infoWindowIndex++).getTag();
                baiduMap.showInfoWindow(tag);
            }
        };
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        // Runs first after 3000 ms and then every 3000 ms. With no benefits nothing is scheduled.
        if (!couponViews.isEmpty()) timer.schedule(timerTask, 3000, 3000);

    }

    /**
     * One info window view per benefit, in benefit order, each tagged with its InfoWindow.
     */
    List<View> couponViews;

    @Deprecated
    private View inflateCouponsMarkerView(final CouponsPoint coupons) {
        // Marker view showing the name and info text, plus a tv_quan badge visible only when the
        // point has a shop id. Tapping the whole view opens the shop page.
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
                    StringBuffer sb = new StringBuffer("http://www.tuline.example/?s=home/index/photo");
                    sb.append("/shopid/");
                    sb.append(coupons.getShopid());
                    Intent intent = new Intent(activity, ShopWebActivity.class);
                    intent.putExtra("url", sb.toString());
                    intent.putExtra("coupons", coupons);
                    startActivity(intent);
                }
            }
        });
        return couponView;
    }

    private View inflateNeoCouponsMarkerView(final CouponsPoint coupons) {
        // Builds the info window view: the name, a thumbnail loaded from the uploads path with the
        // shared image options, and the itd text. Only the detail button reacts to taps.
        View couponView = View.inflate(getActivity(), R.layout.layout_map_maker_tusheng_neo, null);
        TextView couponNameTextView = (TextView) couponView.findViewById(R.id.tv_point_name);
        TextView couponPriceTextView = (TextView) couponView.findViewById(R.id.tv_point_info);
        ImageView couponImageView = (ImageView) couponView.findViewById(R.id.iv_point_img);
        View couponDetailImageView = couponView.findViewById(R.id.btn_point_detail);
        couponNameTextView.setText(coupons.getName());
        ImageLoader.getInstance().displayImage("http://www.tuline.example/TS/Api/Uploads/" + coupons.getShopimg(), couponImageView, options);
        couponPriceTextView.setText(coupons.getItd());
        couponDetailImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Points without a shop id do nothing. Otherwise the shop URL is the photo path
                // plus "/shopid/<id>", and it is passed with the point to ShopWebActivity.
                if (coupons.getShopid() != null) {
                    StringBuffer sb = new StringBuffer("http://www.tuline.example/?s=home/index/photo");
                    sb.append("/shopid/");
                    sb.append(coupons.getShopid());
                    Intent intent = new Intent(activity, ShopWebActivity.class);
                    intent.putExtra("url", sb.toString());
                    intent.putExtra("coupons", coupons);
                    startActivity(intent);
                }
            }
        });
        return couponView;
    }

    /**
     * 根据坐标信息画线路
     */
    private void initLine() {
        //定义线路坐标点


        List<LatLng> points = new ArrayList<LatLng>();
        // LinePoint y is used as latitude and x as longitude, in list order, and the points are
        // joined into a width-5 polyline in ts_text_color_blue.
        for (LinePoint lineBean : linePoints) {
            LatLng latLng = new LatLng(lineBean.getY(), lineBean.getX());
            points.add(latLng);
        }
        OverlayOptions ooPolyline = new PolylineOptions().width(5)
                .color(getResources().getColor(R.color.ts_text_color_blue))
                .points(points);
        baiduMap.addOverlay(ooPolyline);


    }

    /**
     * 获取路线坐标信息
     */
    private void getLinePoint() {
        // Shown again on every retry. Each outcome dismisses it, either through initMap or in the
        // failure branches below.
        mapDialog.show();
        Params params = new Params();
        params.put("lineid", lineInfo.getLineid());
        MyStringRequest myStringRequest = new MyStringRequest("http://www.tuline.example/?s=api/line/getlinespoints", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        L.d(response);
                        LinePointRet linePointRet = activity.gson.fromJson(response, LinePointRet.class);
                        if (linePointRet.getRet() == 1) {
                            // The points come inside data as their own JSON payload and are parsed
                            // a second time into a LinkedList of LinePoint.
                            linePoints = activity.gson.fromJson(linePointRet.getData().getPoints(), new TypeToken<LinkedList<LinePoint>>() {
                            }.getType());
                            initMap();

                        } else {
                            // When ret is not 1, the server's message is shown on a red snackbar
                            // whose retry action repeats the whole request.
                            mapDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(mapView, linePointRet.getMsg(), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.ts_text_color_red);
                            snackbar.setAction("重试", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getLinePoint();
                                }
                            }).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure takes the same retry path with a fixed message.
                mapDialog.dismiss();

                Snackbar snackbar = Snackbar.make(mapView, "获取路线信息失败，因网络错误", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundResource(R.color.ts_text_color_red);
                snackbar.setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getLinePoint();
                    }
                }).show();
            }
        });
        requestQueue.add(myStringRequest);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Takes the line back from the bundle written in onSaveInstanceState.
        lineInfo = (LineInfo) savedInstanceState.getSerializable("lineInfo");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("lineInfo", lineInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the raw resource line568954 as UTF-8 text, appending "\n" after every line, so lines
     * "a" and "b" return "a\nb\n". On an error it shows a toast and returns whatever was read
     * before the error.
     */
    String readFile() {

        Resources res = getResources();              //得到Resource对象
        InputStream ins = null;                      //定义字节输入流对象
        BufferedReader br = null;                   //定义字符缓冲流对象
        StringBuffer result = new StringBuffer();    //定义结果字符串对象
        String tempstr = "";                        //定义临时字符串对象
        result.append(tempstr);                     //给结果字符串赋初始值

        //读文件
        try {
            ins = res.openRawResource(R.raw.line568954);   //打开资源文件，返回字节输入流对象，赋给ins
            br = new BufferedReader(new InputStreamReader(ins, "UTF-8"));   //根据字节输入流对象创建字符缓冲流对象，便于读操作
            while ((tempstr = br.readLine()) != null)    //逐行读取，直到文件尾，每行后加换行符
            {
                result.append(tempstr);                 //将读到的行放入结果字符串
                result.append("\n");                    //给结果字符串加入换行符
            }

        } catch (Resources.NotFoundException e)      //捕获“找不到资源”异常
        {
            Toast.makeText(getActivity(), "文本文件不存在", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (UnsupportedEncodingException e)     //捕获“字符编码异常”
        {
            Toast.makeText(getActivity(), "文本编码出现异常", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (IOException e)                      //捕获“IO异常”
        {
            Toast.makeText(getActivity(), "文件读取错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally                                   //关闭流
        {
            try
            {

                if (ins != null)
                    ins.close();
                if (br != null)
                    br.close();
            } catch (IOException e)                  //捕获关闭流时的异常
            {
                e.printStackTrace();
            }
        }
        return result.toString();                    //返回读取到的字符串
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back. action_user opens login with request code 0 when no user is signed in,
        // and otherwise the user's own page. The base class is called in every case.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            activity.onBackPressed();
        } else if (id == R.id.action_user) {
            if (activity.app.getUserInfo() == null) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("tag", 0);
                startActivityForResult(intent, 0);
            } else {
                Intent intent = new Intent(TuActivity.this, MyTuShengActivity.class);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Reads the index stored in initPoint and shows the window held by the view at that index.
        int i = marker.getExtraInfo().getInt("index");
        baiduMap.showInfoWindow((InfoWindow) couponViews.get(i).getTag());
        return false;
    }

    //拿到真正的地图
    BaiduMap baiduMap;
    //以下为百度地图
    private MapView mapView;

    @Override
    public void onResume() {
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        super.onResume();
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
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        // mLocationClient stays null until permission is granted, and the orientation listener is
        // created with it, so both are stopped together.
        if (mLocationClient != null) {
            mLocationClient.stop();
            myOrientationListener.stop();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the info window rotation, so the timer thread no longer posts to the handler after
        // destruction.
        if (timer != null) {
            timer.cancel();
        }
        // Stops the queue's dispatchers, so queued requests are no longer processed.
        requestQueue.stop();
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mMyLocationListener);
        }
        mapView.onDestroy();
    }

    AutoScrollViewPager viewPager;
    /**
     * Next position in couponViews for the rotating info window; it is only touched on the main
     * thread.
     */
    int infoWindowIndex = 0;


    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

            case R.id.ll_review_num:
                // The review screen needs a signed-in user; otherwise login opens with request
                // code 1.
                if (activity.app.getUserInfo() == null) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("tag", 0);
                    startActivityForResult(intent, 1);
                } else {
                    intent = new Intent(TuActivity.this, LineReviewActivity.class);
                    intent.putExtra("lineInfo", lineInfo);
                    startActivity(intent);
                }

                break;
            case R.id.ll_find_new_point:
                // The tooltip points at this button, so it is removed first and cleared to null,
                // and a later tap skips the removal.
                if (mRedPackageTipView != null) {
                    mRedPackageTipView.remove();
                    mRedPackageTipView = null;
                }
                if (activity.app.getUserInfo() == null) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("tag", 0);
                    startActivityForResult(intent, 1);
                } else {
                    intent = new Intent(getActivity(), FindNewPointActivity.class);
                    intent.putExtra("lineInfo", lineInfo);
                    startActivity(intent);
                }

                break;
            case R.id.tv_want_to_go:
                // When signed in, the user's uid is set as the alias through app before the travel
                // screen opens.
                if (app.getUserInfo() == null) {
                    intent = new Intent(TuActivity.this, LoginActivity.class);
                    intent.putExtra("tag", 0);
                    startActivityForResult(intent, 0);
                } else {
                    app.setAlias(app.getUserInfo().getUid());
                    intentGoTravelActivity(lineInfo);
                }
                break;
            default:
                break;
        }
    }

    public void intentGoTravelActivity(final LineInfo lineInfo) {
        Intent intent = new Intent(TuActivity.this, GoTravelActivity.class);
        intent.putExtra("lineInfo", lineInfo);
        startActivity(intent);
    }


    /**
     * 添加红包tips
     */
    private void addRedPackageTipView() {
        // White text on ts_alpha_dark with no animation, pointing at the find-new-point button.
        // The returned view is kept so onClick can remove it.
        ToolTip toolTip = new ToolTip()
                .withText("提交新点既有机会\n领取现金红包")
                .withTextColor(getResources().getColor(android.R.color.white))
                .withColor(getResources().getColor(R.color.ts_alpha_dark))
                .withAnimationType(ToolTip.AnimationType.NONE);
        mRedPackageTipView = mToolTipFrameLayout.showToolTipForView(toolTip, findNewPointLayout);
    }

    /**
     * Returns this activity, so the getActivity() calls in this class resolve to it.
     */
    public TuActivity getActivity() {
        return this;
    }

    /**
     * 实现定位回调
     */
    public class MyLocationListener implements BDLocationListener {
        /**
         * Each fix updates the my-location layer with its accuracy, the latest sensor heading and
         * its coordinates. It also stores them for the orientation callback.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //界面销毁后不再处理新接收的位置
            if (location == null || mainView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mXDirection).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            mCurrentAccracy = location.getRadius();
            // 更新经纬度
            mCurrentLantitude = location.getLatitude();
            mCurrentLongitude = location.getLongitude();
            // 设置自定义图标
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(0);
            MyLocationConfiguration config = new MyLocationConfiguration(
                    mCurrentMode, true, mCurrentMarker);
            baiduMap.setMyLocationConfigeration(config);
        }
    }
    private void initMyLocation() {
        // Creates the client with GPS on, bd09ll coordinates and a 1000 ms scan span, so fixes
        // repeat about once a second, and then creates the orientation listener. Nothing is
        // started here: onStart or the permission callback starts both.
        mLocationClient = new LocationClient(this);
        // 设置定位的相关配置
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        // 初始化方向传感器
        initOritationListener();
    }
    /**
     * 初始化方向传感器
     */
    private void initOritationListener() {
        myOrientationListener = new MyOrientationListener(
                getApplicationContext());
        // Each heading change rebuilds the location data from the stored accuracy and coordinates
        // with the new direction, so the heading updates between fixes.
        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {

                        mXDirection = (int) x;
                        // 构造定位数据
                        MyLocationData locData = new MyLocationData.Builder()
                                .accuracy(mCurrentAccracy)
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                                .direction(mXDirection)
                                .latitude(mCurrentLantitude)
                                .longitude(mCurrentLongitude).build();
                        // 设置定位数据
                        baiduMap.setMyLocationData(locData);
                        // 设置自定义图标
                        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                                .fromResource(0);
                        MyLocationConfiguration config = new MyLocationConfiguration(
                                mCurrentMode, true, mCurrentMarker);
                        baiduMap.setMyLocationConfigeration(config);
                    }
                });
    }
    @Override
    protected void onStart() {
        // 开启图层定位
        baiduMap.setMyLocationEnabled(true);
        // Starts only when the client exists, which requires granted permission, and is not
        // already running; this pairs with the stops in onStop.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
            // 开启方向传感器——当我们启动定位时才开启方向传感器
            myOrientationListener.start();
        }
        super.onStart();
    }


    /**
     * 点击地图时触发，隐藏信息窗口
     *
     * @param latLng 点击的坐标
     */
    @Override
    public void onMapClick(final LatLng latLng) {
        baiduMap.hideInfoWindow();
    }


    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Returns false for taps on map points of interest and does nothing else.
        return false;
    }



    //动态申请权限的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION:
                    // An empty result array counts as a denial. When permission is granted, the
                    // client is created and started here, because onStart skipped it while it was
                    // null. Any exception during setup is swallowed.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            initMyLocation();
                            mLocationClient.start();
                            myOrientationListener.start();
                        } catch (Exception e) {

                        }
                    } else {
                        Toast.makeText(this, "没有定位权限，将不会在地图上显示您的位置", Toast.LENGTH_SHORT).show();
                    }


                break;

            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
