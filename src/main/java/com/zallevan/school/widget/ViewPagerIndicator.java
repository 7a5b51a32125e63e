package com.zallevan.school.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.school.widget.viewPagerIndicator.PageIndicator;

import java.util.List;

/**
 * Row of tab titles bound to a ViewPager: a set number of tabs fill the width, a line under the
 * current tab follows the paging, the row scrolls when there are more tabs, and a tap on a title
 * opens its page.
 */
public class ViewPagerIndicator extends LinearLayout implements PageIndicator {

    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFFF7F00;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mLineHeight;
    private int mVisibleTabCount = 4;
    private List<String> mTitles;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /** Left edge of the line, in pixels from the row's start. */
    private float mLineLeft;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        mPaint.setColor(COLOR_SELECTED);
    }

    /**
     * How many tabs share the width; set before the titles.
     */
    public void setVisibleTabCount(int count) {
        mVisibleTabCount = count;
    }

    public void setTabItemTitles(List<String> titles) {
        mTitles = titles;
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view) {
        setViewPager(view, 0);
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        mViewPager = view;
        view.addOnPageChangeListener(this);
        view.setCurrentItem(initialPosition);
        highlight(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the title views.
     */
    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        for (int i = 0; i < mTitles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(mTitles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(COLOR_NORMAL);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(tabWidth(), LayoutParams.MATCH_PARENT));
        }
        highlight(mViewPager == null ? 0 : mViewPager.getCurrentItem());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The tab width depends on the row width, known only now.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getLayoutParams().width = tabWidth();
        }
        scrollToTab(mViewPager == null ? 0 : mViewPager.getCurrentItem(), 0);
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawRect(mLineLeft, getHeight() - mLineHeight, mLineLeft + tabWidth(), getHeight(), mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollToTab(position, positionOffset);
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        highlight(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int tabWidth() {
        return getWidth() > 0 ? getWidth() / mVisibleTabCount
                : getResources().getDisplayMetrics().widthPixels / mVisibleTabCount;
    }

    /**
     * Moves the line between tab position and the next one, and scrolls the row (with more tabs
     * than fit) so the line stays before the last visible slot.
     */
    private void scrollToTab(int position, float offset) {
        int tabWidth = tabWidth();
        mLineLeft = tabWidth * (position + offset);
        if (getChildCount() > mVisibleTabCount) {
            float scroll = tabWidth * (position + offset - (mVisibleTabCount - 2));
            scrollTo((int) Math.max(0, Math.min(scroll, tabWidth * (getChildCount() - mVisibleTabCount))), 0);
        }
        invalidate();
    }

    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
