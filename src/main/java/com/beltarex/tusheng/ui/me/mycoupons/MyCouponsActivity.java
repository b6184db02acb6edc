/*
 * Hosts the coupon screens for one CouponsPackage taken from the launching intent. It builds a
 * tabbed ViewPager holding the wait-to-use and cannot-use fragments, shows a coupon's code and QR
 * image in a dialog, and listens for a DIALOG_DISMISS broadcast. When that broadcast arrives it
 * closes the dialog and asks both fragments to reload, which is why the fragments write themselves
 * into this activity's fields from their onCreate. onCreate sets up the receiver and the request
 * queue, and onDestroy releases them.
 */
package com.beltarex.tusheng.ui.me.mycoupons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.adapter.MyCouponsFragmentAdapter;
import com.beltarex.tusheng.bean.CouponsPackage;
import com.beltarex.tusheng.bean.MyCoupons;

import java.util.ArrayList;
import java.util.List;

public class MyCouponsActivity extends BaseActivity {
    MyCouponsFragmentAdapter fragmentAdapter;
    private String mParam1;
    private String mParam2;
    public String TAG = "MyCouponsFragment";
    WaitToUseFragment waitToUseFragment;
    CannotUseFragment cannotUseFragment;
    ViewPager viewPager;
    CouponsPackage couponsPackage;
    /**
     * Always this activity, assigned through getActivity in onCreate.
     */
    MyCouponsActivity activity;
    RequestQueue requestQueue;
    /**
     * The last QR bitmap, kept so the next showCodeDilaog call can recycle it before making a new
     * one.
     */
    private Bitmap bitmap;
    public AlertDialog codeDialog;
    /**
     * Broadcast action that closes the code dialog and triggers a reload of both coupon lists.
     */
    public static final String DIALOG_DISMISS="action.coupon.dialog.dismiss";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The package arrives as a Serializable extra under "param". onCreateView reads its name
        // for the toolbar subtitle, so the extra must be present.
        couponsPackage= (CouponsPackage) getIntent().getSerializableExtra("param");
        activity=getActivity();
        requestQueue= Volley.newRequestQueue(activity);
        setContentView(R.layout.fragment_my_coupons);
        // Registered here and unregistered in onDestroy. The receiver uses fragmentAdapter and
        // both fragments, which onCreateView sets up right after.
        receiver=new DialogDismissRevice();
        IntentFilter filter=new IntentFilter();
        filter.addAction(DIALOG_DISMISS);
        registerReceiver(receiver,filter);
        onCreateView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Despite its name, this is a plain helper called once from onCreate after setContentView,
     * because every findViewById call here needs the inflated layout.
     */
    private void onCreateView() {
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbar.setSubtitle(couponsPackage.getLname());
        activity.setSupportActionBar(toolbar);
        ProgressBar progressBar= (ProgressBar) findViewById(R.id.progressBar3);
        progressBar.setVisibility(View.INVISIBLE);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);
        // after a rotation the pager shows the fragments restored in super.onCreate; they have set these fields
        if (waitToUseFragment == null)
            waitToUseFragment = WaitToUseFragment.newInstance(couponsPackage);
        if (cannotUseFragment == null)
            cannotUseFragment=CannotUseFragment.newInstance(couponsPackage);
        // The list order fixes the tabs: index 0 is wait-to-use and index 1 is cannot-use.
        List<Fragment> fragments=new ArrayList<>();
        fragments.add(waitToUseFragment);
        fragments.add(cannotUseFragment);
        fragmentAdapter = new MyCouponsFragmentAdapter(getActivity(),getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        // Must come after setAdapter so the tab layout can read the pager's adapter to build its
        // tabs.
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // After back is triggered, the item still goes on to the superclass.
                activity.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public MyCouponsActivity getActivity() {
        return this;
    }


    /**
     * Builds a new dialog on each call, showing the code as text and as a QR image; a long press
     * on the text copies the code. On a WriterException the stack trace is printed and the dialog
     * is still shown. The dialog is kept in codeDialog so the receiver can dismiss it.
     */
    public void showCodeDilaog(final MyCoupons coupons){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.layout_qr_code, null);
        TextView textView= (TextView) dialogView.findViewById(R.id.tv_code);
        final ImageView imageView= (ImageView) dialogView.findViewById(R.id.iv_qr_code);
        textView.setText("优惠码:"+coupons.getCode());
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(coupons.getCode()); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                Toast.makeText(MyCouponsActivity.this, "已复制优惠码", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // Frees the previous bitmap's pixel memory before the field is replaced.
        if (bitmap!=null){
            bitmap.recycle();
        }
        try {
            bitmap=createQRCode(coupons.getCode());
        } catch (WriterException e) {
            e.printStackTrace();
        }
        imageView.setImageBitmap(bitmap);
        builder.setView(dialogView);
        codeDialog=builder.create();
        codeDialog.show();
    }
    /**
     * Encodes the string as a 300 by 300 QR matrix and paints each set module opaque black; unset
     * modules stay 0, which is fully transparent in ARGB_8888. Pixels are stored row by row, so
     * with a width of 300 the module at x 2, y 1 lands at index 1 * 300 + 2 = 302. setPixels uses
     * width as the stride to match.
     */
    public Bitmap createQRCode(String str) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, 300, 300);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
    DialogDismissRevice receiver;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. The queue's requests tagged with this activity
        // are cancelled before the queue stops.
        unregisterReceiver(receiver);
        requestQueue.cancelAll(activity);
        requestQueue.stop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the package that onSaveInstanceState stored under the same key, before the
        // superclass restores the views.
        couponsPackage= (CouponsPackage) savedInstanceState.getSerializable("CouponsPackage");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onRestoreInstanceState can read it back under this key.
        outState.putSerializable("CouponsPackage",couponsPackage);
        super.onSaveInstanceState(outState);
    }
    class DialogDismissRevice extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the dialog if one was shown, then reloads both lists. Notifying the pager
            // adapter does not wait for those requests, which finish later through each fragment's
            // own callbacks.
            if(intent.getAction().equals(DIALOG_DISMISS)){
                if (codeDialog != null)
                    codeDialog.dismiss();
                Toast.makeText(MyCouponsActivity.this, "验证通过,谢谢您使用图省!", Toast.LENGTH_SHORT).show();
                waitToUseFragment.getData();
                cannotUseFragment.getData();
                fragmentAdapter.notifyDataSetChanged();
            }
        }
    }
}
