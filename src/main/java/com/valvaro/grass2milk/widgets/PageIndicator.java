/*
 * A row of page indicator items for a ViewPager. setViewPager must come before build, because
 * build reads the pager's adapter. build creates one clickable item per page and marks the current
 * one selected. Page changes record the page and then rerun the selection pass after a delay.
 */
package com.valvaro.grass2milk.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valvaro.grass2milk.R;

public class PageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Created with no arguments, so it posts to the looper of the thread that constructs this
     * view.
     */
    Handler handler = new Handler();
    private Runnable showSelected = new Runnable() {

        @Override
        public void run() {
            // Relies on build having added one child per page, with child i standing for page i.
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                getChildAt(i).findViewById(R.id.view1).setSelected(i == currentPage);
            }

        }
    };
    private int currentPage;
    private ViewPager viewPager;
    private LayoutInflater inflater;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public PageIndicator(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.setOnPageChangeListener(this);
    }

    public void build() {
        removeAllViews();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            // With this view as root the item is attached and the root is returned, so the new
            // item is read back as child i.
            inflater.inflate(R.layout.fragment_paddock_list_item_indicator, this);
            getChildAt(i).findViewById(R.id.view1).setSelected(i == currentPage);
            // The tag holds the page index that the click handler reads back.
            getChildAt(i).setTag(i);
            getChildAt(i).setClickable(true);
            getChildAt(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Changing the pager's page calls onPageSelected, which refreshes the
                    // highlight.
                    viewPager.setCurrentItem((int) v.getTag());

                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // update the indicator selection after a short delay
        handler.removeCallbacks(showSelected);
        // Removing any pending run first means quick successive selections cause only one refresh,
        // 300 ms after the last.
        handler.postDelayed(showSelected, 300);
    }


}
