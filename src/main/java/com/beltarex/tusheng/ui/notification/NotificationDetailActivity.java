/*
 * Shows one notification in detail by choosing a fragment from the NotificationBean passed under
 * the "data" intent extra. Only type "1" maps to the red-package fragment; any other type leaves
 * the container empty. The bean is kept in a public field that the fragment reads through its host
 * activity, and it is also written to and read back from saved instance state.
 */
package com.beltarex.tusheng.ui.notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.NotificationBean;
import com.beltarex.tusheng.ui.notification.fragment.RedPackageFragment;

public class NotificationDetailActivity extends AppCompatActivity {
    public NotificationBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
       
        // If no NotificationBean was put under "data", bean is null and the getType() call below
        // throws.
        bean = (NotificationBean) getIntent().getSerializableExtra("data");
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = null;
        if (TextUtils.equals(bean.getType(), "1")) {
            fragment = RedPackageFragment.newInstance();
        }
        // The fragment is added only on a first start; after recreation the fragment manager
        // restores the earlier "detail" fragment itself, so adding again would stack a duplicate.
        if (fragment != null && savedInstanceState == null) {
            transaction.add(R.id.container, fragment, "detail");
        }
        // Commit runs even when nothing was added, which commits an empty transaction.
        transaction.commit();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r;

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            r = true;
        } else {
            r = super.onOptionsItemSelected(item);

        }
        return r;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("NotificationBean", bean);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reloads the bean saved under "NotificationBean"; onCreate has already set it from the
        // intent extra, so this replaces it with the saved copy.
        bean = (NotificationBean) savedInstanceState.getSerializable("NotificationBean");
    }
}
