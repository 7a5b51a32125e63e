/*
 * Contract for a pager indicator that is itself a page-change listener, binds to a ViewPager
 * (optionally at a start position) and refreshes on demand.
 */
package com.zallevan.school.widget.viewPagerIndicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    
    void setViewPager(ViewPager view, int initialPosition);
    
    void setCurrentItem(int item);
    
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
