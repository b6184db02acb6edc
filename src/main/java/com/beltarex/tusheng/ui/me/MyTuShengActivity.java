/*
 * Shows the signed-in user's profile page: the nickname (or user name when no nickname is set),
 * the avatar, and a set of rows that each open another screen. Every click goes through one
 * onClick switch; only for TUSHENG logins are the avatar and the name clickable, leading to a
 * permission check, a picture picker and an avatar upload, or to a dialog that posts a new
 * nickname. Requests go through a Volley queue created in onCreate, except the avatar upload,
 * which uses xUtils HttpUtils. Sign-out branches on login type, and each branch ends by clearing
 * the app's user info and the "auto_sign_in" preferences and going back.
 */
package com.beltarex.tusheng.ui.me;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.tauth.Tencent;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.ResultRet;
import com.beltarex.tusheng.bean.UserImgRet;
import com.beltarex.tusheng.bean.UserInfo;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.notification.NotificationActivity;
import com.beltarex.tusheng.ui.tool.SelectPictureActivity;
import com.beltarex.tusheng.widget.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class MyTuShengActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult: 0 marks the picture-picker result and 2 marks the
     * crop result. The notification screen and the permission request both use the literal 1
     * rather than these names.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CHOSE_PHOTO = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Self-reference; it is the same object that getActivity() returns, and both are used as the
     * Context for intents, dialogs and toasts.
     */
    private MyTuShengActivity activity;
    private String TAG = "MyTuShengFragment";

    private String[] items = {"选择本地图片", "拍照"};


    /**
     * One queue per activity instance; onStop cancels requests tagged with this activity, and
     * onDestroy stops the queue.
     */
    RequestQueue requestQueue;

    CircleImageView userHeadCircleImageView;

    /**
     * Shared by the avatar upload. It cannot be cancelled by the user, so it stays up until the
     * upload callback dismisses it on success or on failure.
     */
    ProgressDialog progressDialog;
    //设置昵称的Dialog
    android.support.v7.app.AlertDialog dialog;
    //获取用户信息对话框
    ProgressDialog getUserInfoDialog;
    //用户名称
    TextView userNameTextView;

    private String mParam1;
    private String mParam2;

    private DisplayImageOptions options;

    /**
     * Local file path of the picture picked for the avatar, stored just before it is uploaded.
     */
    String photoUri;

    /**
     * Created only during a QQ sign-out.
     */
    private Tencent mTencent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, because the queue and both dialogs below are built with it as their
        // Context.
        activity = this;
        requestQueue = Volley.newRequestQueue(activity);

        // Used when the page opens: head_default shows while loading or for an empty URI, and
        // head_error shows on a load or decode failure. The image is cached in memory and on disk
        // and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_default) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.head_default) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.head_error) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("上传中，请稍等……");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        getUserInfoDialog = new ProgressDialog(activity);
        getUserInfoDialog.setTitle("获取用户信息中");
        getUserInfoDialog.setMessage("请稍等片刻……");
        getUserInfoDialog.setCancelable(false);
        getUserInfoDialog.setCanceledOnTouchOutside(false);

        // The layout must be set before onCreateView, which looks up views with findViewById.
        setContentView(R.layout.fragment_my_tu_sheng);
        onCreateView();
    }


    /**
     * Shows the user-info dialog, then fetches a Weibo token only when none is cached on the user
     * info.
     */
    private void getWeiBoUserInfo() {
        getUserInfoDialog.show();
        if (activity.app.getUserInfo().getWeiboToken() == null) {
            getWeiboToken();
        }
    }

    private void getWeiboToken() {
        Params params = new Params();

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Binds the toolbar, the rows and the user header from the current user info held by the app.
     */
    private void onCreateView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_my_tusheng);
        activity.setSupportActionBar(toolbar);

        userHeadCircleImageView = (CircleImageView) findViewById(R.id.civ_user);
        userNameTextView = (TextView) findViewById(R.id.tv_user_name);

        findViewById(R.id.fl_my_footprint).setOnClickListener(this);
        findViewById(R.id.ll_wish_list).setOnClickListener(this);
        findViewById(R.id.ll_new_benefits).setOnClickListener(this);
        findViewById(R.id.ll_all).setOnClickListener(this);
        findViewById(R.id.ll_wait_to_travel).setOnClickListener(this);
        findViewById(R.id.ll_to_be_evaluated).setOnClickListener(this);
        findViewById(R.id.ll_residual_offer).setOnClickListener(this);
        findViewById(R.id.fl_my_coupon_package).setOnClickListener(this);
        findViewById(R.id.fl_my_tu_sheng).setOnClickListener(this);
        findViewById(R.id.fl_setting).setOnClickListener(this);
        findViewById(R.id.fl_sign_out).setOnClickListener(this);
        // Only a null nickname falls back to uName. An empty nickname string is non-null, so it is
        // shown as an empty label.
        if (activity.app.getUserInfo().getNikeName()!=null) {
            userNameTextView.setText(activity.app.getUserInfo().getNikeName());
        }
        else{
            userNameTextView.setText(activity.app.getUserInfo().getuName());
        }
        //Tusheng用户就给用户头像添加点击事件。
        if (activity.app.getUserInfo().getLoginType() == UserInfo.LoginType.TUSHENG) {
            userHeadCircleImageView.setOnClickListener(this);
            userNameTextView.setOnClickListener(this);
        }

        // A stored head image is a relative name that is appended to the uploads base URL. With no
        // stored name, a local placeholder is shown instead.
        if (activity.app.getUserInfo().getHeadImgUrl() == null) {
            userHeadCircleImageView.setImageResource(R.drawable.ic_line_review_default);
        } else {
            ImageLoader.getInstance().displayImage("http://www.shop.example/TS/Api/Uploads/" + activity.app.getUserInfo().getHeadImgUrl(), userHeadCircleImageView, options);
        }


    }


    @Override
    public void onStop() {
        super.onStop();
        // Cancels only the pending requests whose tag is this activity, so their callbacks do not
        // run after the page stops.
        requestQueue.cancelAll(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow acts like Back; super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Each row opens its own screen. The avatar and name cases are reached only for TUSHENG
        // users, because only they get those listeners in onCreateView.
        switch (view.getId()) {
            case R.id.ll_wish_list:
                Intent intent = new Intent(this, WishListActivity.class);
                startActivity(intent);
                break;
            case R.id.fl_my_footprint:
                Intent intent1 = new Intent(this, MyTuShengFootprintActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_new_benefits:
                Intent intent2 = new Intent(this, NewBenefitsActivity.class);
                startActivity(intent2);
                break;
            case R.id.ll_all:
                Intent intent3 = new Intent(this, MyAllActivity.class);
                startActivity(intent3);
                break;
            case R.id.ll_wait_to_travel:
                Intent intent4 = new Intent(this, WaiToTravelActivity.class);
                startActivity(intent4);
                break;
            case R.id.ll_to_be_evaluated:
                Intent intent5 = new Intent(this, WaitToContentActivity.class);
                startActivity(intent5);
                break;
            case R.id.ll_residual_offer:
                Intent intentNotification = new Intent(getActivity(), NotificationActivity.class);
                intentNotification.putExtra("tag", 0);
                // Started with request code 1, which has no case in onActivityResult, so its
                // result goes straight to super.
                startActivityForResult(intentNotification, 1);
                break;
            case R.id.fl_my_coupon_package:
                Intent intent7 = new Intent(this, CouponsPackageActivity.class);
                startActivity(intent7);
                break;
            case R.id.fl_my_tu_sheng:
                Intent intent8 = new Intent(this, MyPointActivity.class);
                startActivity(intent8);
                break;
            case R.id.fl_setting:
                Intent intent9 = new Intent(this, SettingActivity.class);
                startActivity(intent9);
                break;
            case R.id.fl_sign_out:
                // A QQ login takes the local Tencent logout. TUSHENG and every other login type
                // use the server logout in signOut.
                if (activity.app.getUserInfo().getLoginType() == UserInfo.LoginType.TUSHENG) {
                    signOut();
                } else if (activity.app.getUserInfo().getLoginType() == UserInfo.LoginType.QQ) {
                    tencentSignOut();
                } else {
                    signOut();
                }
                break;
            case R.id.civ_user:
                //判断是否已获取读取存储的权限，没有则先申请。
                int flag = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (flag != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is matched in onRequestPermissionsResult, which opens the
                    // picker once the permission is granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    showGrallery();
                }
                break;
            case R.id.tv_user_name:
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setTitle("设置昵称");
                View view1 = View.inflate(getActivity(), R.layout.layout_edittext, null);
                // The EditText has a 7-character cap; a stored nickname set below that is longer
                // is cut to 7 by the filter.
                final EditText editText = (EditText) view1.findViewById(R.id.edt);
                //显示最大长度
                InputFilter lengthfilter = new InputFilter.LengthFilter(7);
                editText.setFilters(new InputFilter[]{lengthfilter});
                builder.setView(view1);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveNickname(editText.getText().toString());
                    }
                });
                builder.setNegativeButton("取消", null);
                // The dialog is created before the watcher is added because the watcher reads its
                // positive button.
                dialog = builder.create();
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // An empty field disables OK, so saveNickname is reached only with at
                        // least one character.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(editable.toString().length() == 0 ? false : true);
                    }
                });
                // show() comes before setText: AlertDialog creates its buttons only when shown,
                // and setText fires the watcher, which needs the positive button to exist.
                dialog.show();
                editText.setText(activity.app.getUserInfo().getNikeName() == null ? "" : activity.app.getUserInfo().getNikeName());
        }
    }

    /**
     * Opens the in-app picker limited to one picture. Its result comes back as IMAGE_REQUEST_CODE
     * with an ArrayList<String> of paths.
     */
    private void showGrallery() {
        Intent photoPickerIntent = new Intent(getActivity(), SelectPictureActivity.class);
        photoPickerIntent.putExtra("intent_max_num", 1);
        startActivityForResult(photoPickerIntent, IMAGE_REQUEST_CODE);
    }

    /**
     * Signs out entirely on the device, with no server call: it stops push, logs out of Tencent,
     * drops the user info, leaves the page, and clears saved auto sign-in data.
     */
    private void tencentSignOut() {

        JPushInterface.stopPush(getActivity().getApplicationContext());
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        mTencent.logout(activity.getApplicationContext());
        activity.app.setUserInfo(null);
        activity.onBackPressed();
        SharedPreferences sp = activity.getSharedPreferences("auto_sign_in", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Posts uid and nickname. Only ret == 1 updates the in-memory nickname, the label and the
     * saved user info. An unparsable reply or a network error shows the network-retry message, and
     * any other ret shows the failure message.
     */
    private void saveNickname(final String nickname) {
        // This local dialog hides the upload progressDialog field and lives only for this request.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("修改中，请稍等……");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        final Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        params.put("nickname", nickname);
        requestQueue.add(new MyStringRequest("http://www.shop.example/?s=api/user/saveNickname", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                ResultRet ret = activity.parseReply(response, ResultRet.class);
                if (ret == null) {
                    Toast.makeText(getActivity(), getString(R.string.wrong_net_please_retry,"修改昵称"), Toast.LENGTH_SHORT).show();
                } else if (ret.getRet() == 1) {
                    activity.app.getUserInfo().setNikeName(nickname);
                    userNameTextView.setText(nickname);
                    activity.app.saveUserInfo();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fail_please_retry, "修改昵称"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.wrong_net_please_retry,"修改昵称"), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Push is stopped before the logout request. Any reply body counts as success and is not
     * parsed: the user is cleared, the page closes and the auto sign-in preferences are wiped.
     */
    private void signOut() {
        JPushInterface.stopPush(getActivity().getApplicationContext());
        Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        requestQueue.add(new MyStringRequest("http://www.shop.example/?s=api/user/logout", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(activity, "退出登录成功", Toast.LENGTH_SHORT).show();
                activity.app.setUserInfo(null);
                activity.onBackPressed();
                SharedPreferences sp = activity.getSharedPreferences("auto_sign_in", Context.MODE_APPEND);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.commit();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, getString(R.string.wrong_net_please_retry,"退出登录"), Toast.LENGTH_SHORT).show();
                // On failure, push resumes only if the "push" setting is on, and a missing setting
                // counts as on.
                if (activity.getSharedPreferences("setting_share", Context.MODE_APPEND).getBoolean("push", true)) {
                    JPushInterface.resumePush(getActivity().getApplicationContext());
                }
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 取消时不做处理
        if (resultCode != RESULT_CANCELED)
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // Takes element 0 of the selected paths, matching the maximum of one set in
                    // showGrallery.
                    photoUri = ((ArrayList<String>) data.getSerializableExtra("intent_selected_picture")).get(0);
                    saveUserImg(photoUri);
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends uid and the picked file as a multipart POST. On ret == 1 it stores the returned image
     * name, shows it from the uploads base URL and saves the user info; any other reply or a
     * failure shows a toast.
     */
    private void saveUserImg(String photoUri) {
        progressDialog.show();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("uid", activity.app.getUserInfo().getUid());
        requestParams.addBodyParameter("userimg", new File(photoUri));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/?s=api/user/addUserimg", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progressDialog.dismiss();
                UserImgRet ret = activity.parseReply(responseInfo.result, UserImgRet.class);
                if (ret == null) {
                    Toast.makeText(getActivity(), getString(R.string.wrong_net_please_retry,"修改头像"), Toast.LENGTH_SHORT).show();
                } else if (ret.getRet() == 1) {
                    activity.app.getUserInfo().setHeadImgUrl(ret.getData().getUserimg());
                    ImageLoader.getInstance().displayImage("http://www.shop.example/TS/Api/Uploads/" + activity.app.getUserInfo().getHeadImgUrl(), userHeadCircleImageView);
                    activity.app.saveUserInfo();
                } else {
                    Toast.makeText(activity, "修改头像失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.wrong_net_please_retry,"修改头像"), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Starts the system crop action with a 1:1 ratio and a 320x320 output. return-data asks for
     * the bitmap in the result's "data" extra, which getImageToView reads under
     * RESULT_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 将裁剪后的图片显示到头像上
     *
     * @param picdata
     */
    private void getImageToView(Intent picdata) {
        // The bitmap is only shown on the avatar view; it is neither uploaded nor written to the
        // user info.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = (Bitmap) extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(photo);
            userHeadCircleImageView.setImageDrawable(drawable);

        }
    }

    //获取用户的信息
    public void getUserInfo(UserInfo.LoginType loginType) {
        switch (loginType) {
            case TUSHENG:
                getUserInfoFromTuSheng();
                break;
        }
    }

    /**
     * 从图省特卖网站获取用户信息
     */
    private void getUserInfoFromTuSheng() {
        // Posts the current uid to the userinfo endpoint.
        Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        requestQueue.add(new MyStringRequest("http://www.shop.example/?s=api/user/userinfo", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));
    }

    public MyTuShengActivity getActivity() {
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showGrallery();
                } else {
                    Toast.makeText(this, "没有权限，无法设置头像!", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
