/*
 * Screen for reporting a new point: the user enters a name, description, discount choice, two star
 * ratings and an address, and picks up to nine photos. Submitting validates the form and posts it
 * as a multipart request. Tapping the locate icon runs one Baidu location fix that fills the
 * address field and the lat/lng fields the upload sends. A success reply reveals an overlay whose
 * buttons share the line passed in the launching intent through ShareSDK. Permission requests come
 * back through onRequestPermissionsResult, where the request code picks the follow-up action.
 */
package com.beltarex.tusheng.ui.tusheng;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.PhotoShowAdapter;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.bean.ResultRet;
import com.beltarex.tusheng.tool.BitmapUtils;
import com.beltarex.tusheng.ui.tool.SelectPictureActivity;
import com.beltarex.tusheng.ui.tool.Tools;
import com.beltarex.tusheng.widget.MyMeasureGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 发现新点
public class FindNewPointActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes shared with onRequestPermissionsResult, which uses them to choose between
	 * starting location, opening the picture picker, or sharing.
	 */
	private static final int MAP = 1;
	private static final int CHOSE_PHOTO = 2;
	private static final int SHARE = 3;
	private FrameLayout successLayout;
	private FindNewPointActivity activity;
	private EditText pointNameEdtEditText, pointDetailEditText;
	private RadioGroup radioGroup;
	private RatingBar environmentalScoreRatingBar, funScoreRatingBar;
	private EditText pointAddressEditText;
	/**
	 * Paths of the chosen pictures. The adapter is built on this same list, so every change must
	 * be followed by notifyDataSetChanged. Its size sets the picker's remaining quota, the upload
	 * dialog's layout and whether valid() passes.
	 */
	private List<String> photoUri;
	private PopupWindow mapRulePopupWindow;
	private ProgressBar bar;
	/**
	 * Read from the launching intent's "lineInfo" extra; share() reads its name and URL.
	 */
	LineInfo lineInfo;
	private View localView;
	private HttpUtils utils;

	private RecyclerView recyclerView;
	private PhotoShowAdapter adapter;

	public String TAG = "FindNewPointFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_find_new_point);
		activity = this;
		lineInfo = (LineInfo) getIntent().getSerializableExtra("lineInfo");
		// The location client and its listener are set up before initLocation applies options to
		// mLocationClient. onDestroy later stops the client and unregisters the listener.
		utils = new HttpUtils();
		mLocationClient = new LocationClient(activity.getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		initLocation();
		onCreateView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is stopped before the listener is unregistered, so no callback can reach a
		// destroyed screen's views.
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(myListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void onCreateView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		activity.setSupportActionBar(toolbar);
		// 初始化RecyclerView
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Three-column grid of photo thumbnails.
		MyMeasureGridLayoutManager manager = new MyMeasureGridLayoutManager(
				getActivity(), 3);
		recyclerView.setLayoutManager(manager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		photoUri = new ArrayList<String>();
		// The 9 passed here matches the cap used in showCameraOrGallery to compute how many more
		// pictures may be picked.
		adapter = new PhotoShowAdapter(this, photoUri, 9);
		recyclerView.setAdapter(adapter);
		// 名称编辑框
		pointNameEdtEditText = (EditText) findViewById(R.id.edt_point_name);
		// 简介编辑框
		pointDetailEditText = (EditText) findViewById(R.id.edt_point_detail);
		// 优惠群组单选框
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);

		// 评分rLayout
		environmentalScoreRatingBar = (RatingBar) findViewById(R.id.ratingBar_environmental_score);
		funScoreRatingBar = (RatingBar) findViewById(R.id.ratingBar_fun_score);
		// Both bars are made editable; uploadPointInfo sends their ratings as "server" and "play".
		funScoreRatingBar.setIsIndicator(false);
		environmentalScoreRatingBar.setIsIndicator(false);
		// 地址编辑框
		pointAddressEditText = (EditText) findViewById(R.id.edt_point_address);
		View mapRLayout = findViewById(R.id.ll_active_rules);

		View submit = findViewById(R.id.btn_submit);

		localView = findViewById(R.id.iv_local);
		bar = (ProgressBar) findViewById(R.id.progressBar2);
		// The spinner starts hidden; showBar and hideBar swap it with the locate icon while a fix
		// is pending.
		bar.setVisibility(View.INVISIBLE);
		localView.setOnClickListener(this);
		submit.setOnClickListener(this);
		mapRLayout.setOnClickListener(this);
		successLayout = (FrameLayout) findViewById(R.id.layout_success);
		// 初始化分享布局
		initShareView(successLayout);
	}

	private void initShareView(View successLayout) {
		ShareOnClickListener listener = new ShareOnClickListener();
		successLayout.findViewById(R.id.iv_wx).setOnClickListener(listener);
		successLayout.findViewById(R.id.iv_wb).setOnClickListener(listener);
		successLayout.findViewById(R.id.iv_pyq).setOnClickListener(listener);
		successLayout.findViewById(R.id.iv_close).setOnClickListener(listener);
	}

	private void showBar() {
		localView.setVisibility(View.INVISIBLE);
		bar.setVisibility(View.VISIBLE);
	}

	private void hideBar() {
		localView.setVisibility(View.VISIBLE);
		bar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Kept so the photo request survives the permission dialog; the CHOSE_PHOTO branch of
	 * onRequestPermissionsResult passes it back to showCameraOrGallery.
	 */
	int position;

	/** 获取权限 */
	public void permisson(int position) {
		this.position = position;
		int hasPermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		// Without storage read permission the picker is not opened here; it opens from
		// onRequestPermissionsResult once the user grants it.
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat
					.requestPermissions(
							this,
							new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
							CHOSE_PHOTO);
		} else {
			showCameraOrGallery(position);
		}
	}

	private int index;

	/**
	 * 打开图片选择界面
	 */
	public void showCameraOrGallery(int position) {
		this.index = position;
		Intent intent = new Intent(getActivity(),SelectPictureActivity.class);
		// The picker may return only the remaining slots. For example, with 4 photos already
		// chosen it allows 9 - 4 = 5 more.
		intent.putExtra("intent_max_num",9 - photoUri.size());
		// onActivityResult checks only the result code, not this request code 0.
		startActivityForResult(intent,0);

	}

	// 接收选中的图片
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The picker returns its paths as a serializable list, and they are appended after any
			// earlier picks.
			List<String> strings = (List<String>)data.getSerializableExtra("intent_selected_picture");
			photoUri.addAll(strings);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传新点信息
	 */
	private void uploadPointInfo() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View dialogView = View.inflate(activity, R.layout.dialog_upload_img,
				null);
		final TextView progressTextView = (TextView) dialogView
				.findViewById(R.id.tv_progress);
		final ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) dialogView
				.findViewById(R.id.progressBar);
		builder.setTitle("上传数据");

		// With photos, the dialog shows a custom view whose counter starts at "0/n" and is later
		// replaced by a percentage. Without photos it shows only a wait message.
		if (photoUri.size() > 0) {
			progressTextView.setText("0/" + photoUri.size());
			builder.setView(dialogView);
		} else
			builder.setMessage("请等待");
		// Not cancelable, so the dialog stays until onSuccess or onFailure dismisses it.
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.show();
		RequestParams params = new RequestParams();

		// 添加文本信息
		params.addBodyParameter("uid", activity.app.getUserInfo().getUid());
		params.addBodyParameter("name", pointNameEdtEditText.getText()
				.toString());
		// lat and lng stay null until a location fix arrives, and are then sent as empty strings.
		params.addBodyParameter("lat", lat == null ? "" : String.valueOf(lat));
		params.addBodyParameter("lng", lng == null ? "" : String.valueOf(lng));
		params.addBodyParameter("remark", pointDetailEditText.getText()
				.toString());
		params.addBodyParameter("addr", pointAddressEditText.getText()
				.toString());
		// Ratings are floats sent in their string form; for example, 3.5 stars becomes "3.5".
		params.addBodyParameter("server", String
				.valueOf(environmentalScoreRatingBar.getRating()));
		params.addBodyParameter("play",
				String.valueOf(funScoreRatingBar.getRating()));
		// "coupons" is "1" only when radio_have is checked. Any other state, including no
		// selection, sends "0".
		if (radioGroup.getCheckedRadioButtonId() == R.id.radio_have)
			// 有优惠
			params.addBodyParameter("coupons", "1");
		else
			// 没优惠
			params.addBodyParameter("coupons", "0");
		BitmapUtils bitmapUtils = new BitmapUtils();
		// Photos are added as file0, file1, … in list order, each as the compressed copy that
		// compressImage returns instead of the original path.
		int fileIndex = 0;
		// 添加图片信息
		for (String str : photoUri) {
			String path = bitmapUtils.compressImage(str);
			params.addBodyParameter("file" + fileIndex++, new File(
					path));
		}
		utils.send(HttpRequest.HttpMethod.POST,"http://www.newpoint.example/?s=api/line/addnewPoint", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						// The reply is parsed into ResultRet. A ret of 1 shows the success overlay
						// and, on API 21 and above, turns the status bar black. Any other value
						// shows the reply's data text as a toast.
						ResultRet result = activity.gson.fromJson(
								responseInfo.result, ResultRet.class);
						if (result.getRet() == 1) {
							successLayout.setVisibility(View.VISIBLE);
							if (Build.VERSION.SDK_INT >= 21)
								getWindow().setStatusBarColor(
										getResources().getColor(
												android.R.color.black));
						} else {
							Toast.makeText(activity, result.getData(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(activity,
								getString(R.string.wrong_net_please_retry, "提交信息"),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						if (photoUri.size() > 0) {
							// Progress is bytes sent over total, scaled to 0–100. For example, 512
							// of 2048 bytes gives 25, shown as "25%" on both the text and the bar.
							int rate = (int) (((double) current / total) * 100);
							progressTextView.setText(rate + "%");
							progressBar.setProgress(rate);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				});
	}

	/**
	 * 显示规则界面
	 */
	public void showMapRuleFragment() {
		// The popup is built and animated only on the first call. Later calls show the same window
		// again without replaying the slide-in animation.
		if (mapRulePopupWindow == null) {
			View popupView = LayoutInflater.from(this).inflate(
					R.layout.fragment_map_rule, null);
			final View tvClose = popupView.findViewById(R.id.tv_close);
			final View flBackground = popupView
					.findViewById(R.id.fl_background);
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping either the dimmed background or the close view dismisses the popup.
					mapRulePopupWindow.dismiss();
				}
			};
			flBackground.setOnClickListener(onClickListener);
			tvClose.setOnClickListener(onClickListener);
			final LinearLayout llRule = (LinearLayout) popupView
					.findViewById(R.id.ll_rule);
			// 播放动画显示
			Animation below_in_400 = AnimationUtils.loadAnimation(this,
					R.anim.below_in_400);
		    llRule.startAnimation(below_in_400);
			// Full-screen and focusable, with a semi-transparent black background behind the rule
			// panel.
			mapRulePopupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			ColorDrawable dw = new ColorDrawable(0x55000000);
			mapRulePopupWindow.setBackgroundDrawable(dw);
		}
		// Shown over the activity's content view, anchored bottom-center.
		mapRulePopupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 定位
		case R.id.iv_local:
			// Without fine location permission this only shows a toast; no permission request is
			// made from here.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				startLocation();
			} else {
				Toast.makeText(this, "因为你没有开启获取位置的权限，定位功能将无法使用。",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// 提交信息
		case R.id.btn_submit:
			// The keyboard is hidden before validation, so any toast is not covered by it.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			if (valid())
				uploadPointInfo();
			break;
		// 显示规则
		case R.id.ll_active_rules:
			activity.showMapRuleFragment();
			break;

		}
	}

	/**
	 * Shows the spinner and starts the client. The listener hides the spinner and stops the client
	 * after its first callback.
	 */
	private void startLocation() {
		showBar();
		mLocationClient.start();
	}

	/** 判断内容是否合法 */
	private boolean valid() {
		// Checks run in order: name, then photos, then address. The first failure shows its toast
		// and returns false, and input made only of whitespace counts as empty.
		if (pointNameEdtEditText.getText().toString().trim().length() == 0) {
			Toast.makeText(getActivity(), "请输入新点的名称", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (photoUri.size() == 0) {
			Toast.makeText(getActivity(), "请上传至少1张图片", Toast.LENGTH_SHORT).show();
			return false;
		} else if (pointAddressEditText.getText().toString().trim().length() == 0) {
			Toast.makeText(getActivity(), "请输入正确的新点地址", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	/** 初始化位置信息 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("bd09ll");// 返回百度经纬度坐标系
		// Although updates are requested every 1000 ms, the listener stops the client after the
		// first result, so each tap yields one fix.
		option.setScanSpan(1000);// 定位请求间隔1000ms
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// gps有效时输出GPS结果
		option.setIgnoreKillProcess(true);// stop时不杀死定位进程
		option.SetIgnoreCacheException(false);// 收集CRASH信息
		mLocationClient.setLocOption(option);
	}

	/**
	 * Boxed so that null can mean "no fix"; each location callback first resets them to null.
	 */
	private Double lat, lng; // 定位的经纬度

	/**
	 * Returns this activity wherever a Context or activity reference is needed.
	 */
	public FindNewPointActivity getActivity() {
		return this;
	}

	/** 权限申请结果 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Dispatches on the request code given when the permission was asked for. Each branch
		// checks that grantResults is non-empty before reading its first entry.
		switch (requestCode) {
		case MAP:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startLocation();
			} else {
				Toast.makeText(this, "获取权限失败!", Toast.LENGTH_SHORT).show();
			}
			break;

		case CHOSE_PHOTO:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showCameraOrGallery(position);
			} else {
				Toast.makeText(this, "获取权限失败!", Toast.LENGTH_SHORT).show();
			}
			break;
		case SHARE:
			// For sharing, a denial only shows a warning toast; share() still runs with the
			// remembered button.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "没有获取相应权限，部分分享功能无法使用。", Toast.LENGTH_SHORT)
						.show();
			}
			share(shareView);
			break;

		default:
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** 获取定位信息的接口 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// For GPS, network and offline fixes the address text and coordinates are taken. For
			// the three error types only a toast is shown. Any other type leaves everything empty.
			StringBuffer sb = new StringBuffer(256);
			lat = null;
			lng = null;
			if (location.getLocType() == BDLocation.TypeGpsLocation) {

				sb.append(location.getAddrStr());

				lat = location.getLatitude();
				lng = location.getLongitude();
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

				sb.append(location.getAddrStr());
				lat = location.getLatitude();
				lng = location.getLongitude();
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				sb.append(location.getAddrStr());
				lat = location.getLatitude();
				lng = location.getLongitude();
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				Toast.makeText(activity, "服务端网络定位失败", Toast.LENGTH_SHORT)
						.show();
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				Toast.makeText(activity, "网络不通导致定位失败，请检查网络是否通畅",
						Toast.LENGTH_SHORT).show();
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				Toast.makeText(activity,
						"无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机",
						Toast.LENGTH_SHORT).show();

			}
			// Runs for every result type, so a failed fix clears the address field.
			pointAddressEditText.setText(sb);
			hideBar();
			// Stopping here makes each start() produce a single fix.
			mLocationClient.stop();
		}
	}

	/**
	 * The last tapped share button, remembered so the SHARE permission callback can pass it to
	 * share().
	 */
	private View shareView;

	/** 分享View的点击监听器 */
	class ShareOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			shareView = v;
			// Without storage read permission, the request is made and share() is deferred to
			// onRequestPermissionsResult.
			if (ActivityCompat.checkSelfPermission(FindNewPointActivity.this,
					Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(FindNewPointActivity.this,
						new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
						SHARE);
				return;
			} else
				share(v);
		}
	}

	/** 分享 */
	private void share(View v) {
		// Builds a webpage share: the text comes from Tools.shareText, the title and URL from
		// lineInfo, and the image is tusheng.png at the root of external storage. The tapped
		// button's id picks the platform, and the close button leaves the screen instead of
		// sharing.
		Platform.ShareParams sp = new Platform.ShareParams();
		String shareText = Tools.shareText(getActivity());
		sp.setText(shareText);
		sp.setTitle(lineInfo.getLname());
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(lineInfo.getLineurl());
		// 设置分享的图片路径
		sp.setImagePath(Environment.getExternalStorageDirectory().getPath()
				+ "/tusheng.png");
		int clickId = v.getId();
		if (clickId == R.id.iv_wx) // 分享给微信好友
		{
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			weixin.setPlatformActionListener(platformActionListener);

			weixin.share(sp);
		} else if (clickId == R.id.iv_wb) // 分享到新浪微博
		{
			// For Weibo the URL is appended to the text as well as set as the share URL.
			sp.setText(shareText + lineInfo.getLineurl());
			Platform weiboShare = ShareSDK.getPlatform(SinaWeibo.NAME);
			weiboShare.setPlatformActionListener(platformActionListener);
			weiboShare.share(sp);
		} else if (clickId == R.id.iv_pyq) // 分享到朋友圈
		{
			Platform weixinShare = ShareSDK.getPlatform(WechatMoments.NAME);
			// 设置分享事件回调
			weixinShare.setPlatformActionListener(platformActionListener);
			// 执行分享
			weixinShare.share(sp);
		} else if (clickId == R.id.iv_close)
			activity.onBackPressed();
	}

	/**
	 * All three callbacks are empty, so share results give the user no feedback.
	 */
	PlatformActionListener platformActionListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	};

}
