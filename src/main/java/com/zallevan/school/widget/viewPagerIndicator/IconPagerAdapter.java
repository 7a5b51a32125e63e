package com.zallevan.school.widget.viewPagerIndicator;

/**
 * Implemented next to a PagerAdapter so an indicator can draw one icon per page. getCount should
 * match the pager's page count.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    public int getIconResId(int index);

    // From PagerAdapter
    public int getCount();
}
