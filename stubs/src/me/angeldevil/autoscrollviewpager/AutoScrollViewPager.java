// Replacement for the AutoScrollViewPager library: a ViewPager that moves to the next page (wrapping to the
// first) after each delay until stopped or detached.
package me.angeldevil.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int delay;
    private double scrollFactor = 1;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            handler.postDelayed(this, delay);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int delayMs) {
        delay = delayMs;
        handler.removeCallbacks(next);
        handler.postDelayed(next, delayMs);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(next);
    }

    /**
     * The factor is stored but never read, so pages keep ViewPager's own scroll speed, unlike the
     * library.
     */
    public void setScrollFactgor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
