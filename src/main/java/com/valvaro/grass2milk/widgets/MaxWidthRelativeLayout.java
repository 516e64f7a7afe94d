/*
 * A RelativeLayout that caps its measured width at a maximum read from its maxWidth attribute;
 * onMeasure shrinks the width spec to that cap, keeping the spec's mode, before normal measuring.
 */
package com.valvaro.grass2milk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valvaro.grass2milk.R;

public class MaxWidthRelativeLayout extends RelativeLayout {

    private final int mMaxWidth;

    public MaxWidthRelativeLayout(final Context context) {
        super(context);
        // With no attributes the cap is 0, which onMeasure treats as no limit.
        this.mMaxWidth = 0;
    }

    public MaxWidthRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthRelativeLayout);
        // Without the attribute the width is effectively unlimited.
        this.mMaxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthRelativeLayout_maxWidth, Integer.MAX_VALUE);
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: with a 300px cap, a 500px spec becomes 300px in the same mode, while a 200px
        // spec is left unchanged.
        if (mMaxWidth > 0 && mMaxWidth < specWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
