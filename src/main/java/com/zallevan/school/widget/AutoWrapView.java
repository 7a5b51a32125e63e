/*
 * Measures and places child views in wrapping rows. onMeasure totals the row heights to size the
 * view, and onLayout then positions each visible child from the sizes that pass recorded. The gaps
 * between children come from styled attributes, and GONE children take no space in either pass.
 */
package com.zallevan.school.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.pc.util.Handler_System;
import com.zallevan.school.R;

// Lays out children left to right, wrapping to a new row when the width runs out.
public class AutoWrapView extends ViewGroup {

    /**
     * Horizontal gap in pixels added after each child in a row; the field below is the vertical
     * gap between rows.
     */
    private int mHMargin;
    private int mVMargin;
    /**
     * Fallback gap used when the layout does not set the attribute.
     */
    private final int DEFAULT_SIZE;

    public AutoWrapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoWrapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AutoWrapView);
        // In the layout editor preview, a fixed 18 px is used instead of converting 6 dp through
        // Handler_System.
        if (!isInEditMode()) {
            DEFAULT_SIZE = Handler_System.dip2px(6.0F);
        } else {
            DEFAULT_SIZE = 18;
        }
        // Indexes 0 and 1 are the first two attributes of the AutoWrapView styleable, read as the
        // horizontal gap and then the vertical gap.
        mHMargin = typedArray.getDimensionPixelSize(0,
                DEFAULT_SIZE);
        mVMargin = typedArray.getDimensionPixelSize(1,
                DEFAULT_SIZE);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width is always this spec size, whatever the spec's mode.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int w = 0;
        int line = 0;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int h = 0;
        int totalChildHeight = 0;

        w += paddingLeft;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // A zero spec means UNSPECIFIED, so each child reports its preferred size,
                // independent of this view's width.
                child.measure(0, 0);
                int childWidth = child.getMeasuredWidth();
                int childHeight = Math.max(h, child.getMeasuredHeight());

                w += childWidth;
                // Wraps when the child would cross the right padding; the new row's height is
                // taken from the child that starts it. Example: width 300, no padding, children
                // 100x40 and gap 10. The third child pushes w to 320, so it wraps, the total
                // height becomes 80 and line becomes 1.
                if (w + paddingRight > widthSize) {
                    w = paddingLeft + childWidth;
                    h = 0;
                    totalChildHeight += childHeight;
                    line++;
                }

                // The first row's height comes from the first visible child.
                if (totalChildHeight == 0) {
                    totalChildHeight = childHeight;
                }

                w += mHMargin;
            }
        }

        // Adds one vertical gap per wrap, so the example gives 80 + 10 = 90 px.
        int totalHeight = paddingTop + paddingBottom + totalChildHeight + mVMargin * line;
        setMeasuredDimension(widthSize, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int line = 0;
        int width = 0;
        // number of visible children laid out so far
        int visibleIndex = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int height;

            if (visibleIndex == 0) {
                width = paddingLeft;
                height = paddingTop;
            } else if (width + childWidth + paddingRight > r - l) {
                width = paddingLeft;
                line++;
                // The row top is line * (childHeight + mVMargin) past paddingTop, so row spacing
                // follows the current child's height.
                height = line * childHeight + paddingTop + mVMargin * line;
            } else {
                height = line * childHeight + paddingTop + mVMargin * line;
            }

            child.layout(width, height, width + childWidth, height + childHeight);
            width += mHMargin + childWidth;
            visibleIndex++;
        }
    }
}
