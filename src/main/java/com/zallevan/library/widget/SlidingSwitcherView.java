/*
 * Shows pages in a ViewPager inside this frame, with an optional row of dots at the bottom. Pages
 * come from addView, or, once setImageViews has given addresses, from one image view per address,
 * which then take precedence. Each setter that changes the pages or the mode calls refresh, which
 * tells the adapter, recentres a looping pager and rebuilds the dots. A page-change listener keeps
 * the highlighted dot in step, and in looping mode the adapter reports CYCLE_ROUNDS times the page
 * count.
 */
package com.zallevan.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zallevan.library.util.FaceBookImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播/引导页：ViewPager + 底部圆点导航。页面来自 addView(View) 或 setImageViews 的图片地址；
 * 普通或循环适配、自动轮播、图片点击回调
 */
public class SlidingSwitcherView extends FrameLayout
{
    /** A looping pager runs over this many rounds of the pages and starts in the middle one. */
    private static final int     CYCLE_ROUNDS = 1000;

    private final ViewPager      mPager;
    private final SwitcherAdapter mAdapter    = new SwitcherAdapter();
    private final List<View>     mPages       = new ArrayList<View>();
    private String[]             mUrls;
    private int                  mPlaceholder;
    private boolean              mCycle;
    private LinearLayout         mDotNav;
    private int                  mDotWidth, mDotHeight;
    private final int[]          mDotPadding  = new int[4];
    private Drawable             mDotSelected, mDotNormal;
    private int                  mNavGravity  = Gravity.CENTER_HORIZONTAL;
    private ImageView.ScaleType  mScaleType;
    private OnItemClickListener  mOnItemClickListener;
    private int                  mInterval;
    /**
     * Moves on one page and reposts itself. Example: 3 looping pages give 3000 positions, so past
     * position 2999 it jumps without animation to 1500, which shows page 0 again.
     */
    private final Runnable       mAutoScroll  = new Runnable()
    {
        @Override
        public void run()
        {
            int count = mAdapter.getCount();
            if(count > 1)
            {
                int next = mPager.getCurrentItem() + 1;
                if(next >= count)
                {
                    mPager.setCurrentItem(middle(), false);
                }
                else
                {
                    mPager.setCurrentItem(next, true);
                }
            }
            // It is reposted even with one page or none, so pages added later start rotating
            // without another call.
            postDelayed(this, mInterval);
        }
    };

    public SlidingSwitcherView(Context context)
    {
        this(context, null);
    }

