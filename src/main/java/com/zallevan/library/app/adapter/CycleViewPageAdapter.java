package com.zallevan.library.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环 ViewPager 适配器：子类把页面放进 mListViews，两页以上时无限循环（position % size）
 */
public abstract class CycleViewPageAdapter extends PagerAdapter
{
    protected List<View> mListViews = new ArrayList<View>();

    @Override
    public int getCount()
    {
        return mListViews.size() > 1 ? Integer.MAX_VALUE : mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = mListViews.get(position % mListViews.size());
        // One view serves many positions: it moves from its old slot to the new one.
        ViewParent parent = view.getParent();
        if(parent != null)
        {
            ((ViewGroup)parent).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Nothing to remove: the view may already show another position, and instantiateItem
        // moves it when it is needed again.
    }
}
