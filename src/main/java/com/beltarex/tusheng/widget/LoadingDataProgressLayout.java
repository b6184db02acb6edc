/*
 * Wraps an inflated layout holding a list, a progress bar and a message panel with text, image and
 * button, and switches among loading, data, empty and error states by toggling their visibility.
 * Construction inflates the layout and starts in the loading state. Callers then move between
 * states with showDataList, one of the showNoDataView overloads, showErrorView, or showBar to
 * return to loading.
 */
package com.beltarex.tusheng.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltarex.tusheng.R;

public class LoadingDataProgressLayout extends FrameLayout {

    private ProgressBar bar;
    private RelativeLayout relativeLayout;
    private TextView infoTextView;
    private ImageView imageView;
    public Button button;
    public RecyclerView recyclerView;
    private String messageText;

    public LoadingDataProgressLayout(Context context) {
        super(context);
        // In the layout editor this returns before inflation, so no children are added and the
        // view fields stay unset there.
        if (isInEditMode())
            return;
        initView(context);
    }

    public LoadingDataProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode())
            return;
        initView(context);
    }

    public LoadingDataProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode())
            return;
        initAttrs(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // Obtains the styled attributes and recycles them at once without reading any value; only
        // the three-argument constructor calls this.
        context.obtainStyledAttributes(attrs, R.styleable.LoadingDataProgressLayout, defStyleAttr, 0).recycle();
    }

    private void initView(Context context) {
        // With a null root, the inflated layout's own layout params are dropped, so addView gives
        // it FrameLayout's default match_parent size.
        View view = View.inflate(context, R.layout.loading_data_framelayout, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_message);
        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        button = (Button) view.findViewById(R.id.btn);
        infoTextView = (TextView) view.findViewById(R.id.tv_loading_message);
        imageView = (ImageView) view.findViewById(R.id.iv);

        // Only the progress bar is visible at first, until one of the show methods is called.
        recyclerView.setVisibility(INVISIBLE);
        relativeLayout.setVisibility(INVISIBLE);
        bar.setVisibility(VISIBLE);
        addView(view);
    }


    public void showNoDataView(String info, @Nullable int mipmapId) {

        bar.setVisibility(INVISIBLE);
        infoTextView.setText(info);
        // The id goes straight to setImageResource, and a value of 0 leaves the image empty.
        imageView.setImageResource(mipmapId);
        button.setVisibility(INVISIBLE);
        relativeLayout.setVisibility(VISIBLE);
        recyclerView.setVisibility(INVISIBLE);

    }

    public void showNoDataView(String info) {

        bar.setVisibility(INVISIBLE);
        infoTextView.setText(info);
        imageView.setImageResource(R.drawable.ic_no_data);
        button.setVisibility(INVISIBLE);
        relativeLayout.setVisibility(VISIBLE);
        recyclerView.setVisibility(INVISIBLE);

    }

    /**
     * Behaves like the String overload, but keeps the spans of styled text.
     */
    public void showNoDataView(Spanned info) {

        bar.setVisibility(INVISIBLE);
        infoTextView.setText(info);
        imageView.setImageResource(R.drawable.ic_no_data);
        button.setVisibility(INVISIBLE);
        relativeLayout.setVisibility(VISIBLE);
        recyclerView.setVisibility(INVISIBLE);

    }


    public void showErrorView(String info, @Nullable Integer mipmapId) {

        bar.setVisibility(INVISIBLE);
        infoTextView.setText(info);
        relativeLayout.setVisibility(VISIBLE);
        // A null id becomes 0, which leaves the image empty.
        imageView.setImageResource(mipmapId == null ? 0 : mipmapId);
        // Of the show methods, only this one makes the button visible, and unlike the no-data
        // views it leaves the list's visibility as it was.
        button.setVisibility(VISIBLE);
    }

    public void showBar() {
        bar.setVisibility(VISIBLE);
        recyclerView.setVisibility(INVISIBLE);
        relativeLayout.setVisibility(INVISIBLE);
    }


    public void showDataList() {
        bar.setVisibility(INVISIBLE);
        relativeLayout.setVisibility(INVISIBLE);
        recyclerView.setVisibility(VISIBLE);
    }

}
