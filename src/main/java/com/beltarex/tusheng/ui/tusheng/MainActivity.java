/*
 * Home screen that loads the route list from the server into a recycler inside a layout with
 * loading, error and empty states, and hosts account pages as fragments above it. The user,
 * subscription, notification and remaining-offer items first require a signed-in user and send
 * anyone else to login. Fragments go into a container with a back-stack entry. A back-stack
 * listener hides that container and swaps the action bar between the main toolbar and the
 * fragment's toolbar, titled with the name saved by showFragment.
 */
package com.beltarex.tusheng.ui.tusheng;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.MainFragmentAdapter;
import com.beltarex.tusheng.bean.GetLineListRet;
import com.beltarex.tusheng.bean.LineInfo;
import com.beltarex.tusheng.ui.MyStringRequest;
import com.beltarex.tusheng.ui.loginandregister.LoginActivity;
import com.beltarex.tusheng.ui.me.MySubscribeFragment;
import com.beltarex.tusheng.ui.me.MyTuShengActivity;
import com.beltarex.tusheng.ui.me.NotificationFragment;
import com.beltarex.tusheng.ui.me.RemainingOfferFragment;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    Toolbar toolbar;
    /**
     * Fragment host above the list. It is visible only while the back stack has entries.
     */
    View container;
    LoadingDataProgressLayout layout;
    MainFragmentAdapter adapter;
    /**
     * Backing list shared with the adapter. It is refilled in place, so the adapter's reference
     * stays current.
     */
    List<LineInfo> lineInfos;
    /**
     * One Volley queue per activity, stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Title of the last fragment shown. The back-stack listener applies it to that fragment's
     * toolbar.
     */
    CharSequence fragmentTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        requestQueue = Volley.newRequestQueue(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        container = findViewById(R.id.container);
        // After recreation the fragment manager restores the back stack, so the container is shown
        // again if entries remain.
        container.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
        layout = (LoadingDataProgressLayout) findViewById(R.id.loading_data_layout);
        layout.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        lineInfos = new ArrayList<>();
        adapter = new MainFragmentAdapter(lineInfos, this);
        layout.recyclerView.setAdapter(adapter);
        // Retry shows the progress bar and fetches again.
        layout.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.showBar();
                getData();
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Back at the list: hide the container and make the main toolbar the action bar
                // again.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    container.setVisibility(View.GONE);
                    setSupportActionBar(toolbar);
                } else {
                    // the fragment's own toolbar (RemainingOfferFragment leaves it unset)
                    Toolbar fragmentToolbar = (Toolbar) container.findViewById(R.id.toolbar);
                    // When the fragment's layout has no toolbar with this id, the current action
                    // bar stays.
                    if (fragmentToolbar != null) {
                        fragmentToolbar.setTitle(fragmentTitle);
                        setSupportActionBar(fragmentToolbar);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                }
            }
        });
        getData();
    }

    private void getData() {
        // Posts a new Params as the form. The reply is parsed into GetLineListRet with the gson
        // field.
        requestQueue.add(new MyStringRequest("http://www.app-host.example/?s=api/line/getlinelist", new Params(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GetLineListRet ret = gson.fromJson(response, GetLineListRet.class);
                // Only ret 1 means success. Any other code shows the server's message, success
                // with no routes shows the empty view, and otherwise the list is filled.
                if (ret.getRet() != 1) {
                    layout.showErrorView(ret.getMsg(), 0);
                } else if (ret.getData() == null || ret.getData().size() == 0) {
                    layout.showNoDataView("暂时没有路线~");
                } else {
                    // Cleared and then refilled, so a retry replaces the old routes.
                    lineInfos.clear();
                    lineInfos.addAll(ret.getData());
                    adapter.notifyDataSetChanged();
                    layout.showDataList();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure shows an error built from wrong_net_please_retry with the
                // action name. The layout's retry button fetches again.
                layout.showErrorView(getString(R.string.wrong_net_please_retry, "获取路线"), 0);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads once the activity is gone.
        requestQueue.stop();
    }

    /**
     * Opens TuNeoActivity for one route, passing the line as the lineInfo extra.
     */
    public void intentTuActivity(LineInfo lineInfo) {
        Intent intent = new Intent(this, TuNeoActivity.class);
        intent.putExtra("lineInfo", lineInfo);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The main menu appears only over the list. While a fragment is showing, the menu stays
        // empty.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any other id, such as home, goes to the superclass.
        if (id != R.id.action_user && id != R.id.action_subscribe && id != R.id.action_notification
                && id != R.id.action_remaining_offer) {
            return super.onOptionsItemSelected(item);
        }
        // Without a signed-in user, login opens with tag 0 and request code 0 in place of the
        // chosen page.
        if (app.getUserInfo() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("tag", 0);
            startActivityForResult(intent, 0);
        } else if (id == R.id.action_user) {
            startActivity(new Intent(this, MyTuShengActivity.class));
        } else if (id == R.id.action_subscribe) {
            showFragment(MySubscribeFragment.newInstance(), item.getTitle());
        } else if (id == R.id.action_notification) {
            showFragment(NotificationFragment.newInstance(), item.getTitle());
        } else {
            // By elimination the only id left here is remaining offer.
            showFragment(RemainingOfferFragment.newInstance(), item.getTitle());
        }
        return true;
    }

    private void showFragment(Fragment fragment, CharSequence title) {
        // The title is stored before commit because the fragment's toolbar is set later, in the
        // back-stack listener.
        fragmentTitle = title;
        container.setVisibility(View.VISIBLE);
        // replace plus addToBackStack means back returns to the previous fragment or to the list.
        // Each menu tap adds one more entry.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }
}
