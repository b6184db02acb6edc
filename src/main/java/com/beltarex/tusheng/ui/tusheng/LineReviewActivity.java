/*
 * Shows the reviews of one line taken from the launching intent and lets the user post a new
 * review made of text, a star rating and up to five photos. onCreate reads the LineInfo extra,
 * creates a Volley queue and builds the views. initView then starts the list fetch, whose
 * callbacks switch the screen among a spinner, the review list and an info panel with an optional
 * retry button. Photos come from SelectPictureActivity after a storage-permission check and
 * collect in photoUri, which the thumbnail grid and the upload both read. The submit menu item
 * runs valid() and then commitLine(), which posts a multipart form through xUtils and, on success,
 * clears the draft and reloads the list.
 */
package com.beltarex.tusheng.ui.tusheng;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.LineReviewAdapter;
import com.beltarex.tusheng.adapter.PhotoShowAdapter;
import com.beltarex.tusheng.bean.CommentLineRet;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.bean.LineReview;
import com.beltarex.tusheng.bean.LineReviewRet;
import com.beltarex.tusheng.tool.BitmapUtils;
import com.beltarex.tusheng.tool.L;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.tool.SelectPictureActivity;
import com.beltarex.tusheng.widget.MyMeasureGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * 线路评论
 *
 */
