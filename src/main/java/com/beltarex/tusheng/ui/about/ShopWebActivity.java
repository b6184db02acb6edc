/*
 * Shows a web page in a WebView with JavaScript enabled. The URL comes from the url extra and the
 * toolbar title from an optional serialized coupons extra. The up arrow behaves like back.
 */
package com.beltarex.tusheng.ui.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.CouponsPoint;

/**
 * 商家页面
 */
public class ShopWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        CouponsPoint coupons = (CouponsPoint) getIntent().getSerializableExtra("coupons");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // When the coupons extra is missing, the toolbar keeps the title from its layout.
        if (coupons != null) {
            toolbar.setTitle(coupons.getName());
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes the page like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
