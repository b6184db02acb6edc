/*
 * Lets the user see their wishes and add new ones. On creation it wires up the toolbar, the list,
 * an inline write form and a floating button that builds a write dialog on first use, then loads
 * the existing wishes from the server. The inline form and the dialog share one submit listener,
 * and submitWish posts the text of whichever field myWishEditText points to at that moment. A
 * successful submit puts the server's echo of the wish at the head of wishList. An empty list
 * shows the inline form and hides the button; a non-empty list hides the form and shows the
 * button.
 */
package com.beltarex.tusheng.ui.me;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.WishListAdapter;
import com.beltarex.tusheng.bean.HopeRet;
import com.beltarex.tusheng.bean.Wish;
import com.beltarex.tusheng.bean.WishListRet;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.LinkedList;

public class WishListActivity extends BaseActivity{

    public String TAG = "WishListFragment";

    /**
     * Alias for this, used as the context inside the anonymous listeners and callbacks below.
     */
    private WishListActivity activity;

    private FloatingActionButton writeWishFab;

    private String mParam1;
    private String mParam2;

    RequestQueue requestQueue;

    /**
     * A LinkedList, so addFirst can put a new wish at the top of the list in constant time.
     */
    LinkedList<Wish> wishList;

    WishListAdapter adapter;

    LoadingDataProgressLayout layout;
    /**
     * Starts as the inline form's field and is replaced by the dialog's field once the dialog is
     * built; submitWish reads whichever is current.
     */
    EditText myWishEditText;

    View writeWishLayout;

