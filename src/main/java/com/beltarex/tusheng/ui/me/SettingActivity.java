/*
 * Settings screen with three features: a push toggle, a cache size readout with a clear action,
 * and an update check. The toggle stores its state under "push" in SharedPreferences and resumes
 * or stops JPush to match. Clearing the cache goes through DataCleanManager, and the label is then
 * refreshed. The update check posts the current version; a success reply opens a dialog whose
 * confirm button starts UpdataService with the download URL. onCreate must call onCreateView
 * before reading the cache size, because cacheTextView is assigned there.
 */
package com.beltarex.tusheng.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.UpDateVer;
import com.beltarex.tusheng.bean.UpDateVerRet;
import com.beltarex.tusheng.service.UpdataService;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.tool.DataCleanManager;
import com.beltarex.tusheng.ui.tool.Tools;

import cn.jpush.android.api.JPushInterface;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    public String TAG = "SettingFragment";
    TextView cacheTextView;
    TextView upDateTextView;
    SettingActivity activity;
    SwitchCompat pushSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        requestQueue = Volley.newRequestQueue(activity);
        setContentView(R.layout.fragment_setting);
        onCreateView();
        // If computing the cache size throws, the trace is printed and the label keeps its layout
        // text.
        try {
            cacheTextView.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onCreateView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        final SharedPreferences preferences = getSharedPreferences("setting_share", MODE_APPEND);
        pushSwitch = (SwitchCompat) findViewById(R.id.switch_compat);
        // When "push" was never stored, the default of true makes the switch start in the on
        // position.
        pushSwitch.setChecked(preferences.getBoolean("push", true));
        findViewById(R.id.fl_update).setOnClickListener(this);
        findViewById(R.id.fl_clear_cache).setOnClickListener(this);
        upDateTextView = (TextView) findViewById(R.id.tv_update);
        cacheTextView = (TextView) findViewById(R.id.tv_cache);

        // The listener is attached only after setChecked, so loading the stored value neither
        // writes it back nor calls JPush.
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("push", isChecked);
                // commit writes synchronously on the UI thread, so the stored value is current
                // before push is resumed or stopped.
                editor.commit();
                if (isChecked) JPushInterface.resumePush(getApplicationContext());
                else JPushInterface.stopPush(getApplicationContext());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        activity.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fl_update) {
            isUpdate();
        } else if (view.getId() == R.id.fl_clear_cache) {
            // After clearing, the size is read again so the label shows whatever cache remains.
            DataCleanManager.clearAllCache(this);
            try {
                cacheTextView.setText(DataCleanManager.getTotalCacheSize(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private RequestQueue requestQueue;

    private void isUpdate() {
        Params params = new Params();
        // Only the installed version is sent; the server's ret decides whether a newer one exists.
        params.put("ver", Tools.getVersion(this));
        requestQueue.add(new MyStringRequest("http://www.app-server.example/?s=api/user/updateVer", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                UpDateVerRet upDateVerRet = activity.parseReply(s, UpDateVerRet.class);
                // A reply that parseReply cannot turn into an object gets the same toast as a
                // network error; ret 1 opens the update dialog, and any other ret marks the app as
                // current.
                if (upDateVerRet == null) {
                    Toast.makeText(activity, getString(R.string.wrong_net_please_retry, "检查更新"), Toast.LENGTH_SHORT).show();
                } else if (upDateVerRet.getRet() == 1) {
                    showUpDateDialog(upDateVerRet.getData());
                } else {
                    upDateTextView.setText("已是最新版本");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(activity, getString(R.string.wrong_net_please_retry, "检查更新"), Toast.LENGTH_SHORT).show();
            }
        })).setTag(activity);
    }

    private void showUpDateDialog(final UpDateVer data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本!(" + data.getVer() + ")");
        builder.setMessage("更新内容：");
        TextView textView = (TextView) TextView.inflate(this, R.layout.layout_update, null);
        textView.setText(data.getContent());
        // The content view gets 24dp of left and right padding, converted to pixels, and no top or
        // bottom padding.
        builder.setView(textView, Tools.dip2px(this, 24), 0, Tools.dip2px(this, 24), 0);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent update = new Intent();
                update.setClass(SettingActivity.this, UpdataService.class);
                // UpdataService reads the download address from the "url" extra.
                update.putExtra("url", data.getUrl());
                startService(update);
                Toast.makeText(SettingActivity.this, "更新中，请稍后", Toast.LENGTH_LONG).show();
            }
        });
        // With a null listener the ignore button only dismisses the dialog.
        builder.setNegativeButton("忽略", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the update-check requests tagged with this activity, then stops the queue.
        requestQueue.cancelAll(activity);
        requestQueue.stop();
    }
}