    public SlidingSwitcherView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                updateDots();
            }
        });
        // super.addView is needed because addView(View) is overridden to collect pages, and index
        // -1 puts the pager at the end.
        super.addView(mPager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds a page (not a child of this frame).
     */
    @Override
    public void addView(View page)
    {
        mPages.add(page);
        // The page only joins the list; instantiateItem attaches it to the pager when its position
        // is needed.
        refresh();
    }

    /**
     * Pages from these image addresses replace the added ones; each shows the placeholder until
     * its image arrives.
     */
    public void setImageViews(String[] urls, int placeholder)
    {
        mUrls = urls;
        mPlaceholder = placeholder;
        // While mUrls is set, pageCount and instantiateItem ignore mPages entirely.
        refresh();
    }

    public void setCommonAdapter()
    {
        mCycle = false;
        refresh();
    }

    public void setCycleViewAdapter()
    {
        mCycle = true;
        // With more than one page, refresh jumps to the middle round, so the user can swipe
        // backwards from the first page.
        refresh();
    }

    /**
     * Moves on one page every interval milliseconds, while attached.
     */
    public void startAutoScroll(int interval)
    {
        mInterval = interval;
        // Removing first leaves a single pending runnable, so a second call changes the interval
        // instead of doubling the rate.
        removeCallbacks(mAutoScroll);
        postDelayed(mAutoScroll, interval);
    }

    public void setDotPadding(int left, int top, int right, int bottom)
    {
        mDotPadding[0] = left;
        mDotPadding[1] = top;
        mDotPadding[2] = right;
        mDotPadding[3] = bottom;
        // The padding applies only as dots are built; before createDotNav the values are just
        // stored.
        buildDots();
    }

    /**
     * Shows the dot row, one dot per page; a size of 0 wraps the dot image.
     */
    public void createDotNav(int itemWidth, int itemHeight)
    {
        mDotWidth = itemWidth;
        mDotHeight = itemHeight;
        // The dot row is created once, and later calls only rebuild its dots at the new size.
        if(mDotNav == null)
        {
            mDotNav = new LinearLayout(getContext());
            // The row uses the horizontal gravity known now; setNavHorizontalGravity updates it
            // later.
            super.addView(mDotNav, -1, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | mNavGravity));
        }
        buildDots();
    }

    public void setPageChangeImage(Drawable selected, Drawable normal)
    {
        mDotSelected = selected;
        mDotNormal = normal;
        updateDots();
    }

    public void setNavHorizontalGravity(int gravity)
    {
        mNavGravity = gravity;
        if(mDotNav != null)
        {
            ((LayoutParams)mDotNav.getLayoutParams()).gravity = Gravity.BOTTOM | gravity;
            // The gravity is changed in place, so a new layout pass is needed to move the row.
            mDotNav.requestLayout();
        }
    }

    /**
     * Scale type of the image pages.
     */
    public void setScaleType(ImageView.ScaleType scaleType)
    {
        // This is read only when an image page is built, so pages that already exist keep their
        // old scale type until the next refresh.
        mScaleType = scaleType;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // An auto-scroll stopped on detach resumes with its last interval. An interval of 0 means
        // it was never started.
        if(mInterval > 0)
        {
            startAutoScroll(mInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // This stops the self-reposting runnable while the view is off screen.
        removeCallbacks(mAutoScroll);
        super.onDetachedFromWindow();
    }

    private int pageCount()
    {
        return mUrls != null ? mUrls.length : mPages.size();
    }

    private int middle()
    {
        // Example: 4 pages give 4 × 500 = 2000, which is page 0, far from both ends of 4000
        // positions.
        return pageCount() * (CYCLE_ROUNDS / 2);
    }

    private void refresh()
    {
        // getItemPosition returns POSITION_NONE, so this makes the pager drop and rebuild every
        // page.
        mAdapter.notifyDataSetChanged();
        if(mCycle && pageCount() > 1)
        {
            mPager.setCurrentItem(middle(), false);
        }
        buildDots();
    }

    private void buildDots()
    {
        if(mDotNav == null)
        {
            return;
        }
        // Dots are rebuilt from scratch so their count always matches pageCount.
        mDotNav.removeAllViews();
        for(int i = 0; i < pageCount(); i++)
        {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(mDotPadding[0], mDotPadding[1], mDotPadding[2], mDotPadding[3]);
            // A size of 0 or less falls back to wrap content.
            mDotNav.addView(dot, new LinearLayout.LayoutParams(
                    mDotWidth > 0 ? mDotWidth : LinearLayout.LayoutParams.WRAP_CONTENT,
                    mDotHeight > 0 ? mDotHeight : LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        updateDots();
    }

    private void updateDots()
    {
        if(mDotNav == null || mDotNav.getChildCount() == 0)
        {
            return;
        }
        // Looping positions map back to a dot by modulo; for example, position 1501 with 3 pages
        // highlights dot 1.
        int current = mPager.getCurrentItem() % mDotNav.getChildCount();
        for(int i = 0; i < mDotNav.getChildCount(); i++)
        {
            Drawable drawable = i == current ? mDotSelected : mDotNormal;
            // Each dot gets its own copy: one drawable shared by several views keeps only the
            // last view's bounds and callback.
            if(drawable != null && drawable.getConstantState() != null)
            {
                drawable = drawable.getConstantState().newDrawable();
            }
            ((ImageView)mDotNav.getChildAt(i)).setImageDrawable(drawable);
        }
    }

    private View imagePage(final int index)
    {
        SimpleDraweeView image = new SimpleDraweeView(getContext());
        if(mScaleType != null)
        {
            // Fresco's scale type is looked up by the name of the platform enum constant.
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.valueOf(mScaleType.name()));
        }
        FaceBookImageUtil.display(mUrls[index], image, mPlaceholder);
        image.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mOnItemClickListener != null)
                {
                    // This reports the index into the addresses, not the pager position, so
                    // looping still gives 0 to length-1.
                    mOnItemClickListener.onClick(index);
                }
            }
        });
        return image;
    }

    private class SwitcherAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            int count = pageCount();
            // Looping needs at least two pages, and a single page gets one position.
            return mCycle && count > 1 ? count * CYCLE_ROUNDS : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The modulo maps every round back onto the same page list.
            int index = position % pageCount();
            // Image pages are made per position; added pages are shared, so a looping pager moves
            // a page from its old slot.
            View page = mUrls != null ? imagePage(index) : mPages.get(index);
            ViewParent parent = page.getParent();
            if(parent != null)
            {
                ((ViewGroup)parent).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // A shared page in a looping pager may already show another position.
            if(mUrls != null || !mCycle)
            {
                // Image pages and non-looping pages each belong to one position, so their view is
                // removed here.
                container.removeView((View)object);
            }
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Pages are rebuilt whenever the page set changes.
            return POSITION_NONE;
        }
    }

    public interface OnItemClickListener
    {
        void onClick(int position);
    }
}