    /**
     * Built on the first button tap and reused after that, so text typed into it stays between
     * showings.
     */
    AlertDialog writeWishDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        requestQueue = Volley.newRequestQueue(getActivity());
        setContentView(R.layout.fragment_wish_list);
        onCreateView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Volley cancels only the requests whose tag equals this activity, so the effect depends
        // on the tag each request carries.
        requestQueue.cancelAll(this);
        requestQueue.stop();
    }

    private void onCreateView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);

        layout = (LoadingDataProgressLayout) findViewById(R.id.data_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layout.recyclerView.setLayoutManager(linearLayoutManager);
        layout.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that its own size does not change with its contents, so adapter
        // updates skip a layout pass of the parent.
        layout.recyclerView.setHasFixedSize(true);

        wishList = new LinkedList<>();

        TextView infoTv = (TextView) findViewById(R.id.tv_wish_list_info);
        infoTv.setText("您还没有心愿单");

        writeWishFab = (FloatingActionButton) findViewById(R.id.fab_white_wish);
        writeWishFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog view is inflated only once; later taps reach straight for show.
                if(writeWishDialog == null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    View writeWishView = View.inflate(getActivity(), R.layout.layout_write_wish, null);
                    // From here on, submits read the dialog's field, including submits from the
                    // inline form.
                    myWishEditText = (EditText) writeWishView.findViewById(R.id.edt_wish_list);
                    final Button submitButton = (Button) writeWishView.findViewById(R.id.btn_submit);

                    myWishEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // The trim means text made only of spaces, such as three blanks, still
                            // leaves the button disabled.
                            if (editable.toString().trim().length() == 0) {
                                submitButton.setEnabled(false);
                            } else {
                                submitButton.setEnabled(true);
                            }
                        }
                    });

                    // The same listener as the inline button, so both paths end in submitWish.
                    submitButton.setOnClickListener(submitOnClickListener);

                    builder.setView(writeWishView);

                    writeWishDialog = builder.create();
                }

                writeWishDialog.show();
            }
        });

        adapter = new WishListAdapter(wishList);
        layout.recyclerView.setAdapter(adapter);
        writeWishLayout = findViewById(R.id.layout_write_wish);
        // The inline form's submit button, a separate view from the one in the dialog.
        final View submitView = findViewById(R.id.btn_submit);
        myWishEditText = (EditText) findViewById(R.id.edt_wish_list);
        myWishEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() == 0) {
                    submitView.setEnabled(false);
                } else {
                    submitView.setEnabled(true);
                }
            }
        });

        submitView.setOnClickListener(submitOnClickListener);

        // Runs after every view and the adapter exist, since its callbacks touch all of them.
        getWishList();
    }

    View.OnClickListener submitOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            submitWish();
        }
    };

    private void submitWish() {
        // Shows the progress bar while the request is in flight; every callback below switches
        // back to the list.
        layout.showBar();

        Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        // The text is sent untrimmed; only the button's enabled state checks for blanks.
        params.put("hope", myWishEditText.getText().toString());
        requestQueue.add(new MyStringRequest("http://www.app-server.example/?s=api/line/addhope", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                HopeRet ret = activity.parseReply(s, HopeRet.class);
                if (ret == null) {
                    layout.showDataList();
                    Toast.makeText(activity, getString(R.string.wrong_net_please_retry, "许愿"), Toast.LENGTH_SHORT).show();
                } else if (ret.getRet() == 1) {
                    // The dialog is null when the wish came from the inline form, before the
                    // button was ever tapped.
                    if(writeWishDialog != null){
                        writeWishDialog.dismiss();
                    }
                    layout.showDataList();

                    Wish addWish = new Wish();
                    addWish.setCreatetime(ret.getData().getCreatetime());
                    addWish.setHope(ret.getData().getHope());
                    // The new row is built from the server's returned time and text, not from the
                    // local field.
                    wishList.addFirst(addWish);

                    // After addFirst the size is at least one, so this branch always runs and the
                    // inline form gives way to the button.
                    if (wishList.size() > 0) {//写完心愿单后，如果还有一条数据，让'写心愿单'页面消失
                        writeWishLayout.setVisibility(View.GONE);
                        writeWishFab.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();
                    Toast.makeText(activity, "许愿成功", Toast.LENGTH_SHORT).show();
                } else {
                    // A ret other than 1 leaves the list unchanged and only reports failure.
                    layout.showDataList();
                    Toast.makeText(activity, "许愿失败了", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                layout.showDataList();
                Toast.makeText(activity, getString(R.string.wrong_net_please_retry, "许愿"), Toast.LENGTH_SHORT).show();
            }
        })).setTag(this);
    }

    private void getWishList() {
        Params params = new Params();
        params.put("uid", activity.app.getUserInfo().getUid());
        requestQueue.add(new MyStringRequest("http://www.app-server.example/?s=api/line/getmyhope", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                WishListRet ret = activity.parseReply(s, WishListRet.class);
                if (ret == null) {
                    writeWishLayout.setVisibility(View.GONE);
                    layout.showErrorView(getString(R.string.wrong_net_please_retry, "获取心愿单"), 0);
                } else if (ret.getRet() == 1) {
                    // Appends to whatever the list already holds; a ret of 1 with an empty list
                    // falls into the no-data branch below.
                    wishList.addAll(ret.getData());
                    adapter.notifyDataSetChanged();

                    if(wishList.size() != 0){
                        writeWishFab.setVisibility(View.VISIBLE);
                        layout.showDataList();
                        writeWishLayout.setVisibility(View.GONE);
                    }else{
                        writeWishLayout.setVisibility(View.VISIBLE);//这里，没有心愿单里的东西，就显示写心愿单界面，有，则显示按钮
                        writeWishFab.setVisibility(View.INVISIBLE);
                        layout.showNoDataView("还没有心愿，快快添加吧", R.drawable.ic_wish_list);
                    }

                } else {
                    // A server-side failure is shown the same way as an empty wish list.
                    writeWishLayout.setVisibility(View.VISIBLE);//这里，没有心愿单里的东西，就显示写心愿单界面，有，则显示按钮
                    writeWishFab.setVisibility(View.INVISIBLE);
                    layout.showNoDataView("还没有心愿，快快添加吧", R.drawable.ic_wish_list);//服务器错误
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure hides the inline form and shows the error view, leaving the
                // button at its layout default.
                writeWishLayout.setVisibility(View.GONE);
                layout.showErrorView(getString(R.string.wrong_net_please_retry, "获取心愿单"), 0);
            }
        })).setTag(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow goes back; other items fall through to the default
        // handling.
        switch (item.getItemId()){
            case android.R.id.home:
                activity.onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns this activity, which serves as the Context for the queue, layout manager, dialog
     * builder and inflater.
     */
    public WishListActivity getActivity() {
        return this;
    }
}