public class LineReviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Line under review; it gives the toolbar title and the lineid sent by both requests, and it
     * is saved and restored under the same "lineInfo" key as the intent extra.
     */
    private LineInfo lineInfo;
    /**
     * Self reference used inside anonymous callbacks for strings, gson and context.
     */
    private LineReviewActivity activity;
    /**
     * Volley queue used only for the list fetch; onStop cancels requests tagged with this activity
     * and onDestroy stops the queue.
     */
    public RequestQueue requestQueue;
    private RecyclerView recyclerView;
    private RelativeLayout infoLayout;
    private LineReviewAdapter adapter;
    private ProgressBar waitProgressBar;
    private TextView toastView;
    private Button retryButton;
    /**
     * Backing list shared with LineReviewAdapter; it is refilled in place so the adapter keeps the
     * same instance.
     */
    private List<LineReview> lineReviews;
    private EditText reviewEditText;
    private RatingBar ratingbar;

    /**
     * Chosen photo paths, shared by reference with PhotoShowAdapter; valid() counts them,
     * commitLine compresses and uploads each one, and the picker limit keeps the total at five or
     * fewer.
     */
    private List<String> photoUri; //用于知识显示photo地址
    private RecyclerView photoRecyclerView;  //显示图片
    private PhotoShowAdapter photoShowAdapter;
    private MenuItem item;
    private int index;

    /**
     * Remembered by permisson so it can be passed to showCameraOrGallery once the asynchronous
     * permission result arrives, which carries only the request code.
     */
    private int position;

    /**
     * Request code for the storage permission request, matched again in
     * onRequestPermissionsResult.
     */
    private static final int CHOSE_PHOTO = 1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_review);
        // initView dereferences lineInfo at once for the toolbar title, so the launching intent
        // must carry this extra.
        lineInfo = (LineInfo) getIntent().getSerializableExtra("lineInfo");
        activity = this;
        requestQueue = Volley.newRequestQueue(activity);
        initView();


    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(lineInfo.getLname());
        activity.setSupportActionBar(toolbar);


        reviewEditText = findViewById(R.id.edt_review);
        ratingbar = findViewById(R.id.ratingbar_level);
        // Makes the rating bar editable so the user's star value can be read at submit time.
        ratingbar.setIsIndicator(false);
        recyclerView = findViewById(R.id.recycler);
        infoLayout = findViewById(R.id.rl_review_list_info);
        toastView = findViewById(R.id.tv_toast);
        retryButton = findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(LineReviewActivity.this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The list must exist before the adapter is built, because the adapter is handed this same
        // instance.
        lineReviews = new ArrayList<>();
        adapter = new LineReviewAdapter(lineReviews, LineReviewActivity.this);
        recyclerView.setAdapter(adapter);


        waitProgressBar = findViewById(R.id.progressBar);

        // Created before PhotoShowAdapter for the same reason: the adapter and this activity share
        // one list.
        photoUri = new ArrayList<>();
        //评论图片显示
        photoRecyclerView = findViewById(R.id.recycler_photo);
        // Five grid columns, the same 5 passed to PhotoShowAdapter and used as the photo cap in
        // showCameraOrGallery.
        MyMeasureGridLayoutManager gridLayoutManager =
                new MyMeasureGridLayoutManager(this, 5);
        photoRecyclerView.setLayoutManager(gridLayoutManager);
        photoShowAdapter = new PhotoShowAdapter(LineReviewActivity.this, photoUri, 5);
        photoRecyclerView.setAdapter(photoShowAdapter);

        // First load starts as soon as the views and adapters are in place.
        getLineReview();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling on stop keeps responses from reaching the views of a screen that is no longer
        // visible.
        requestQueue.cancelAll(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * 获取所有线路评价
     */
    private void getLineReview() {
        // Loading state: the spinner shows and both the list and the info panel are hidden until a
        // callback picks one.
        waitProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        infoLayout.setVisibility(View.INVISIBLE);

        Params params = new Params();
        params.put("lineid", lineInfo.getLineid());
        MyStringRequest request = new MyStringRequest("http://www.line-app.example/?s=api/line/getallassess", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        L.d(response);
                        LineReviewRet lineReviewRet = activity.gson.fromJson(response,
                                LineReviewRet.class);
                        // ret 1 means success. Null or empty data shows the "no reviews" text with
                        // no retry button, and any other ret shows the retry button with empty
                        // text.
                        if (lineReviewRet.getRet() == 1) {
                            if (lineReviewRet.getData() == null) {
                                showInfo(false, activity.getString(R.string.no_line_review_sofa));
                            } else if (lineReviewRet.getData().size() == 0) {
                                showInfo(false, activity.getString(R.string.no_line_review_sofa));
                            } else {
                                // Clearing first replaces earlier contents, for example after a
                                // retry or a new post, so reviews are not listed twice.
                                lineReviews.clear();
                                lineReviews.addAll(lineReviewRet.getData());
                                showRecycleView();
                            }
                        } else {
                            showInfo(true, "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error shows the retry button together with a network message.
                showInfo(true, activity.getString(R.string.get_line_review_wrong_net));
            }
        });
        requestQueue.add(request);
    }

    private void showRecycleView() {
        // Shows the list and hides the other two states, then tells the adapter that the shared
        // list has changed.
        waitProgressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.INVISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * @param isRetry  显示重试按钮还是不显示
     * @param showInfo 显示的情况
     */
    private void showInfo(boolean isRetry, String showInfo) {
        // The list stays hidden here because getLineReview hid it before the request and only
        // callbacks reach this method.
        infoLayout.setVisibility(View.VISIBLE);
        waitProgressBar.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(isRetry ? View.VISIBLE : View.INVISIBLE);
        toastView.setText(showInfo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_retry) {
            // Retry runs the whole fetch again, which also resets the loading state.
            getLineReview();
        }
    }

    /**
     * If read-external-storage is already granted the picker opens at once; otherwise the system
     * dialog is requested with CHOSE_PHOTO and the picker opens from onRequestPermissionsResult.
     */
    public void permisson(int position) {
        this.position = position;
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LineReviewActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CHOSE_PHOTO);
        } else {
            showCameraOrGallery(position);
        }
    }

    public void showCameraOrGallery(int position) {
        index = position;
        Intent intent = new Intent(LineReviewActivity.this, SelectPictureActivity.class);
        // The picker may return only the remaining slots: with 3 photos already chosen, 5 - 3 = 2
        // more are allowed.
        intent.putExtra("intent_max_num", 5 - photoUri.size());
        // Request code 0 is not checked in onActivityResult, which looks only at resultCode.
        startActivityForResult(intent, 0);
    }

    /**
     * Fails only when the trimmed text is empty and no photo is chosen; whitespace-only text with
     * one photo passes, and the rating is never checked.
     */
    private boolean valid() {
        boolean enable = true;
        if (reviewEditText.getText().toString().trim().equals("")) {
            //线路评论只要有内容就行了，也可以只添加图片
            if (photoUri.size() == 0) {
                enable = false;
                Toast.makeText(activity, "请输入有效的评论内容或添加图片！", Toast.LENGTH_SHORT).show();
            }
        }
        return enable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode == RESULT_OK) {


            // The picker returns its selection as a serializable ArrayList; it is appended, so
            // earlier picks stay.
            List<String> list = (ArrayList<String>)intent.
                    getSerializableExtra("intent_selected_picture");
            photoUri.addAll(list);


            photoShowAdapter.notifyDataSetChanged();

            reviewEditText.setFocusable(true);  //通过edittext弹出键盘之后，
            reviewEditText.setFocusableInTouchMode(true);  //获取焦点
            reviewEditText.requestFocus();   //否则无法open keyboard 继续
            // The result of performClick is only logged.
            L.d(reviewEditText.performClick() + "");


        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.review, menu);
        // Keeps a reference to the submit menu item.
        item = menu.findItem(R.id.action_submit);
        return true;
    }

    /*
       提交线路
    */
    private void commitLine() {
        // The dialog cannot be cancelled and is dismissed only in onSuccess or onFailure, so it
        // blocks the screen while the upload runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = View.inflate(activity, R.layout.dialog_upload_img, null);
        final TextView progressTextView = dialogView.findViewById(R.id.tv_progress);
        final ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar)
                dialogView.findViewById(R.id.progressBar);
        builder.setTitle("评价");
        // With photos the dialog shows the progress view, starting at "0/n" (for example "0/3");
        // with text only it shows a plain wait message.
        if (photoUri.size() > 0) {
            progressTextView.setText("0/" + photoUri.size());
            builder.setView(dialogView);
        } else {
            builder.setMessage("请等待");
        }
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();

        // Body fields are the user id, the line id, the untrimmed review text and the rating as a
        // float string, for example "3.5".
        requestParams.addBodyParameter("uid", activity.app.getUserInfo().getUid());
        requestParams.addBodyParameter("lineid", lineInfo.getLineid());
        requestParams.addBodyParameter("assess", reviewEditText.getText().toString());
        requestParams.addBodyParameter("star", String.valueOf(ratingbar.getRating()));


        BitmapUtils bitmapUtils = new BitmapUtils();
        // Each photo is compressed first and sent as file0, file1 and so on in photoUri order, so
        // two photos become file0 and file1.
        int fileIndex = 0;
        for (String uri : photoUri) {
            String path = bitmapUtils.compressImage(uri);
            requestParams.addBodyParameter("file" + fileIndex++, new File(path));
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.line-app.example/?s=api/line/addnewassess", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                CommentLineRet commentLineRet = activity.gson.fromJson(responseInfo.result,
                        CommentLineRet.class);
                // On success the photos and text are cleared but the rating is kept, and the list
                // reloads so the new review appears; any other ret shows a failure toast and keeps
                // the draft.
                if (commentLineRet.getRet() == 1) {   //上传请求成功
                    photoUri.clear();
                    photoShowAdapter.notifyDataSetChanged();
                    reviewEditText.setText("");
                    getLineReview();
                    return;
                }
                Toast.makeText(LineReviewActivity.this,
                        getString(R.string.fail_please_retry, activity.getString(R.string.commit_line)),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failure keeps the whole draft so the user can submit again.
                dialog.dismiss();
                Toast.makeText(LineReviewActivity.this,
                        getString(R.string.wrong_net_please_retry, activity.getString(R.string.commit_line)),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Progress is updated only when photos exist, because only then does the dialog
                // hold the progress view.
                if (photoUri.size() > 0) {
                    // For example, current 250000 of total 1000000 gives 25, so the "0/n" text
                    // becomes "25%".
                    int rate = (int) (current / (double) total * 100);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Submit runs commitLine only when valid() passes, then falls through to the superclass;
        // the home button goes back and reports the event as handled.
        if (id == R.id.action_submit) {
            if (valid()) {
                commitLine();
            }

        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the toolbar title and first fetch have already used the
        // intent's value; the saved copy replaces it for later requests.
        lineInfo = (LineInfo) savedInstanceState.getSerializable("lineInfo");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onRestoreInstanceState reads.
        outState.putSerializable("lineInfo", lineInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult
            (int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CHOSE_PHOTO:
                // Only one permission was requested, so only the first result is checked; a denial
                // or an empty result (such as a dismissed dialog) shows a toast instead of opening
                // the picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCameraOrGallery(position);

                } else {
                    Toast.makeText(LineReviewActivity.this, "获取权限失败!", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
